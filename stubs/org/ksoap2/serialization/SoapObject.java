// Stand-in for ksoap2 org.ksoap2.serialization.SoapObject: a named element with ordered properties.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * Keeps only names and values, without the property types and attributes that ksoap2's SoapObject
 * carries.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public int getPropertyCount() {
        return values.size();
    }

    String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    public Object getProperty(String name) {
        int i = names.indexOf(name);
        if (i < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(i);
    }

    public Object getPropertySafely(String name, Object defaultThing) {
        int i = names.indexOf(name);
        return i < 0 ? defaultThing : values.get(i);
    }

    /** A missing property gives the default as a string (null stays null); a nil one gives "". */
    public String getPropertySafelyAsString(String name, Object defaultThing) {
        int i = names.indexOf(name);
        if (i < 0) {
            return defaultThing == null ? null : defaultThing.toString();
        }
        Object v = values.get(i);
        return v == null ? "" : v.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < values.size(); i++) {
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return sb.append('}').toString();
    }
}

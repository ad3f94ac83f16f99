// Stand-in for ksoap2 org.ksoap2.SoapEnvelope: writes a SOAP 1.1 envelope and reads the reply body.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The Body's first element as a SoapObject tree, or a SoapFault. */
    public Object bodyIn;
    public Element[] headerOut;
    public String encodingStyle;

    /**
     * The version is ignored, so SOAP 1.1 namespaces are always used, where ksoap2 picks them by
     * version.
     */
    public SoapEnvelope(int version) {
    }

    public void write(XmlSerializer xs) throws IOException {
        xs.setPrefix("i", XSI);
        xs.setPrefix("d", XSD);
        xs.setPrefix("c", ENC);
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope");
        xs.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element h : headerOut) {
                h.write(xs);
            }
        }
        xs.endTag(ENV, "Header");
        xs.startTag(ENV, "Body");
        writeBody(xs);
        xs.endTag(ENV, "Body");
        xs.endTag(ENV, "Envelope");
        xs.flush();
    }

    protected void writeBody(XmlSerializer xs) throws IOException {
    }

    /** Reads the reply with a namespace aware parser into bodyIn. */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        // Header elements are read and dropped; ksoap2 keeps them in headerIn.
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName())) {
            read(p);
        }
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() != XmlPullParser.START_TAG) {
            bodyIn = null;
            return;
        }
        String ns = p.getNamespace(), name = p.getName();
        Object o = read(p);
        SoapObject so = o instanceof SoapObject ? (SoapObject) o : new SoapObject(ns, name);
        // Only faultstring is kept; ksoap2's SoapFault also reads faultcode, faultactor and
        // detail.
        bodyIn = ENV.equals(ns) && "Fault".equals(name)
                ? new SoapFault(so.getPropertySafelyAsString("faultstring", so.toString())) : so;
    }

    /** At a start tag: reads the element to its end tag. Children give a SoapObject, else the text; i:nil gives null. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
        String ns = p.getNamespace(), name = p.getName();
        SoapObject so = null;
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                if (so == null) {
                    so = new SoapObject(ns, name);
                }
                String child = p.getName();
                so.addProperty(child, read(p));
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else {
                throw new XmlPullParserException("unexpected end of reply", p, null);
            }
        }
        // Leaf text stays a plain String rather than the SoapPrimitive ksoap2 gives, and xsi:type
        // is not read.
        return nil ? null : so != null ? so : text.toString();
    }
}

// Stand-in for ksoap2 org.ksoap2.serialization.SoapSerializationEnvelope: writes the request SoapObject.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true the properties are written in the request's namespace, as .NET expects. */
    public boolean dotNet;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply (the {Op}Result): a String, a SoapObject or null. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject so = (SoapObject) bodyIn;
        // Only the first property is returned, even when there are more; ksoap2 returns them all
        // in a Vector then.
        return so == null || so.getPropertyCount() == 0 ? null : so.getProperty(0);
    }

    @Override
    protected void writeBody(XmlSerializer xs) throws IOException {
        if (bodyOut != null) {
            xs.setPrefix("", bodyOut.getNamespace());
            xs.startTag(bodyOut.getNamespace(), bodyOut.getName());
            writeProperties(xs, bodyOut);
            xs.endTag(bodyOut.getNamespace(), bodyOut.getName());
        }
    }

    private void writeProperties(XmlSerializer xs, SoapObject so) throws IOException {
        String ns = dotNet ? bodyOut.getNamespace() : "";
        for (int i = 0; i < so.getPropertyCount(); i++) {
            Object v = so.getProperty(i);
            xs.startTag(ns, so.getPropertyName(i));
            if (v == null) {
                xs.attribute(XSI, "nil", "true");
            } else if (v instanceof SoapObject) {
                writeProperties(xs, (SoapObject) v);
            } else {
                // Values go out as plain text without xsi:type, which ksoap2 writes unless
                // implicitTypes is set.
                xs.text(String.valueOf(v));
            }
            xs.endTag(ns, so.getPropertyName(i));
        }
    }
}

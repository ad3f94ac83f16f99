// Stand-in for ksoap2 org.ksoap2.transport.AndroidHttpTransport: POSTs a SOAP 1.1 envelope over HttpURLConnection.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidHttpTransport {
    /**
     * Ignored here: no request or response dump is kept, unlike ksoap2's requestDump and
     * responseDump.
     */
    public boolean debug;
    private final String url;
    private String xmlVersionTag = "";

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    /** Sends the envelope and parses the reply into envelope.bodyIn; a SOAP Fault is thrown as SoapFault. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        StringWriter sw = new StringWriter();
        KXmlSerializer xs = new KXmlSerializer();
        xs.setOutput(sw);
        envelope.write(xs);
        byte[] request = (xmlVersionTag + sw).getBytes("UTF-8");

        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setDoOutput(true);
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            c.setFixedLengthStreamingMode(request.length);
            OutputStream os = c.getOutputStream();
            os.write(request);
            os.close();

            int code = c.getResponseCode();
            InputStream in = code == HttpURLConnection.HTTP_OK ? c.getInputStream() : c.getErrorStream();
            // A 500 reply carries the SOAP Fault; any other error is only an HTTP failure.
            if (in == null || code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
            try {
                KXmlParser p = new KXmlParser();
                p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                p.setInput(in, null);
                envelope.parse(p);
            } finally {
                in.close();
            }
            if (envelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) envelope.bodyIn;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
        } finally {
            c.disconnect();
        }
    }
}

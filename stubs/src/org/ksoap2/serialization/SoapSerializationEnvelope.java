// Stands in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the SOAP 1.1
// request for bodyOut and reads the reply (org.xmlpull) into bodyIn.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** .NET style: the method's parameters are qualified with the service's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request envelope as UTF-8 bytes. */
    public byte[] escribirPeticion() {
        SoapObject o = (SoapObject) bodyOut;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body>");
        String metodo = dotNet ? o.getName() : "n0:" + o.getName();
        x.append('<').append(metodo).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escapar(o.getNamespace())).append("\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            Object v = o.getProperty(i);
            // Parameters are written without xsi:type attributes in this stub, while ksoap2 adds
            // them unless implicitTypes is set.
            x.append('<').append(o.getPropertyName(i)).append('>').append(v == null ? "" : escapar(v.toString()))
                    .append("</").append(o.getPropertyName(i)).append('>');
        }
        x.append("</").append(metodo).append("></soap:Body></soap:Envelope>");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads the reply envelope: bodyIn becomes the body's first element, or a SoapFault. */
    public void leerRespuesta(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory f = XmlPullParserFactory.newInstance();
        f.setNamespaceAware(true);
        XmlPullParser p = f.newPullParser();
        p.setInput(in, null);
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName())) leerElemento(p);  // skips a Header
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() != XmlPullParser.START_TAG) { bodyIn = null; return; }
        String ns = p.getNamespace(), nombre = p.getName();
        Object cuerpo = leerElemento(p);
        SoapObject o = cuerpo instanceof SoapObject ? (SoapObject) cuerpo : new SoapObject(ns, nombre);
        if (ENV.equals(ns) && "Fault".equals(nombre)) {
            String code = null, text = null;
            for (int i = 0; i < o.getPropertyCount(); i++) {
                if ("faultcode".equals(o.getPropertyName(i))) code = o.getPropertyAsString(i);
                if ("faultstring".equals(o.getPropertyName(i))) text = o.getPropertyAsString(i);
            }
            bodyIn = new SoapFault(code, text);
        } else {
            bodyIn = o;
        }
    }

    /** At a START_TAG: a SoapObject when the element has child elements, else its text (null if xsi:nil). */
    private static Object leerElemento(XmlPullParser p) throws IOException, XmlPullParserException {
        boolean nulo = "true".equals(p.getAttributeValue(XSI, "nil"));
        SoapObject o = null;
        StringBuilder texto = new StringBuilder();
        String ns = p.getNamespace(), nombre = p.getName();
        while (true) {
            int e = p.next();
            if (e == XmlPullParser.START_TAG) {
                if (o == null) o = new SoapObject(ns, nombre);
                String hijo = p.getName();
                o.addProperty(hijo, leerElemento(p));
            } else if (e == XmlPullParser.TEXT) {
                texto.append(p.getText());
            } else if (e == XmlPullParser.END_TAG) {
                break;
            } else if (e == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Respuesta SOAP incompleta");
            }
        }
        // A leaf element's text comes back as a plain String in this stub, where ksoap2 returns a
        // SoapPrimitive.
        return o != null ? o : nulo ? null : texto.toString();
    }

    private static String escapar(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') b.append(c);
                    else b.append("&#").append((int) c).append(';');
            }
        }
        return b.toString();
    }
}

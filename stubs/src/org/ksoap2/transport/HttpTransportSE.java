// Stands in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: one SOAP 1.1 POST over HttpURLConnection.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private final String url;
    /**
     * The connect and read timeouts are fixed at 30 seconds in this stub, while ksoap2's
     * HttpTransportSE also accepts a timeout in its constructor.
     */
    private final int timeout = 30000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Sends envelope.bodyOut and fills envelope.bodyIn; HTTP errors and connection failures throw IOException. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        SoapSerializationEnvelope sobre = (SoapSerializationEnvelope) envelope;
        byte[] peticion = sobre.escribirPeticion();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            c.setFixedLengthStreamingMode(peticion.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(peticion);
            }
            int codigo = c.getResponseCode();
            InputStream in = codigo < 400 ? c.getInputStream() : c.getErrorStream();
            String tipo = c.getContentType();
            // a SOAP fault comes back as HTTP 500 with an XML envelope
            boolean falta = codigo == 500 && in != null && tipo != null && tipo.contains("xml");
            if (codigo != 200 && !falta) {
                if (in != null) in.close();
                throw new IOException("HTTP request failed, HTTP status: " + codigo);
            }
            try (InputStream cuerpo = in) {
                sobre.leerRespuesta(cuerpo);
            }
        } finally {
            c.disconnect();
        }
    }
}

// Stands in for ksoap2-android's org.ksoap2.SoapEnvelope (no registry serves ksoap2): only what Sockets uses.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The reply body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    /** The request body (a SoapObject). */
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}

// Stands in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 fault read from the reply.
package org.ksoap2;

import java.io.IOException;

/**
 * Unlike ksoap2's SoapFault, no faultactor or detail here.
 */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() { return faultstring; }

    @Override
    public String toString() { return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'"; }
}

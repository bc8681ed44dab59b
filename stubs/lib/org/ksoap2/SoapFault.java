/* Stand-in for ksoap2's SoapFault: a SOAP Fault read from a response body. */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public final String faultstring;

	public SoapFault(String faultstring) {
		super(faultstring);
		this.faultstring = faultstring;
	}
}

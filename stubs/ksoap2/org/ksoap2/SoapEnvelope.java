/* Stand-in for ksoap2's SoapEnvelope (not served by any registry here): the SOAP version and the bodies in and out. */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public Object bodyIn, bodyOut;

	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}

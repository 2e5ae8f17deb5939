/*
 * The outcome of a service call: an error flag, a message and an untyped return value.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class WebMethodResult extends SoapStub {
	public boolean HasErrors;
	public String Message;
	public Object ReturnValue;

	public WebMethodResult(SoapObject o) { super(o); }
}

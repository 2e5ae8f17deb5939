/*
 * A contract whose only field is the service-level agreement it grants.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class Agreement extends SoapStub {
	public SLA SLA;

	public Agreement(SoapObject o) { super(o); }
}

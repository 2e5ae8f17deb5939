/*
 * Phone and email contacts; the no-argument constructor builds an empty one to fill locally.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class CustomerAddress extends SoapStub {
	public String HomePhone, WorkPhone, MobilePhone, Email;

	public CustomerAddress() { super(null); }

	public CustomerAddress(SoapObject o) { super(o); }
}

/*
 * A product's code and name, filled from the service reply.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class Product extends SoapStub {
	public String Code, Name;

	public Product(SoapObject o) { super(o); }
}

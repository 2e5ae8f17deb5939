/*
 * A customer record: code, name, segment, birth data and contact address.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class Customer extends SoapStub {
	public String Code, FullName, Segment;
	public long DateOfBirth;
	public AddressUnit PlaceOfBirthAddressUnit;
	public CustomerAddress Address;

	public Customer(SoapObject o) { super(o); }
}

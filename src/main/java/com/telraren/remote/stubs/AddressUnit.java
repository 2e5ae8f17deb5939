/*
 * A named place with a numeric ID, shown in lists by its name.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class AddressUnit extends SoapStub {
	public int ID;
	public String Name;

	public AddressUnit(SoapObject o) { super(o); }

	@Override
	public String toString() { return Name; }
}

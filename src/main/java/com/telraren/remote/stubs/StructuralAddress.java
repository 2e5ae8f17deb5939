/*
 * A street address split into parts and joined as "Street Building/Flat, City", e.g. "Inonu Cd.
 * 12/3, Istanbul".
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class StructuralAddress extends SoapStub {
	public String City, Street, Building, Flat;

	public StructuralAddress(SoapObject o) { super(o); }

	public String getText() { return Street + " " + Building + "/" + Flat + ", " + City; }
}

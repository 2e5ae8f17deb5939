package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class SLA extends SoapStub {
	public String Name;
	/** Percent of labour and of material that the contract covers. */
	public int DiscountOnLabor, DiscountOnMaterial;

	public SLA(SoapObject o) { super(o); }

	public boolean coversPartial() { return DiscountOnLabor < 100 || DiscountOnMaterial < 100; }

	@Override
	public String toString() { return Name; }
}

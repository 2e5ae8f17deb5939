/*
 * A value with display text, shown in lists by its text.
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class NVP extends SoapStub {
	public String Value, Text;

	public NVP(SoapObject o) { super(o); }

	@Override
	public String toString() { return Text; }
}

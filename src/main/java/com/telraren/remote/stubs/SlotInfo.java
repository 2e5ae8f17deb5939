/*
 * A time slot, shown in lists as its start and end, like "13:00 - 15:00".
 */
package com.telraren.remote.stubs;

import org.ksoap2.serialization.SoapObject;

public class SlotInfo extends SoapStub {
	public String Start, End;

	public SlotInfo(SoapObject o) { super(o); }

	@Override
	public String toString() { return Start + " - " + End; }
}

/* Stand-in for ksoap2's SoapPrimitive: a named element holding text. */
package org.ksoap2.serialization;

public class SoapPrimitive {
	final String name, value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

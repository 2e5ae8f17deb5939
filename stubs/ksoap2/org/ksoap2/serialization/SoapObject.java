/* Stand-in for ksoap2's SoapObject: a named element holding named properties in order. */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace, name;
	final List<String> names = new ArrayList<>();
	final List<Object> values = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public boolean hasProperty(String name) {
		return names.contains(name);
	}

	public Object getProperty(String name) {
		if (!hasProperty(name))
			throw new RuntimeException("illegal property: " + name);
		return values.get(names.indexOf(name));
	}
}

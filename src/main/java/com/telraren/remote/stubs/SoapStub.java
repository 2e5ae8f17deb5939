/*
 * Subclass constructors pass their SOAP reply here. Reflection then copies each public field whose
 * name is a property, converting the text to the field's type. toSoap walks the same fields the
 * other way to build a request. Nested stubs and lists recurse in both directions.
 */
package com.telraren.remote.stubs;

import com.telraren.core.Utility;

import org.ksoap2.serialization.SoapObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fills the public fields of a service type from the SoapObject of the same names, and writes them
 * back into one for requests. Dates travel as yyyy-MM-dd'T'HH:mm:ss.
 */
public abstract class SoapStub implements Serializable {
	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	protected SoapStub(SoapObject o) {
		if (o == null)
			return;
		for (Field f : getClass().getFields()) {
			Object v = o.hasProperty(f.getName()) ? o.getProperty(f.getName()) : null;
			// A property that is absent or null leaves the field at its default, such as 0 or
			// null.
			if (v == null)
				continue;
			try {
				// For a List field, the element type is read from the generic declaration and
				// passed to Utility.getAll with the raw value; for List<Operation> that type is
				// Operation.
				f.set(this, f.getType() == List.class
						? Utility.getAll(v, (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0])
						: convert(f.getType(), v));
			} catch (Exception e) {
				throw new RuntimeException(f.getName(), e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object convert(Class<?> t, Object v) throws Exception {
		String s = v.toString();
		// A nested stub is built through its SoapObject constructor; a plain value in that place
		// gives null.
		if (SoapStub.class.isAssignableFrom(t))
			return v instanceof SoapObject ? t.getConstructor(SoapObject.class).newInstance(v) : null;
		if (t == int.class)
			return Integer.valueOf(s);
		if (t == long.class)
			return Long.valueOf(s);
		if (t == float.class)
			return Float.valueOf(s);
		if (t == double.class)
			return Double.valueOf(s);
		if (t == boolean.class)
			return Boolean.valueOf(s);
		if (t == Date.class)
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(s);
		// Enums match by exact constant name, such as "Repair"; any other text throws.
		if (t.isEnum())
			return Enum.valueOf((Class) t, s);
		return t == String.class ? s : v;
	}

	public SoapObject toSoap(String name) {
		SoapObject o = new SoapObject(null, name);
		try {
			// Static fields are skipped, so constants like DATE_FORMAT are not sent.
			for (Field f : getClass().getFields())
				if (!Modifier.isStatic(f.getModifiers()))
					o.addProperty(f.getName(), toSoap(f.getName(), f.get(this)));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return o;
	}

	public static Object toSoap(String name, Object v) {
		if (v instanceof SoapStub)
			return ((SoapStub) v).toSoap(name);
		if (v instanceof List) {
			SoapObject o = new SoapObject(null, name);
			for (Object item : (List<?>) v)
				o.addProperty(item.getClass().getSimpleName(), toSoap(item.getClass().getSimpleName(), item));
			return o;
		}
		if (v instanceof Date)
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).format((Date) v);
		// Nulls and raw SoapObjects pass through unchanged; numbers, booleans and enums are sent
		// as their text.
		return v == null || v instanceof SoapObject ? v : v.toString();
	}
}

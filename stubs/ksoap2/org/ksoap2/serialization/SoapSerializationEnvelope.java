/* Stand-in for ksoap2's SoapSerializationEnvelope: writes bodyOut as a SOAP 1.1 envelope and parses one into bodyIn.
 * An element with child elements becomes a SoapObject, any other a SoapPrimitive; null properties are left out. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Gives only the first property, where ksoap2 returns all properties in a Vector when there
	 * are several and throws a SoapFault for a fault body.
	 */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public void write(OutputStream out) throws IOException {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		SoapObject o = (SoapObject) bodyOut;
		write(b, o.name, o.namespace == null ? "" : " xmlns=\"" + o.namespace + "\"", o);
		out.write(b.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void write(StringBuilder b, String name, String attributes, Object value) {
		b.append('<').append(name).append(attributes).append('>');
		if (value instanceof SoapObject) {
			SoapObject o = (SoapObject) value;
			for (int i = 0; i < o.values.size(); i++)
				if (o.values.get(i) != null)
					write(b, o.names.get(i), "", o.values.get(i));
		} else {
			b.append(value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		b.append("</").append(name).append('>');
	}

	public void parse(InputStream in) throws IOException {
		try {
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			while (!localName(e).equals("Body"))
				e = firstChild(e);
			// A soap:Fault body is read as a plain SoapObject here, where ksoap2 yields a
			// SoapFault.
			bodyIn = read(firstChild(e), true);
		} catch (Exception ex) {
			throw new IOException("malformed SOAP envelope", ex);
		}
	}

	private static Object read(Element e, boolean object) {
		SoapObject o = new SoapObject(e.getAttribute("xmlns"), localName(e));
		for (Element c = firstChild(e); c != null; c = next(c)) {
			o.addProperty(localName(c), read(c, false));
			object = true;
		}
		return object ? o : new SoapPrimitive(null, o.name, e.getTextContent());
	}

	private static String localName(Element e) {
		return e.getTagName().substring(e.getTagName().indexOf(':') + 1);
	}

	private static Element firstChild(Element e) {
		Node n = e.getFirstChild();
		return n == null || n instanceof Element ? (Element) n : next(n);
	}

	private static Element next(Node n) {
		do n = n.getNextSibling(); while (n != null && !(n instanceof Element));
		return (Element) n;
	}
}

/* Stand-in for ksoap2's HttpTransportSE: posts the envelope to the service over HTTP and parses its answer. */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		c.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream out = c.getOutputStream()) {
			env.write(out);
		}
		// Only 200 passes here; ksoap2 also parses a 500 answer as a fault body rather than
		// throwing.
		if (c.getResponseCode() != 200)
			throw new IOException(new String(c.getErrorStream().readAllBytes(), "UTF-8"));
		env.parse(c.getInputStream());
		c.disconnect();
	}
}

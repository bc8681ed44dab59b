/*
 * Stand-in for ksoap2's HttpTransportSE: POSTs the envelope as SOAP 1.1 over HttpURLConnection and
 * reads the response body back into envelope.bodyIn (a SoapObject, or a SoapFault).
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Unlike ksoap2, debug here fills only requestDump, and there is no responseDump.
 */
public class HttpTransportSE {
	public boolean debug;
	public String requestDump;
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] body = ((SoapSerializationEnvelope) envelope).toXml().getBytes("UTF-8");
		if (debug) {
			requestDump = new String(body, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction);
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
			Element result = firstElement(firstElement(env));
			if ("Fault".equals(result.getLocalName())) {
				// Only faultstring is kept, while ksoap2's SoapFault also reads faultcode,
				// faultactor and detail.
				envelope.bodyIn = new SoapFault(childText(result, "faultstring"));
			} else {
				SoapObject so = new SoapObject(result.getNamespaceURI(), result.getLocalName());
				for (Node n = result.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						// Each child becomes its flattened text as a String, where ksoap2 gives
						// SoapPrimitive values and nested SoapObjects.
						so.addProperty(n.getLocalName(), n.getTextContent());
					}
				}
				envelope.bodyIn = so;
			}
		} catch (Exception e) {
			throw new XmlPullParserException("bad SOAP response: " + e);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		throw new IllegalStateException("no element in " + parent.getNodeName());
	}

	private static String childText(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getLocalName()) || name.equals(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return null;
	}
}

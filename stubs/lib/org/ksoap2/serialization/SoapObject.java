/* Stand-in for ksoap2's SoapObject: an element with a namespace, a name and named properties. */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Object getProperty(int index) {
		return properties.values().toArray()[index];
	}

	@Override
	public String toString() {
		return name + properties;
	}
}

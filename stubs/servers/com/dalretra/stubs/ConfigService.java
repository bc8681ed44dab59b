/*
 * Stand-in for the login's configuration service (203.0.113.17:8080/configService/process/get).
 * It keeps which number has which home-gateway device and which proxy address serves each device:
 * Usage=gHomeDeviceID answers a number's device, Usage=gHomeDeviceDomain a device's proxy; a number
 * or device it does not know gets a reply with no Message. A number may come zero-padded to 20.
 */
package com.dalretra.stubs;

import java.util.HashMap;
import java.util.Map;

public final class ConfigService {
	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, String> proxies = new HashMap<String, String>();

	/** Gives number the device deviceId, served by the proxy at proxyAddress. */
	public synchronized void register(String number, String deviceId, String proxyAddress) {
		devices.put(number.replaceFirst("^0+", ""), deviceId);
		proxies.put(deviceId, proxyAddress);
	}

	synchronized Stubs.Response handle(Stubs.Request req) {
		if (!req.path.equals("/configService/process/get")) {
			return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
		}
		Map<String, String> p = req.params();
		String id = p.get("DeviceID");
		String message = "";
		if ("gHomeDeviceID".equals(p.get("Usage")) && id != null && devices.containsKey(id.replaceFirst("^0+", ""))) {
			message = "<gHome DeviceID=\"" + devices.get(id.replaceFirst("^0+", "")) + "\"/>";
		} else if ("gHomeDeviceDomain".equals(p.get("Usage")) && proxies.containsKey(id)) {
			message = "<gHomeDomain DeviceID=\"" + id + "\"/><Proxy IP=\"" + proxies.get(id) + "\"/>";
		}
		return Stubs.Response.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>"
				+ (message.isEmpty() ? "" : "<Message>" + message + "</Message>") + "</Response>", "UTF-8");
	}
}

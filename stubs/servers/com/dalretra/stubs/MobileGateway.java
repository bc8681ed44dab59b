/*
 * Stand-in for the mobile-number gateway behind the CMWAP proxy 10.0.0.172 (the real host comes
 * in X-Online-Host): getcallmobileinfo.do lists the number interfaces, getmobile.do answers the
 * MSISDN of the subscriber on the line, which is this stand-in's setting (the simulated SIM's).
 */
package com.dalretra.stubs;

public final class MobileGateway {
	/** The subscriber whose requests reach the gateway; null answers an error. */
	public volatile String subscriber;

	Stubs.Response handle(Stubs.Request req) {
		if (req.onlineHost == null) {
			return Stubs.Response.text(400, "text/plain", "no X-Online-Host", "UTF-8");
		}
		if (req.path.endsWith("/spi/getcallmobileinfo.do")) {
			return xml("<retcode>0</retcode><list><interface><type>0</type><value>spi/getmobile.do?get_mode=1</value>"
					+ "<times>2</times><interval>1000</interval></interface></list>");
		}
		if (req.path.endsWith("/spi/getmobile.do")) {
			String number = subscriber;
			return number == null ? xml("<retcode>1</retcode>") : xml("<retcode>0</retcode><uid>" + number + "</uid>");
		}
		return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
	}

	private static Stubs.Response xml(String children) {
		return Stubs.Response.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + children + "</root>", "UTF-8");
	}
}

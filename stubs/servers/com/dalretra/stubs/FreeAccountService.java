/*
 * Stand-in for the FreeAccount SOAP 1.1 service (203.0.113.30:4007/services/FreeAccount): the
 * freeAccount call carries an <accountApply> request whose <account> is a number; the business
 * platform issues that number a temporary portal account, answered as the call's result string
 * <accountApplyResponse><username/><password/>. A number that is not 11 digits gets a SOAP fault.
 */
package com.dalretra.stubs;

import org.w3c.dom.Element;

public final class FreeAccountService {
	private static final String ENVELOPE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private final BusinessPlatform platform;

	FreeAccountService(BusinessPlatform platform) {
		this.platform = platform;
	}

	Stubs.Response handle(Stubs.Request req) {
		if (!req.path.equals("/services/FreeAccount") || !"POST".equals(req.method)) {
			return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
		}
		String number;
		try {
			Element env = Stubs.parseXml(req.body);
			String request = env.getElementsByTagNameNS("*", "request").item(0).getTextContent();
			Element apply = Stubs.parseXml(request.getBytes("UTF-8"));
			number = apply.getElementsByTagName("account").item(0).getTextContent().trim();
		} catch (Exception e) {
			return fault("bad request: " + e.getMessage());
		}
		if (!number.matches("\\d{11}")) {
			return fault("not a mobile number: " + number);
		}
		String[] account = platform.issueAccount(number);
		String result = "<accountApplyResponse><username>" + account[0] + "</username><password>" + account[1]
				+ "</password></accountApplyResponse>";
		return Stubs.Response.text(200, "text/xml", ENVELOPE + "<freeAccountResponse xmlns=\"http://wlan-service.example\"><freeAccountReturn>"
				+ result.replace("<", "&lt;").replace(">", "&gt;") + "</freeAccountReturn></freeAccountResponse></soap:Body></soap:Envelope>", "UTF-8");
	}

	private static Stubs.Response fault(String text) {
		return Stubs.Response.text(500, "text/xml", ENVELOPE + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
				+ text.replace("&", "&amp;").replace("<", "&lt;") + "</faultstring></soap:Fault></soap:Body></soap:Envelope>", "UTF-8");
	}
}

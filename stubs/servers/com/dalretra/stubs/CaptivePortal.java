/*
 * Stand-in for the hotspot's captive portal (access controller). While no account is logged in,
 * any plain HTTP page asked for is answered with the portal's login form; the login GET succeeds
 * (login_res|0|) only for an account the business platform issued and that is not used yet, and
 * actiontype=LOGOUT ends the login.
 */
package com.dalretra.stubs;

import java.security.SecureRandom;
import java.util.Map;

public final class CaptivePortal {
	static final String HOST = "portal.wlan.example";
	private final BusinessPlatform platform;
	private final SecureRandom random = new SecureRandom();
	private String loggedIn;
	private String session;

	CaptivePortal(BusinessPlatform platform) {
		this.platform = platform;
	}

	/** The account logged in now, or null. */
	public synchronized String loggedIn() {
		return loggedIn;
	}

	synchronized Stubs.Response handle(Stubs.Request req) {
		if (HOST.equals(req.host) && req.path.equals("/portal/login")) {
			Map<String, String> p = req.params();
			if ("LOGOUT".equals(p.get("actiontype"))) {
				System.out.println("[portal] logout " + loggedIn);
				loggedIn = null;
				return page("login_res|0|logout");
			}
			if (session == null || !session.equals(p.get("logonsessid"))) {
				return page("login_res|3|session");
			}
			if (loggedIn != null || !platform.useAccount(p.get("USER"), p.get("PWD"))) {
				return page("login_res|1|account");
			}
			loggedIn = p.get("USER");
			System.out.println("[portal] login " + loggedIn);
			return page("login_res|0|" + form("LOGIN"));
		}
		if (loggedIn != null) {
			return page("<html><body>" + req.host + "</body></html>");
		}
		session = Long.toHexString(random.nextLong());
		return page("<html><body>" + form("LOGIN") + "</body></html>");
	}

	private String form(String actionType) {
		return "<form method=\"get\" action=\"http://" + HOST + "/portal/login\">"
				+ "<input type=\"hidden\" name=\"wlanacname\" value=\"houfufei-ac\"/>"
				+ "<input type=\"hidden\" name=\"wlanuserip\" value=\"10.1.0.23\"/>"
				+ "<input type=\"hidden\" name=\"actiontype\" value=\"" + actionType + "\"/>"
				+ "<input type=\"hidden\" name=\"wlanacssid\" value=\"houfufei\"/>"
				+ "<input type=\"hidden\" name=\"languagetype\" value=\"\"/>"
				+ "<input type=\"hidden\" name=\"logonsessid\" value=\"" + session + "\"/></form>";
	}

	private static Stubs.Response page(String html) {
		return Stubs.Response.text(200, "text/html", html, "GB2312");
	}
}

/*
 * Stand-in for the WLAN business platform (POST /wlan/spi/service.do, raw XML dispatched on the
 * root element's xmlns). It keeps, per number: the verify code it sent (shown on the console,
 * since it also stands in for the SMS) and its time, the codes sent today, whether the number is
 * verified or logged in, and the day's free connections; it issues temporary portal accounts and knows the
 * release it serves. Error codes are those of the app's WlanErrors.
 */
package com.dalretra.stubs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class BusinessPlatform {
	/** The key the app's WlanBusinessPlatformProtocol.uncrypt is given. */
	static final String PASSWORD_KEY = "DECRYPT_KEY_PLACEHOLDER";
	public long codeLifetimeMs = 5 * 60 * 1000;
	public int codesPerDay = 5;
	public int freeConnectionsPerDay = 3;
	/** The release served to wlan.client.upgrade: version, status when newer (2 optional, 3 forced), file. */
	public String releaseVersion = "1.0";
	public int releaseStatus = 2;
	public String releaseFile = "FreeWlan_1.1.apk";
	public String releaseDescription = "修复了已知问题。";
	/** false: the platform is down and every request gets 503. */
	public volatile boolean answering = true;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Subscriber> subscribers = new HashMap<String, Subscriber>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();

	static final class Subscriber {
		String code;
		long codeTime;
		String day = today();
		int codesToday;
		int connectionsLeft;
		boolean verified;
	}

	static final class Account {
		final String number, password;
		boolean used;

		Account(String number, String password) {
			this.number = number;
			this.password = password;
		}
	}

	static String today() {
		return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
	}

	private Subscriber subscriber(String number) {
		Subscriber s = subscribers.get(number);
		if (s == null) {
			s = new Subscriber();
			s.connectionsLeft = freeConnectionsPerDay;
			subscribers.put(number, s);
		}
		if (!today().equals(s.day)) {
			s.day = today();
			s.codesToday = 0;
			s.connectionsLeft = freeConnectionsPerDay;
		}
		return s;
	}

	/** The verify code last sent to number, or null. */
	public synchronized String codeFor(String number) {
		Subscriber s = subscribers.get(number);
		return s == null ? null : s.code;
	}

	/** Makes number's code count as sent ageMs ago (a person waiting that long). */
	public synchronized void ageCode(String number, long ageMs) {
		subscriber(number).codeTime -= ageMs;
	}

	/** Sets the free connections left today for number. */
	public synchronized void setConnectionsLeft(String number, int left) {
		subscriber(number).connectionsLeft = left;
	}

	public synchronized int connectionsLeft(String number) {
		return subscriber(number).connectionsLeft;
	}

	/** Whether username/password is an issued account not yet used; a true answer uses it. */
	synchronized boolean useAccount(String username, String password) {
		Account a = accounts.get(username);
		if (a == null || a.used || !a.password.equals(password)) {
			return false;
		}
		a.used = true;
		return true;
	}

	/** Issues number a temporary portal account: its username and password. */
	synchronized String[] issueAccount(String number) {
		String username = "w" + number.substring(3) + String.format("%04d", random.nextInt(10000));
		String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
		accounts.put(username, new Account(number, password));
		return new String[] { username, password };
	}

	synchronized Stubs.Response handle(Stubs.Request req) {
		if (!answering) {
			return Stubs.Response.text(503, "text/plain", "unavailable", "UTF-8");
		}
		if (!req.path.endsWith("/wlan/spi/service.do") || !"POST".equals(req.method)) {
			return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
		}
		Element root;
		try {
			root = Stubs.parseXml(req.body);
		} catch (Exception e) {
			return reply(root("wlan.error"), "111");
		}
		String action = root.getAttribute("xmlns");
		String number = text(root, "userid");
		StringBuilder xml = root(action);
		if ("wlan.client.upgrade".equals(action)) {
			return upgrade(xml, text(root, "version"), text(root, "clienttype"));
		}
		if (number == null || number.length() != 11) {
			return reply(xml, "101");
		}
		Subscriber s = subscriber(number);
		if ("wlan.verify.code.get".equals(action)) {
			if (s.codesToday >= codesPerDay) {
				return reply(xml, "120");
			}
			s.codesToday++;
			s.code = String.format("%06d", random.nextInt(1000000));
			s.codeTime = System.currentTimeMillis();
			System.out.println("[business platform] SMS to " + number + ": verify code " + s.code);
			return reply(xml, "0");
		}
		if ("wlan.verify.code.set".equals(action)) {
			if (s.code == null || !s.code.equals(text(root, "code"))) {
				return reply(xml, "105");
			}
			if (System.currentTimeMillis() - s.codeTime > codeLifetimeMs) {
				return reply(xml, "104");
			}
			s.verified = true;
			s.code = null;
			return reply(xml, "0");
		}
		if ("wlan.cdr.login".equals(action)) {
			s.verified = true;
			return reply(xml, "0");
		}
		if ("wlan.cdr.disconnect".equals(action)) {
			return reply(xml, "0");
		}
		if ("wlan.connect.surplus.count".equals(action)) {
			return reply(xml.append("<conncnt>").append(s.connectionsLeft).append("</conncnt>"), "0");
		}
		if (!s.verified) {
			return reply(xml, "122");
		}
		if ("wlan.password.temp.get".equals(action)) {
			if (s.connectionsLeft <= 0) {
				return reply(xml.append("<conncnt>0</conncnt>"), "0");
			}
			String[] account = issueAccount(number);
			xml.append("<username>").append(account[0]).append("</username><password>").append(encode(account[1]))
					.append("</password><conncnt>").append(s.connectionsLeft).append("</conncnt>");
			return reply(xml, "0");
		}
		if ("wlan.cdr.connect".equals(action)) {
			s.connectionsLeft = Math.max(0, s.connectionsLeft - 1);
			return reply(xml.append("<conncnt>").append(s.connectionsLeft).append("</conncnt>"), "0");
		}
		return reply(xml, "111");
	}

	private Stubs.Response upgrade(StringBuilder xml, String version, String clientType) {
		boolean newer = compare(releaseVersion, version == null ? "0" : version) > 0;
		xml.append("<retcode>0</retcode><version>").append(releaseVersion).append("</version><clienttype>")
				.append(clientType).append("</clienttype><clientname>FreeWlan</clientname><description>")
				.append(releaseDescription).append("</description><downloadurl>http://203.0.113.75:8080/download/")
				.append(releaseFile).append("</downloadurl><publishdate>").append(today())
				.append("</publishdate><status>").append(newer ? releaseStatus : 1).append("</status></wlan>");
		return Stubs.Response.text(200, "text/xml", xml.toString(), "UTF-8");
	}

	/** Compares dotted versions number by number. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
			int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** The password in the form uncrypt undoes: reversed, XORed with each key character, Base64. */
	static String encode(String password) {
		byte[] b = new StringBuilder(password).reverse().toString().getBytes();
		for (char k : PASSWORD_KEY.toCharArray()) {
			for (int i = 0; i < b.length; i++) {
				b[i] ^= k;
			}
		}
		return java.util.Base64.getEncoder().encodeToString(b);
	}

	private static StringBuilder root(String action) {
		return new StringBuilder("<wlan xmlns=\"").append(action).append("\">");
	}

	private static Stubs.Response reply(StringBuilder xml, String error) {
		String body = xml.toString();
		int close = body.indexOf('>') + 1;
		body = body.substring(0, close) + "<error>" + error + "</error>" + body.substring(close) + "</wlan>";
		return Stubs.Response.text(200, "text/xml", body, "UTF-8");
	}

	private static String text(Element root, String name) {
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equalsIgnoreCase(n.getNodeName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}

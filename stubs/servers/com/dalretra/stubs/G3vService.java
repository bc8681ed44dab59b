/*
 * Stand-ins for the g3eye servers: the data-allowance service and the public video channel list
 * (203.0.113.10/g3v.webservice/...), and the version portal (portal.example/spi/login.do, whose
 * update URL lists the file of the release it serves). Allowances are kept per number and drawn
 * down by what use() records.
 */
package com.dalretra.stubs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class G3vService {
	/** Monthly packages: name -> size in MB. */
	public final Map<String, Integer> packages = new LinkedHashMap<String, Integer>();
	/** Channels: name -> URL. */
	public final Map<String, String> channels = new LinkedHashMap<String, String>();
	public String releaseVersion = "V02.06";
	public String releaseUrl = "http://203.0.113.75:8080/download/FreeWlan_1.1.apk";
	private final Map<String, Integer> usedMb = new HashMap<String, Integer>();

	G3vService() {
		packages.put("GPRS套餐", 30);
		channels.put("新闻频道", "rtsp://203.0.113.10/live/news");
		channels.put("体育频道", "rtsp://203.0.113.10/live/sports");
	}

	/** Records mb of traffic used by number. */
	public synchronized void use(String number, int mb) {
		Integer used = usedMb.get(number);
		usedMb.put(number, (used == null ? 0 : used) + mb);
	}

	synchronized Stubs.Response handle(Stubs.Request req) {
		if (req.path.endsWith("/g3v.webservice/Gprs")) {
			String number = req.params().get("mobile");
			Integer used = usedMb.get(number);
			int left = used == null ? 0 : used;
			StringBuilder sb = new StringBuilder("<gprs>");
			for (Map.Entry<String, Integer> p : packages.entrySet()) {
				int spent = Math.min(left, p.getValue());
				left -= spent;
				sb.append("<set><gprsdinnertype>").append(p.getKey()).append("</gprsdinnertype><gprsalldinnerflu>")
						.append(p.getValue()).append("</gprsalldinnerflu><gprsreminderflu>").append(p.getValue() - spent)
						.append("</gprsreminderflu></set>");
			}
			return xml(sb.append("</gprs>").toString());
		}
		if (req.path.endsWith("/g3v.webservice/PublicVideo")) {
			StringBuilder sb = new StringBuilder("<videos>");
			for (Map.Entry<String, String> c : channels.entrySet()) {
				sb.append("<set><name>").append(c.getKey()).append("</name><url>").append(c.getValue()).append("</url></set>");
			}
			return xml(sb.append("</videos>").toString());
		}
		if (req.path.endsWith("/spi/login.do")) {
			String body = new String(req.body, java.nio.charset.StandardCharsets.UTF_8);
			String version = body.replaceFirst("(?s).*<version>(.*?)</version>.*", "$1");
			boolean newer = BusinessPlatform.compare(releaseVersion.substring(1), version.replaceFirst("^V", "")) > 0;
			return xml("<WonLogonResponse><retcode>0</retcode><updatetype>" + (newer ? 1 : 0) + "</updatetype>"
					+ (newer ? "<updateurl>http://portal.example/spi/filelist.do</updateurl>" : "")
					+ "<autoorder>0</autoorder></WonLogonResponse>");
		}
		if (req.path.endsWith("/spi/filelist.do")) {
			return xml("<root><FileList><File src=\"" + releaseUrl + "\"/></FileList></root>");
		}
		return Stubs.Response.text(404, "text/plain", "not found", "UTF-8");
	}

	private static Stubs.Response xml(String doc) {
		return Stubs.Response.text(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + doc, "UTF-8");
	}
}

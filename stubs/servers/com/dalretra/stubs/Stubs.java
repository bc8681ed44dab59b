/*
 * Stand-ins for the servers the app talks to, on 127.0.0.1 only. One HTTP front listens on
 * 127.0.0.1:80 (system property stubs.port): the JVM that runs the app sends every
 * HttpURLConnection through it as its HTTP proxy (http.proxyHost/http.proxyPort), and a hosts file
 * (jdk.net.hosts.file) maps the captive portal's probe host to it, for the client that has no proxy
 * support and for HttpURLConnection, which reaches that host direct (http.nonProxyHosts). The front
 * hands each request to the stand-in of the host it names; a logged line per request shows what
 * reached which server.
 */
package com.dalretra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Stubs {
	public static BusinessPlatform platform;
	public static CaptivePortal portal;
	public static DownloadServer downloads;
	public static MobileGateway gateway;
	public static G3vService g3v;
	public static ConfigService configService;
	public static FreeAccountService freeAccounts;
	/** Every request as "METHOD host/path", in order. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;

	/** Starts the front once, and the stand-ins anew with no state at every call. */
	public static synchronized void start() throws IOException {
		platform = new BusinessPlatform();
		portal = new CaptivePortal(platform);
		downloads = new DownloadServer();
		gateway = new MobileGateway();
		g3v = new G3vService();
		configService = new ConfigService();
		freeAccounts = new FreeAccountService(platform);
		log.clear();
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("stubs.port", 80);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", Stubs::handle);
		server.start();
		System.out.println("[stubs] listening on 127.0.0.1:" + port);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
					: ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":80$", "");
			String online = ex.getRequestHeaders().getFirst("X-Online-Host");
			byte[] body = readAll(ex.getRequestBody());
			String action = new String(body, "UTF-8").replaceFirst("(?s)^<wlan xmlns=\"([^\"]*)\".*|(?s).*", "$1");
			String line = ex.getRequestMethod() + " " + host + uri.getRawPath() + (action.isEmpty() ? "" : " " + action)
					+ (online != null ? " (X-Online-Host: " + online + ")" : "");
			log.add(line);
			System.out.println("[stubs] " + line);
			Request req = new Request(ex.getRequestMethod(), host, uri.getRawPath(), uri.getRawQuery(), online, body);
			Response res;
			if (host.startsWith("203.0.113.10:2081") || host.startsWith("203.0.113.75:2081")) {
				res = platform.handle(req);
			} else if (host.equals("203.0.113.75:8080")) {
				res = downloads.handle(req);
			} else if (host.equals("10.0.0.172")) {
				res = gateway.handle(req);
			} else if (host.equals("203.0.113.10") || host.equals("portal.example")) {
				res = g3v.handle(req);
			} else if (host.equals("203.0.113.17:8080")) {
				res = configService.handle(req);
			} else if (host.equals("203.0.113.30:4007")) {
				res = freeAccounts.handle(req);
			} else {
				res = portal.handle(req);
			}
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
			OutputStream os = ex.getResponseBody();
			os.write(res.body);
			os.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** Parses an XML document the stand-ins are sent, namespace-aware, with no DOCTYPE allowed. */
	static Element parseXml(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	/** One request as the stand-ins see it. */
	static final class Request {
		final String method, host, path, query, onlineHost;
		final byte[] body;

		Request(String method, String host, String path, String query, String onlineHost, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.onlineHost = onlineHost;
			this.body = body;
		}

		Map<String, String> params() {
			Map<String, String> map = new LinkedHashMap<String, String>();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					try {
						map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (java.io.UnsupportedEncodingException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			return map;
		}
	}

	/** A status, a content type and a body. */
	static final class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response text(int status, String type, String text, String charset) {
			try {
				return new Response(status, type + ";charset=" + charset, text.getBytes(charset));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

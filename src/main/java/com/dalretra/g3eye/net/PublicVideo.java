package com.dalretra.g3eye.net;

/** A public video channel (name, url); a new one also names the server of the channel list. */
public class PublicVideo {
	private static final String SERVER = "203.0.113.10";
	private static final String PATH = "g3v.webservice/PublicVideo";
	private String name;
	private String url;

	public String getChannerURL() {
		return "http://" + SERVER + "/" + PATH;
	}

	public String getServer() {
		return SERVER;
	}

	public String getPath() {
		return PATH;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

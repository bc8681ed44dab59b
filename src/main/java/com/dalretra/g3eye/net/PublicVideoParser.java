/*
 * Fetches one channel's XML document and pull-parses each set element into a new PublicVideo
 * holding that element's name and url text. getPublicVideoXML chooses how to fetch: by server and
 * path when isProxy is true, otherwise from the channel URL. getVideo feeds those bytes to an
 * XmlPullParser and returns whatever list it has built, even if parsing stops on an exception.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PublicVideoParser {

	private InputStream xmlIS = null;
	byte[] result;
	private PublicVideo publicVideo;
	private boolean isProxy;
	private HttpManager manager;

	public PublicVideoParser(PublicVideo publicVideo, boolean isProxy) {
		this.publicVideo = publicVideo;
		this.isProxy = isProxy;
		manager = new HttpManager();
		manager.setParams(isProxy);
	}

	private InputStream getPublicVideoXML() {
		if (isProxy)
			result = manager.doGet(publicVideo.getServer(),
					publicVideo.getPath());
		else
			result = manager.doGet(publicVideo.getChannerURL());
		xmlIS = new ByteArrayInputStream(result);
		return xmlIS;
	}

	public ArrayList<PublicVideo> getVideo() {
		ArrayList<PublicVideo> videos = new ArrayList<PublicVideo>();
		PublicVideo pVideo = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(getPublicVideoXML(), "UTF-8");

			int eventType = xmlPullParser.getEventType();

			// currentName is cleared on every end tag, so text that follows a closing tag is not
			// attributed to it. pVideo is non-null only inside a set, so name or url text outside
			// one is ignored. For example, <set><name>A</name><url>u</url></set> yields one item
			// with name A and url u.
			String currentName = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("set".equals(xmlPullParser.getName())) {
						pVideo = new PublicVideo();
						// Each item is added to the list as soon as its set opens, so a set with
						// no name or url still appears, with null fields.
						videos.add(pVideo);
					}
					currentName = xmlPullParser.getName();
					break;
				case XmlPullParser.TEXT:
					if (pVideo != null) {
						if ("name".equals(currentName)) {
							pVideo.setName(xmlPullParser.getText());
						} else if ("url".equals(currentName)) {
							pVideo.setUrl(xmlPullParser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("set".equals(xmlPullParser.getName())) {
						pVideo = null;
					}
					currentName = null;
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return videos;
	}
}

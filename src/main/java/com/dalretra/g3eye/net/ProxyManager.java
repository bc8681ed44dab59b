/*
 * Resolves a proxy IP for a user number in two steps: it fetches a device-ID XML document from a
 * config service, then a domain document keyed by that ID, and reads attributes out of each with
 * DOM. getProxy drives the chain. getProxyXML builds its URL by calling getDeviceId, which
 * performs the first fetch and parse, so one getProxy call makes two GETs in that order. Both
 * fetches store into the shared result and xmlIS fields, so the second overwrites the first. A GET
 * happens only when the isProxy field is false and a URL exists; otherwise the stream wraps
 * whatever result already holds.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProxyManager {

	private static final String TAG = "ProxyManager";
	
	private InputStream xmlIS = null;
	private byte[] result;
	/**
	 * Both base URLs end in "DeviceID=", so the lookup key is appended directly with no further
	 * encoding.
	 */
	private String deviceIdPath = "http://203.0.113.17:8080/configService/process/get?Usage=gHomeDeviceID&DeviceID=";
	private String proxyPath = "http://203.0.113.17:8080/configService/process/get?Usage=gHomeDeviceDomain&DeviceID=";
	private String userNum;
	private boolean isProxy;
	private HttpManager manager;
	
	public ProxyManager(String userNum, boolean isProxy) {
		super();
		this.userNum = userNum;
		manager = new HttpManager();
		manager.setParams(isProxy);
	}

	private InputStream getDeviceIdXML() {
		if (!isProxy) {
			String deviceURL = getDeviceIdURL();
			Log.i(TAG, "------proxydeviceURL=" + deviceURL);
			if (deviceURL != null) {
				result = manager.doGet(deviceURL);
				Log.i(TAG, "------proxydeviceURL--result=" + new String(result));
			}
		}
		xmlIS = new ByteArrayInputStream(result);
		Log.i(TAG, "------proxydevicexmlIS1=" + xmlIS);
		
		return xmlIS;

	}
	
	// Numbers that are not 11 digits long are left-padded with zeros to 20 digits
	private String getDeviceIdURL() {
        String reURL = null;

        // A null or empty number yields a null URL, so getDeviceIdXML makes no GET.
        if ((userNum == null) || ("".equals(userNum))) {
        	reURL = null;
        } else {
            int numLen = userNum.length();
            if (numLen != 11) {
                // Padding works by reversing the string, appending zeros, and reversing it back.
                // For example, "12345" gets 15 zeros to become "00000000000000012345". Numbers
                // longer than 20 characters get no zeros.
                int num0 = 20 - numLen;
                StringBuilder sbUserNum = new StringBuilder(userNum);
                sbUserNum.reverse();
                for (int i = 0; i < num0; i++) {
                    sbUserNum.append("0");
                }
                reURL = deviceIdPath + sbUserNum.reverse().toString();
            } else {
                reURL = deviceIdPath + userNum;
            }
        }

        return reURL;
    }
	
	/**
	 * Takes each Message element's first child as an element and reads its DeviceID attribute; the
	 * last Message that has a child wins. That first child must be an element, because a
	 * whitespace text node makes the cast throw. Any exception is logged and leaves deviceId as it
	 * stood, which is null if nothing was read yet.
	 */
	public String getDeviceId() {
		String deviceId = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references are kept as reference nodes in the tree instead of being replaced
			// by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream is = getDeviceIdXML();
			Document document = dBuilder.parse(is);

			Element e;
			int i;
			Element gHome;
			NodeList paperList = document.getDocumentElement()
					.getElementsByTagName("Message");
			Log.i("", "----proxy=paperList.getLength()=" + paperList.getLength());
			for (i = 0; i < paperList.getLength(); i++) {
				e = (Element) paperList.item(i);
				gHome = (Element) e.getFirstChild();
				if (gHome != null){
					deviceId = gHome.getAttribute("DeviceID");
				}
				Log.i("", "----proxy=" + "deviceId=" + deviceId);
			}
		} catch (Exception e) {
			Log.i("", "----proxy--Exception=" + e.toString());
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * Expects each Message to hold two sibling elements and reads the IP attribute from the second
	 * one; the last Message wins. If a Message has no second sibling, the call on null throws. The
	 * catch then logs it, and any IP already read is still returned.
	 */
	public String getProxy() {
		String proxy = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = factory.newDocumentBuilder();
			InputStream is = getProxyXML();
			Document document = dBuilder.parse(is);

			Element e;
			Element gHomeDomain;
			int i;
			NodeList paperList = document.getDocumentElement().getElementsByTagName("Message");
			for (i = 0; i < paperList.getLength(); i++) {
				e = (Element) paperList.item(i);
				Log.i("", "----proxy-e.getNodeName()=" + e.getNodeName());
				gHomeDomain = (Element) e.getFirstChild();
				if (gHomeDomain != null) {
					Element gHomeDomainNext = (Element) gHomeDomain.getNextSibling();
					proxy = gHomeDomainNext.getAttribute("IP");
				}
				Log.i("", "----proxy=" + "999=" + proxy);
			}
		} catch (Exception e) {
			Log.i("", "----proxy--Exception=" + e.toString());
			e.printStackTrace();
		}
		return proxy;
	}

	private InputStream getProxyXML() {
		if (!isProxy) {
			String proxyURL = getProxyURL();
			Log.i(TAG, "------proxyURL=" + proxyURL);
			if (proxyURL != null) {
				result = manager.doGet(proxyURL);
				Log.i(TAG, "------proxyURL--result=" + new String(result));
			}
		}
		xmlIS = new ByteArrayInputStream(result);
		Log.i(TAG, "------proxyURLxmlIS=" + xmlIS);
		
		return xmlIS;
	}
	
	/**
	 * Calling getDeviceId here triggers the whole device-ID fetch first. A null ID is appended as
	 * the text "null".
	 */
	private String getProxyURL() {
		return proxyPath + getDeviceId();
	}
	
}

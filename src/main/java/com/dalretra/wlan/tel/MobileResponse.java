package com.dalretra.wlan.tel;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Log;

import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.MyResource;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Performs one phone-number lookup. It splits MyResource.GET_MOBILE_PATH into a host and a path,
 * fetches them over HTTP, and takes the number either from a MISC_MSISDN= marker in the raw text
 * or from the retcode and uid elements of an XML body. GetResponse fills a new object and returns
 * it, leaving the receiver unchanged.
 */
public final class MobileResponse {
	// 0代表手机号码已经检测到
	public int retcode = -1;

	public String uid = null;
	public String textStr = null;

	/**
	 * Returns null for a null body, for an XML root with no children, and for any exception,
	 * including a parse failure.
	 */
	public synchronized MobileResponse GetResponse() {
		MobileResponse obj = new MobileResponse();
		DocumentBuilder builder = null;
		DocumentBuilderFactory factory = null;
		ByteArrayInputStream str = null;
		factory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities are resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
		}
		try {
			String WBSC_HOST = "wbsc.service.example";
			String GET_MOBILE_PATH = MyResource.GET_MOBILE_PATH;
			String path = GET_MOBILE_PATH;
			if (path.startsWith("http://")) {
				path = path.substring(7);
				int index = path.indexOf("/");
				if (index != -1) {
					WBSC_HOST = path.substring(0, index);
					GET_MOBILE_PATH = path.substring(index + 1);
				} else {
					WBSC_HOST = path;
					GET_MOBILE_PATH = "";
				}
			}
			Log.i("getMobileResponse", "host=" + WBSC_HOST + "path="
					+ GET_MOBILE_PATH);

			HttpManager httpHandler = new HttpManager();
			httpHandler.setParams(true);
			byte[] buff = httpHandler.doGet(WBSC_HOST, GET_MOBILE_PATH);
			if (buff == null) {
				return null;
			}
			String xml = new String(buff, "UTF-8");
			xml = xml.trim();
			if (xml.indexOf("MISC_MSISDN=") != -1) {
				// gateway page carrying the number as MISC_MSISDN=<11 digits>
				int index = xml.indexOf("MISC_MSISDN=");
				// 12 is the length of "MISC_MSISDN="; exactly 11 characters after the marker are
				// taken. A shorter tail throws StringIndexOutOfBoundsException, which the catch
				// turns into null.
				obj.uid = xml.substring(index + 12, index + 12 + 11);
				Log.e("", xml);
				obj.retcode = 0;
				return obj;
			}
			builder = factory.newDocumentBuilder();

			str = new ByteArrayInputStream(buff);
			Document dom = builder.parse(str);
			Element root = dom.getDocumentElement();

			int i = 0;
			NodeList list = root.getChildNodes();
			int listcount = list.getLength();
			if (listcount > 0) {

				// If there is no retcode element, retcode stays -1, so callers treat the result as
				// a failure.
				for (i = 0; i < listcount; i++) {
					Node node = list.item(i);
					String tagName = node.getNodeName();
					if (tagName.equalsIgnoreCase("retcode")) {
						String code = node.getFirstChild().getNodeValue();
						if (code != null) {
							obj.retcode = Integer.parseInt(code);
							Log.i("getMobileResponse", "retcode=" + code);
						}
					} else if (tagName.equalsIgnoreCase("uid")) {
						Node tmp = node.getFirstChild();
						if (tmp != null)
							obj.uid = tmp.getNodeValue();
						Debugger.printLog("getResponse uid = " + obj.uid);
					}
				}

			} else {
				return null;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (str != null) {
				try {
					str.close();
				} catch (Exception ex) {

				}
			}
		}
		return obj;
	}
}

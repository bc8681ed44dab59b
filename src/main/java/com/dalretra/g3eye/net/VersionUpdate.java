/*
 * Checks for an app update by posting a logon XML request, then stores values parsed from the
 * reply in static MyResource fields. It follows the update URL to a file list to find the real
 * download URL, and can download a file to external storage while reporting progress.
 * requestVersion builds and posts the request and hands the reply to buildXmlLogonInf, which calls
 * parseDownloadxml when an updateurl is present. downFile is called separately and reads
 * MyResource.updateRealUrl, which that chain sets. Download results go into static fields shared
 * across all instances.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.dalretra.g3eye.activity.UpdateActivity;
import com.dalretra.g3eye.util.VersionUtil;
import com.dalretra.wlan.utils.MyResource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VersionUpdate {

	VersionUpdate ret = null;
	HttpManager httpManager = null;

	public static String filepath;

	public static String FileName;

	/**
	 * downFile sets this to true after a completed download. requestVersion's local variable of
	 * the same name does not touch it.
	 */
	public static boolean state = false;

	Context context;
	String phoneNum;
	/**
	 * Bytes written so far and the total reported length, which together give the progress
	 * percentage.
	 */
	private static int downLoadFilePosition, fileSize;

	StringBuffer sb;

	public VersionUpdate(Context contexts, String phoneNum, boolean isProxy) {
		this.context = contexts;
		this.phoneNum = phoneNum;
		httpManager = new HttpManager();
		httpManager.setParams(isProxy);
	}

	/**
	 * Returns true only when the reply contains at least one recognised tag whose value was
	 * stored.
	 */
	public boolean requestVersion() {
		boolean state = false;
		sb = new StringBuffer();
		VersionUtil.loadUserConfig();

		{ 
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<WonLogonRequest>");
			sb.append("<product>" + MyResource.PRODUCT + "</product>");
			sb.append("<service>" + MyResource.SERVICE + "</service>");
			sb.append("<platform>" + MyResource.PLATFORM + "</platform>");
			sb.append("<manufacturer>" + MyResource.MANUFACTURER + "</manufacturer>");
			sb.append("<model>" + MyResource.MODEL + "</model>");
			sb.append("<realmodel>" + MyResource.MODEL + "</realmodel>");
			sb.append("<version>" + MyResource.VERSION + "</version>");

			// The uid element is sent only for a non-null, non-empty number.
			if (phoneNum != null && !("".equalsIgnoreCase(phoneNum))) {
				sb.append("<uid>" + phoneNum + "</uid>");
				Log.i("", "WonLogonResponse--------PHONE_NUMBER:" + phoneNum);
			}

			sb.append("<enc_mode>0</enc_mode>");
			sb.append("<logon_mode>3</logon_mode>");
			sb.append("<selectserviceid>mm</selectserviceid>");
			sb.append("<selectskinversion>0</selectskinversion>");
			sb.append("<entericonversion>0</entericonversion>");
			sb.append("<resolution>480*800</resolution>");
			sb.append("<platforminfo>ophone</platforminfo>");
			sb.append("</WonLogonRequest>");
			Log.i("-----WonLogonResponse:", sb.toString());

			try {
				// The reply string is converted to bytes so the same data can feed both the DOM
				// parse and the UTF-8 log line.
				byte[] bts = httpManager.doPost("portal.example", "spi/login.do",
						sb.toString()).getBytes();
				if ((bts != null) && (!bts.equals(""))) {
					state = buildXmlLogonInf(bts);

					String xml = new String(bts, "UTF-8");
					Log.i("WonLogonResponse:", "" + xml);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	/**
	 * Scans only the root's direct children and matches tag names case-insensitively. updatetype
	 * is parsed as a byte, and autoorder and retcode as ints. For example, a root holding
	 * <retcode>0</retcode> sets MyResource.retcode to 0 and returns true. A parse failure is
	 * caught, ends the scan, and returns check as it stood.
	 */
	private boolean buildXmlLogonInf(byte[] xml) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);

		boolean check = false;
		Document dom;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream bais = new ByteArrayInputStream(xml);
			dom = builder.parse(bais);
			Element root = dom.getDocumentElement();
			NodeList list = root.getChildNodes();

			int size = list.getLength();
			if (size > 0) {

				for (int i = 0; i < size; i++) {

					Node item = list.item(i);
					String tagName = item.getNodeName();
					if (tagName.equalsIgnoreCase("updatetype") && item.getFirstChild() != null) {

						String updatetype = item.getFirstChild().getNodeValue();
						Log.i("ret.iSysInf.updatetype :", " -----------updatetype " + updatetype);
						if (updatetype != null) {
							MyResource.updatetype = Byte.parseByte(updatetype);
							check = true;
						}

					} else if (tagName.equalsIgnoreCase("updateurl") && item.getFirstChild() != null) {

						String updateUrl = item.getFirstChild().getNodeValue();
						Log.i("ret.iSysInf  updateurl:", "-----------updateUrl " + updateUrl);
						// The URL must be longer than one character. It is stored and then fetched
						// at once, so a failure in parseDownloadxml skips any tags after it.
						if (updateUrl != null && updateUrl.length() > 1) {

							MyResource.updateUrl = updateUrl;
							parseDownloadxml(updateUrl);
							check = true;
						}
					} else if (tagName.equalsIgnoreCase("autoorder") && item.getFirstChild() != null) {

						String autoorder = item.getFirstChild().getNodeValue();
						Log.i("ret.iSysInf  autoorder :", "------------autoorder " + autoorder);
						if (autoorder != null) {
							MyResource.autoorder = Integer.parseInt(autoorder);
							check = true;
						}
					} else if (tagName.equalsIgnoreCase("retcode") && item.getFirstChild() != null) {

						String retcode = item.getFirstChild().getNodeValue();
						Log.i("ret.iSysInf  autoorder :", "-----------retcode " + retcode);
						if (retcode != null) {
							MyResource.retcode = Integer.parseInt(retcode);
							check = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * The parameter is a URL: its document is fetched with GET, and under each FileList child of
	 * the root, every File element's src attribute overwrites MyResource.updateRealUrl, so the
	 * last File wins. A File without src makes getNamedItem return null and throws, and the
	 * caller's catch handles that.
	 */
	private void parseDownloadxml(String xml) throws ParserConfigurationException, SAXException, IOException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document dom;
		ByteArrayInputStream bais = new ByteArrayInputStream(httpManager
					.doGet(xml));
		dom = builder.parse(bais);
		Element root = dom.getDocumentElement();
		NodeList list = root.getChildNodes();

		int size = list.getLength();
		for (int i = 0; i < size; i++) {
			Node item = list.item(i);
			String tagName = item.getNodeName();

			if (tagName.equalsIgnoreCase("FileList")) {

				Log.i("",
						"|||||||||||||||||||||||||||||||||||||||tagName||||||||||||||||||||------" + tagName);

				NodeList nodes = item.getChildNodes();
				for (int j = 0; j < nodes.getLength(); j++) {
					// 读子节点并赋值XML数据项，循环导入数据
					Node node = nodes.item(j);
					String nodename = node.getNodeName();
					Log.i("", "|||||||||||||||||||||||||||||||||nodename||||||||||||||||||||||||||------"
							+ nodename);
					if (nodename != null && nodename.equalsIgnoreCase("File")) {

						String path = node.getAttributes().getNamedItem("src").getNodeValue();
						Log.i("", "|||||||||||||||||||||||||||||||||||path||||||||||||||||||||||||------"
								+ path);

						if (path != null) {

							MyResource.updateRealUrl = path;
						}

					}
				}
			}
		}
	}

	public boolean downFile(String urlStr, String fileName) throws IOException {
		boolean states = false;
		URL Url = null;
		URLConnection conn = null;
		InputStream is = null;
		FileOutputStream FOS = null;
		File sdDir = null;
		int numread;

		// With no file name given, the last path segment of the URL is used; for example,
		// "a/b/app.apk" gives "app.apk".
		if (fileName != null && !"".equals(fileName)) {
			FileName = fileName;
		} else {
			FileName = urlStr.substring(urlStr.lastIndexOf("/") + 1);
		}
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		// When external storage is not mounted, the method returns false without opening any
		// connection.
		if (sdCardExist) {
			if (sdCardExist) {
				sdDir = Environment.getExternalStorageDirectory();
			}

			Url = new URL(urlStr);

			conn = Url.openConnection();
			conn.connect();

			is = conn.getInputStream();
			try {
				// getContentLength returns -1 when the length is unknown. A size of zero or less
				// throws after the streams are closed in finally, and that exception reaches the
				// caller.
				fileSize = conn.getContentLength();
				if (fileSize <= 0)
					throw new RuntimeException(" can not get size of the file ");
				if (is == null)
					throw new RuntimeException(" can not get size file ");
				filepath = sdDir + "/" + FileName;
				FOS = new FileOutputStream(sdDir + "/" + FileName);

				// The array fetched here serves as the read buffer, so its length sets the chunk
				// size; its contents are overwritten by each read.
				byte[] buf = httpManager.doGet(MyResource.updateRealUrl);
				downLoadFilePosition = 0;

				while ((numread = is.read(buf)) != -1) {
					FOS.write(buf, 0, numread);
					downLoadFilePosition += numread;
					// Progress is a whole percentage; for example, 512 bytes of 2048 gives 25.
					// UpdateActivity.instance must be non-null while the download runs.
					UpdateActivity.instance
							.setProgressSize(downLoadFilePosition * 100 / fileSize);
				}
			} finally {
				if (FOS != null)
					FOS.close();
				if (is != null)
					is.close();
			}
			state = true;
			try {
				is.close();
			} catch (Exception er) {
			}
			is = null;
			return state;
		}
		return states;
	}

	/**
	 * Falls back to MyResource.VERSION when the package lookup throws.
	 */
	public String getAppVersionName(Context context) {
		String versionName = MyResource.VERSION;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

}

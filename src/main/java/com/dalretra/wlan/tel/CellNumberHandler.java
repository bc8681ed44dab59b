package com.dalretra.wlan.tel;

import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.MyResource;
import com.dalretra.wlan.utils.MyResource.interFace;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Looks up the phone number in two stages. First it downloads an XML list of interface entries
 * from the configured host, parses it into interFace objects and stores them globally in
 * MyResource.iInterFace. Then it tries the path of each type-0 entry through
 * MobileResponse.GetResponse until a number comes back. geninterFaceList returns a fresh instance
 * that carries only retcode and count. MyResource.GET_MOBILE_PATH is shared state that GetResponse
 * reads, so it is set before each attempt.
 */
public class CellNumberHandler {
	public int retcode = -1;
	private HttpManager httpHandler = null;
	public int count = 0;


	
	/**
	 * Returns null if there is no host entry, if the download or parse fails, or if retcode is not
	 * 0; otherwise it returns the first successful MobileResponse, or null when all attempts fail.
	 */
	public Object getMobileResponse() {
		CellNumberHandler obj = null;
		String WBSC_HOST = MyResource
				.getIpVsHost("wbsc.service.example");
		if (WBSC_HOST == null) {
			Debugger.printLog("Resouce havn't WBSC_HOST.");
			return null;
		}

		byte[] buff = null;
		String xml = null;
		httpHandler = new HttpManager();
		try {
			httpHandler.setParams(true);
			buff = httpHandler.doGet(WBSC_HOST, "spi/getcallmobileinfo.do");
			xml = new String(buff, "UTF-8");
			Debugger.printLog("getMoileResponse() xml = : " + xml);

			if (buff != null && buff.length > 0) {
				obj = geninterFaceList(buff);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (obj == null || obj.retcode != 0) {
			return null;
		}
		// the retry count is shared by all interfaces
		int times = 0;
		interFace itf;
		for (int i = 0; i < obj.count; i++) {
			itf = MyResource.iInterFace[i];
			if (itf.type == 0) {
				// Set before the attempts because GetResponse reads the path from this static
				// field, not from an argument.
				MyResource.GET_MOBILE_PATH = MyResource.iInterFace[i].value;
				while (times < itf.times) {
					times++;
					MobileResponse m = new MobileResponse();
					MobileResponse MobileObj = m.GetResponse();
					// An attempt fails if the response is null, its retcode is not 0 or it has no
					// uid; the next attempt starts at once.
					if (MobileObj == null || MobileObj.retcode != 0
							|| MobileObj.uid == null) {
						continue;
					}
					return MobileObj;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the type, value, times and interval children, matching tag names without regard to
	 * case; an empty text leaves that field at its default. Returns null if root is null or has no
	 * children. A value longer than one character after trimming also overwrites GET_MOBILE_PATH,
	 * so the last such entry parsed stays there until getMobileResponse sets it again. A
	 * non-numeric number field throws NumberFormatException, which propagates to the caller's
	 * catch.
	 */
	private interFace parseinterFaceNode(Node root) {
		int j = 0;
		interFace itf = new interFace();
		if (root == null) {
			Debugger.printLog("var error.");
			return null;
		}
		String nodename = null;
		NodeList list = root.getChildNodes();
		if (list == null || list.getLength() < 1) {
			return null;
		}
		for (j = 0; j < list.getLength(); j++) {
			Node node = list.item(j);
			nodename = node.getNodeName();
			if (nodename.equalsIgnoreCase("type")) {
				String type = node.getFirstChild().getNodeValue();
				if (type != null && type.length() > 0)
					itf.type = Integer.parseInt(type);
				Debugger.printLog("interface: type = " + type);
			} else if (nodename.equalsIgnoreCase("value")) 
			{
				itf.value = node.getFirstChild().getNodeValue();
				if(itf.value != null && itf.value.trim().length() >1)
					MyResource.GET_MOBILE_PATH = itf.value;
				Debugger.printLog("interface: value = " + itf.value);
			}else if (nodename.equalsIgnoreCase("times")) 
			{
				String times = node.getFirstChild().getNodeValue();
				if(times != null && times.length() > 0)
					itf.times = Integer.parseInt(times);
				Debugger.printLog("interface: times = " + times);
			}else if (nodename.equalsIgnoreCase("interval")) 
			{
				String interval = node.getFirstChild().getNodeValue();
				if(interval != null && interval.length() > 0)
					itf.interval = Integer.parseInt(interval);
				Debugger.printLog("interface: interval = " + interval);
			}				
		}
		return itf;
	}

	/**
	 * Parses the bytes as a DOM and reads the root's retcode child and the interface children
	 * under list. MyResource.iInterFace is replaced only if at least one interface parsed;
	 * otherwise the old array stays and count remains 0. If an exception occurs, it returns
	 * whatever obj holds by then, which is null if parsing failed before obj was created.
	 */
	public  CellNumberHandler geninterFaceList (byte[] xml){

		DocumentBuilder builder = null;
		DocumentBuilderFactory factory = null;
		ByteArrayInputStream str = null;
		CellNumberHandler obj = null;
		ArrayList<interFace> arr = new ArrayList<interFace>();
		factory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so no external entities are resolved
		try {
			// A parser that does not support this feature throws, the exception is ignored, and
			// parsing goes on with the factory defaults.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) {
		}
		try {
			builder = factory.newDocumentBuilder();
			str = new ByteArrayInputStream(xml);
			Document dom = builder.parse(str);
			Element root = dom.getDocumentElement();

			int i = 0, j = 0;
			obj = new  CellNumberHandler();
			String nodename = null;
			NodeList list = root.getChildNodes();
			int listcount = list.getLength();
			if (listcount > 0) {

				for (i = 0; i < listcount; i++) {
					Node node = list.item(i);
					String tagName = node.getNodeName();
					if (tagName.equalsIgnoreCase("retcode")) {
						String code = node.getFirstChild().getNodeValue();
						if (code != null) {
							obj.retcode = Integer.parseInt(code);
							Debugger.printLog("retcode = " + code);
						}
					} else if (tagName.equalsIgnoreCase("list")) {
						NodeList nodelist = node.getChildNodes();
						for (j = 0; j < nodelist.getLength(); j++) {
							node = nodelist.item(j);
							nodename = node.getNodeName();
							if (nodename != null
									&& nodename.equalsIgnoreCase("interface")) {
								interFace tmp = parseinterFaceNode(node);
								if(tmp != null)
									arr.add(tmp);
								else
									Debugger.printLog("get a null interface node in xml.");
							}
						}
					}
				}
			}
			if(arr.size() > 0)
			{
				Debugger.printLog("store " + obj.count +" interface in Resource.");
				MyResource.iInterFace = new interFace[arr.size()];
				obj.count = arr.size();
				for(int k = 0;k<obj.count;k++)
				{
					MyResource.iInterFace[k] = arr.get(k);
				}
			}
			return obj;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (str != null) {
				try {
					str.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}


		return obj;
	}
}

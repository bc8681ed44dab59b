/*
 * Finds the device's phone number in two stages. First it fetches a page from the gateway host,
 * follows in-page links and parses the final reply into a return code and a list of interface
 * entries. Then it tries the type-0 entries through GetMobileResponse until one yields a number.
 * The parsed entries are published through the static MyResource fields iInterFace and
 * GET_MOBILE_PATH, which GetMobile later reads, so parseCallMobileResult must run before the retry
 * loop. getCallMobile returns either a successful GetMobileResponse or null, typed as Object.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Log;

import com.dalretra.wlan.utils.MyResource;
import com.dalretra.wlan.utils.MyResource.interFace;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetCallMobileResponse {
	public int				retcode		= -1;	                //值为 0,表示获取电话号码成功，其他表示失败
	/**
	 * Number of entries the last parseCallMobileResult stored in MyResource.iInterFace. It stays 0
	 * when no interface element was parsed.
	 */
	public int               count = 0;
	private HttpManager manager ;
	public static String cutHttpAddr(String htmlString)
	{
		String patternStr="(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5]).*/spi/getcallmobileinfo.do\\?t=[0-9]+";
		Pattern pat=Pattern.compile(patternStr);
		Matcher matcher = pat.matcher(htmlString);
		//取最后一个匹配
		String targetStr="";
		while(matcher.find())
		{
			targetStr=matcher.group(0);
		}
		return targetStr;
	}
	public Object getCallMobile(){
		GetCallMobileResponse ret = new GetCallMobileResponse();
		// With no host from MyResource there is nothing to request, so the method returns null
		// before any network call.
		String WBSC_HOST = MyResource.getIpVsHost("mobile-gateway.example");
		if(WBSC_HOST==null){
			Log.i("", "---------getcall mobile0");
			return null;
		}
		
		
		byte[] bts = null;
		manager = new HttpManager();
		Log.i("", "---------getcall mobile0");
		try
		{
			String ip = WBSC_HOST;
			String callString="spi/getcallmobileinfo.do";
			manager.setParams(true);
			bts = manager.doGet(ip, callString);
			if (bts != null)
			{
				// Decodes the reply as gb2312 text so the link search below can run on it.
				String data=new String(bts,"gb2312");
				Log.i("WonLogonResponsesdasdasda:", data);
				String callFlag="spi/getcallmobileinfo.do?t=";
				// Follows at most four chained links. Each pass looks for the path with a t=
				// parameter, fetches the address that cutHttpAddr extracts, and replaces data with
				// the new page. The loop stops early when no such link remains or a fetch returns
				// null. In the null case bts stays null and nothing is parsed.
				int retryDepth=4;
				while(retryDepth>0)
				{
					int index=data.indexOf(callFlag);
					Log.i("", "go forward index = "+index);
					if(-1==index)
					{
						break;
					}
					String href=cutHttpAddr(data);
					href="http://" + href;
	
					Log.i("", "go forward href = "+href);
					bts = manager.doGet(href);
					if (bts == null)
					{
						break;
					}
					Log.i("", "go forward retryDepth = "+retryDepth);
					retryDepth--;
					data=new String(bts,"gb2312");
					Log.i("", "go forward data = "+data);
				}
			}
			// Parses the page the loop ended on, which is the first page if it had no link. If
			// parsing is skipped, ret keeps retcode -1 and the method ends with null.
			if (bts != null && bts.length > 0)
			{
				ret = parseCallMobileResult(bts);
			}
	
		}
		catch (Exception e){
			e.printStackTrace();
		}
		//尝试次数在各接口之间累计
		int times = 0;
		if (ret != null && ret.retcode == 0){
			
			// ret.count bounds the index into the static MyResource.iInterFace array, which
			// parseCallMobileResult filled from the same reply.
			for (int k = 0; k < ret.count; k++)
			{
				
				interFace i = MyResource.iInterFace[k];
				if (i.type != 0)
				{
					continue;
				}
				
				Log.i("WonLogonResponsesdasdasda:", "111111111111111111111");
				// GetMobile reads its target from this static path, so the path must be set before
				// the attempts below.
				MyResource.GET_MOBILE_PATH =  MyResource.iInterFace[k].value;
				// Because times is shared, an entry with times=2 followed by one with times=3 gets
				// two attempts and then one. A later entry whose limit is not above the running
				// total gets none.
				while (times < i.times)
				{
					times++;
					GetMobileResponse res = new GetMobileResponse();
					
					GetMobileResponse obj = res.GetMobile();
					if (obj != null)
					{
						res = obj;
						// Success needs both retcode 0 and a uid. Any other result, including null
						// from a failed request, uses up one attempt with no pause before the
						// next.
						if (res.retcode == 0 && res.uid != null)
						{
							return res;
						}
					}
					
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Builds one interFace from the type, value, times and interval children of an interface node,
	 * matching names case-insensitively. Returns null for a null node or a node with no children.
	 * Non-numeric text makes Integer.parseInt throw, and a child with no text makes
	 * getFirstChild() null. Either exception reaches the catch in parseCallMobileResult and ends
	 * the whole parse.
	 */
	public interFace parseCallMobileInterface(Node item)
	{
		interFace sub = new interFace();
		if(item == null)
		{
			return null;
		}

		NodeList itemList = item.getChildNodes();
		if (itemList != null && itemList.getLength() >= 1)
		{
			for (int i = 0; i < itemList.getLength(); i++)
			{
				Node subItem = itemList.item(i);
				String subNodeName = subItem.getNodeName();
				String subNodeValue = null;

				if (subNodeName.equalsIgnoreCase("type"))
				{
					subNodeValue = subItem.getFirstChild().getNodeValue();
					if (subNodeValue != null && subNodeValue.length() > 0)
					{
						sub.type = Integer.parseInt(subNodeValue);
					}
					Log.i("interface " + i, "type=" + subNodeValue);
				}
				else if (subNodeName.equalsIgnoreCase("value"))
				{
					sub.value = subItem.getFirstChild().getNodeValue();
					// A value longer than one character after trimming is also written to
					// MyResource.GET_MOBILE_PATH at once, so after parsing the path holds the last
					// such value in the document.
					if (sub.value != null && sub.value.trim().length() > 1)
					{
						MyResource.GET_MOBILE_PATH = sub.value;
					}
					Log.i("interface " + i, "value=" + sub.value);
				}
				else if (subNodeName.equalsIgnoreCase("times"))
				{
					subNodeValue = subItem.getFirstChild().getNodeValue();
					if (subNodeValue != null && subNodeValue.length() > 0)
					{
						sub.times = Integer.parseInt(subNodeValue);
					}
					Log.i("interface " + i, "times=" + subNodeValue);
				}
				else if (subNodeName.equalsIgnoreCase("interval"))
				{
					subNodeValue = subItem.getFirstChild().getNodeValue();
					if (subNodeValue != null && subNodeValue.length() > 0)
					{
						sub.interval = Integer.parseInt(subNodeValue);
					}
					Log.i("interface " + i, "interval=" + subNodeValue);
				}
			}

		}
		else
		{
			return null;
		}
		return sub;
	}
	
	/**
	 * Parses the reply with DOM, reading retcode and every interface element inside list children
	 * of the root. The collected entries replace MyResource.iInterFace, and set count, only when
	 * at least one was found; otherwise the previous static array stays. Returns null if the bytes
	 * cannot be parsed as XML. If an exception comes later, it returns a response holding what was
	 * read before it, with count left at 0.
	 */
	public GetCallMobileResponse parseCallMobileResult(byte[] responseStr)
	{
		GetCallMobileResponse response = null;
		ByteArrayInputStream bais = null;
		ArrayList<interFace> tmpList = new ArrayList<interFace>();
		// 将xml转换成document
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			bais = new ByteArrayInputStream(responseStr);
			Document dom = builder.parse(bais);
			Element root = dom.getDocumentElement();// 根节点
			response = new GetCallMobileResponse();
			NodeList items = root.getChildNodes();
			int length = items.getLength();
			if (length > 0)
			{			
				for (int count = 0; count < length; count++)
				{
					Node item = items.item(count);
					String nodeName = item.getNodeName();
					String nodeValue = null;
					if (nodeName.equalsIgnoreCase("retcode"))
					{

						nodeValue = item.getFirstChild().getNodeValue();
						if (nodeValue != null)
						{
							response.retcode = Integer.parseInt(nodeValue);
							Log.i("retcode ", "retcode=" + nodeValue);
						}

					}
					else if (nodeName.equalsIgnoreCase("list"))
					{
						NodeList subItems = item.getChildNodes();
						interFace sub = null;

						for (int j = 0; j < subItems.getLength(); j++)
						{
							Log.i("####################", "j=" + j);
							Node subItem = subItems.item(j);

							String subNodeName = subItem.getNodeName();
							if(subNodeName != null && subNodeName.equalsIgnoreCase("interface")){
								sub = parseCallMobileInterface(subItem); 

								if (sub != null)
								{
									Log.i("####################", "SystemInfo.interFace != null");
									tmpList.add(sub);
								}
								else
								{
									Log.i("####################", "SystemInfo.interFace == null");

								}
							}
						}

					}
				}
			}
			
			if (tmpList.size() > 0)
			{
				Log.i("parseCallMobileResult","tmpList.size()>0");
				MyResource.iInterFace = new interFace[tmpList.size()];
				response.count = tmpList.size();
				for (int k = 0; k < response.count; k++)
				{
					MyResource.iInterFace[k] = tmpList.get(k);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (bais != null)
			{
				try
				{
					bais.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return response;
	}
}

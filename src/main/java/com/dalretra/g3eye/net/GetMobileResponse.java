/*
 * Requests the address held in MyResource.GET_MOBILE_PATH and reads a phone number from the reply.
 * The number comes either from a MISC_MSISDN= marker in the text or from the retcode and uid
 * elements of an XML document. Each call returns a new instance and does not fill the receiver.
 * Null means the request returned nothing, an exception was thrown, or the XML root had no
 * children.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Log;

import com.dalretra.wlan.utils.MyResource;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final  class GetMobileResponse {
	public int				retcode		= -1;	                //值为 0,表示获取电话号码成功，其他表示失败
	public String			uid         = null;
	public String textStr = null;
	public synchronized GetMobileResponse GetMobile()
	{
		GetMobileResponse ret=new GetMobileResponse();
		ByteArrayInputStream bais = null;

		try
		{
			String host = "mobile-gateway.example";
			// A null path makes startsWith throw below, and the call then returns null.
			String path = MyResource.GET_MOBILE_PATH;
			
			String url = path;
			int index;
			if(url.startsWith("http://")){
				url = url.substring(7);	
				
				index = url.indexOf("/");
				if(index != -1){
					host = url.substring(0,index);
					path = url.substring(index+1);
				}else{
					host = url;
					path = "";
				}
			}
			
			
			
			Log.i("getMobileResponse", "@@@@@@@@@@@@@@@@@@@");
			Log.i("getMobileResponse", "host="+host +"path="+path);
			
			HttpManager manager = new HttpManager();
			manager.setParams(true);
			byte[] bts = manager.doGet(host, path);
			
			if (bts != null)
			{
				
				String responseStr = new String(bts ,"UTF-8").trim();
				// The marker is checked before XML parsing because such a reply need not be XML.
				// The number is the 11 characters that follow the 12-character "MISC_MSISDN="; a
				// shorter tail throws, and the call returns null.
				if(responseStr.indexOf("MISC_MSISDN") != -1)
				{
					int pos = responseStr.indexOf("MISC_MSISDN=");
					ret.uid = responseStr.substring(pos+12, pos + 12 + 11);
					Log.e("",responseStr);
					ret.retcode = 0;
					return ret;
				}
				
				
				// 将xml转换成document
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				bais = new ByteArrayInputStream(bts);
				
				Document dom = builder.parse(bais);
				Element root = dom.getDocumentElement();// 根节点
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
								ret.retcode = Integer.parseInt(nodeValue);
								Log.i("getMobileResponse", "retcode="+nodeValue);
							}
						}
						else if (nodeName.equalsIgnoreCase("uid"))
						{
							
							 nodeValue = item.getFirstChild().getNodeValue();
							 ret.uid = nodeValue;
							 Log.i("getMobileResponse ", "uid=" + nodeValue);
						}
					}
					// Once the root has children, the instance is returned even if retcode stayed
					// -1 or uid is null. getCallMobile checks both values.
					return ret;

				}
				
			}

		}
		catch (Exception e)
		{
			return null;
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
				}
			}
		}

		return null;
	}
}

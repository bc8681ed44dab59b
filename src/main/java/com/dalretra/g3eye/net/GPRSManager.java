/*
 * Fetches an XML document over HTTP for one mobile number and turns each set element in it into a
 * GPRSInfo. getGPRSInfo is the public entry point. It asks getGPRSXML for a stream, and getGPRSXML
 * builds the URL with getGPRSURL and keeps the raw reply in the result field. Parsing is
 * event-driven and tracks the current record and the last opened tag name across events.
 * Exceptions from the fetch or the parse are caught, so the caller always gets a list, possibly
 * empty, holding whatever was gathered before a failure.
 */
package com.dalretra.g3eye.net;

import com.dalretra.wlan.protocol.HttpManager;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GPRSManager {
	
	private static final String TAG = "GPRSManager";
	private String userNum;
	private InputStream xmlIS = null;
	private String gprsPath = "http://203.0.113.10/g3v.webservice/Gprs?mobile=";
	private boolean isProxy;
	private HttpManager manager ;
	private byte[] result;
	public GPRSManager(String num, boolean isProxy){
		userNum = num;
		manager = new HttpManager();
		manager.setParams(isProxy);
	}
	//得到XML输入流
	private InputStream getGPRSXML(){
		if(!isProxy){
			String gprsURL = getGPRSURL();
			Log.i(TAG, "------gprsURL="+gprsURL);
			if(gprsURL != null){
				result = manager.doGet(gprsURL);
				Log.i(TAG, "------gprsURL--result="+new String(result));
			}
		}
		// If doGet returned null, this constructor throws, and the catch in getGPRSInfo turns that
		// into an empty list.
		xmlIS = new ByteArrayInputStream(result);
		Log.i(TAG, "------gprsxmlIS1="+xmlIS);
		return xmlIS;
	}
	//获取gprs流量查询接口
	private String getGPRSURL(){
		StringBuilder sb = new StringBuilder();
		// The number is appended as is. For example, num "123" gives the gprsPath string followed
		// by 123.
		sb.append(gprsPath).append(userNum);
		return sb.toString();
	}
	
	//解析XML	
	public List<GPRSInfo> getGPRSInfo(){
		List<GPRSInfo> gprsInfos = new ArrayList<GPRSInfo>();
		XmlPullParser parser = Xml.newPullParser();
		try{
			
			parser.setInput(getGPRSXML(), "UTF-8");
			int eventType = parser.getEventType();
			GPRSInfo gprsInfo = null;
			String name = null;
			while(eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					
					break;
				case XmlPullParser.START_TAG:
					// A set start tag opens a new record and adds it to the list at once, so later
					// TEXT events fill it in place.
					if("set".equals(parser.getName())){
						gprsInfo = new GPRSInfo();
						gprsInfos.add(gprsInfo);
					}
					// Remembers the tag name so the next TEXT event knows which field its text
					// belongs to.
					name = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// Text outside a set element, or under any tag other than the three below, is
					// ignored.
					if (gprsInfo != null){
						if ("gprsdinnertype".equals(name)){
							gprsInfo.setType(parser.getText());
						} else if ("gprsalldinnerflu".equals(name)){
							gprsInfo.setAllFlu(parser.getText());
						} else if ("gprsreminderflu".equals(name)){
							gprsInfo.setLeftFlu(parser.getText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("set".equals(parser.getName())){
						gprsInfo = null;
					}
					// Clearing the name keeps whitespace text between closing and opening tags
					// from overwriting the field that just closed.
					name = null;
					break;
				}
				
				eventType = parser.next();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return gprsInfos;
	}
 
}

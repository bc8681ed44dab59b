/*
 * Drives a WLAN login through a web form. GetUserInfo asks a SOAP service for an account and
 * stores the returned user name and password in ProxyUserInfo, and GetActionUrl fetches a page and
 * scrapes its form action and fields into ProxyFormInfo. GetConnectUrl and GetDisConnectUrl then
 * join both into request URLs, and ParseLoginResult extracts the result code from a reply. State
 * is shared only through those two singletons, so the fetch and parse calls must run before the
 * URL builders, which otherwise embed null values.
 */
package com.dalretra.wlan.protocol;

import android.util.Log;
import android.util.Xml;

import com.dalretra.wlan.utils.Debugger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WLanProxyProtocol {
	private static WLanProxyProtocol instance = null;
	private final HttpManager manager;
	private final ProxyFormInfo proxy;
	private  ProxyUserInfo userInfo;

	private static final String NAMESPACE = "http://wlan-service.example";
	private static final String URL = "http://203.0.113.30:4007/services/FreeAccount?wsdl";
	private static final String SOAP_ACTION = "http://wlan-service.example/freeAccount";
	private static final String METHOD_NAME ="freeAccount";
	

	public static WLanProxyProtocol getInstance() {
		if (instance == null) {
			instance = new WLanProxyProtocol();
		}
		return instance;
	}

	private WLanProxyProtocol() {
		manager = HttpManager.getInstance();		
		proxy = ProxyFormInfo.getInstance();
		userInfo = ProxyUserInfo.getInstance();
	}
	
	/**
	 * Number becomes the account element, and limittime is always sent empty. Transport errors,
	 * SOAP faults and an empty body return false; parse errors from ParseUserInfo are thrown to
	 * the caller, and true means the response was parsed.
	 */
	public boolean GetUserInfo(String Url,String Number,String Limittime) throws XmlPullParserException, IOException{	

		String Xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; 
				Xml = Xml + "<accountApply>";
				Xml = Xml + "<account>" + Number + "</account>";
				Xml = Xml + "<limittime>" + "</limittime>";
				Xml = Xml + "</accountApply>";

		
		Log.i("", "-----Xml=" + Xml);
		SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
		request.addProperty("request", Xml);
	
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try {
			androidHttpTransport.debug=true;
			androidHttpTransport.call(SOAP_ACTION,envelope);

		} catch (IOException e) {
			return false;
		} catch (XmlPullParserException e) {
			return false;
		}
		
		Object result= null;
		try {
			if(envelope.bodyIn!=null)
			{
				result = envelope.getResponse();
				String info =  result.toString();
				Debugger.printLog("********GetUserInfo response received");
				ParseUserInfo(info);

				
			}
			else
			{
				return false;
			}
		} catch (SoapFault e) {
			return false;
		}
		return true;
	}

	/**
	 * Walks the pull events and copies the text of any username or password element, matched
	 * case-insensitively, into the shared ProxyUserInfo; a later element with the same name
	 * overwrites an earlier one.
	 */
	public void ParseUserInfo(String infoXml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream bins = new ByteArrayInputStream(infoXml.getBytes("UTF-8"));
		InputStreamReader inreader = new InputStreamReader(bins);
		parser.setInput(inreader);

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_TAG:
				String name_start = parser.getName();
				if( name_start.equalsIgnoreCase("username")){
					userInfo.SetUserName(parser.nextText());
				}
				else if( name_start.equalsIgnoreCase("password")){
					userInfo.SetPassWord(parser.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				parser.getName();
				break;
			}

			event = parser.next();
		}
	}
	
	/**
	 * Fetches a fixed page, decodes it with the platform default charset and hands the text to
	 * ParseFormForAction.
	 */
	public void GetActionUrl()
	{
		String url = "http://www.baidu.com";
		byte[] result = manager.doGet(url);
		String str = new String(result);
		ParseFormForAction(str);
		
	}
	
	/**
	 * Uses plain text search rather than HTML parsing, and the page must contain form somewhere.
	 * Each field name is searched in the whole page, and for a name that is found, the value is
	 * the text between the first two double quotes after the next occurrence of value. Example:
	 * name="wlanacname" value="ac1" stores ac1. If value or a quote is missing after a found name,
	 * an index of -1 reaches substring and it throws StringIndexOutOfBoundsException. Names that
	 * are not found leave the stored field unchanged.
	 */
	public void ParseFormForAction(String result){
		if( result == null )
			return;
		
		String temp = null;
		int aIndex = result.indexOf("form");
		if( -1 != aIndex  )
			temp = result.substring(aIndex);
		else 
			return;
		
		// The action is the first quoted text after the first occurrence of action in the page;
		// for example, action="/login.do" gives /login.do.
		int bIndex = result.indexOf("action");
		if( -1 != bIndex )
		{
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.Setaction(temp);
		}
			
		bIndex = result.indexOf("wlanacname");
		if( -1 != bIndex )
		{
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetWlanacname(temp);
		}
		
		bIndex = result.indexOf("wlanuserip");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			proxy.SetWlanuserip(temp);
		}
		
		bIndex = result.indexOf("actiontype");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetActiontype(temp);
		}
		
		bIndex = result.indexOf("wlanacssid");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetWlanacssid(temp);
		}
		
		bIndex = result.indexOf("languagetype");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetLanguagetype(temp);
		}
		
		bIndex = result.indexOf("logonsessid");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetLogonsessid(temp);
		}
	}
	
	/**
	 * Values are concatenated without URL encoding, and a field that was never set appears as the
	 * text null. The shared ProxyUserInfo is read again, so a replaced mDataMgr is picked up.
	 */
	public String GetConnectUrl(){
		userInfo = ProxyUserInfo.getInstance();
		String url = proxy.GetAction()
							  + "?USER=" + userInfo.GetUserName()
							  + "&PWD="  + userInfo.GetPassWord()
							  + "&wlanacname=" + proxy.GetWlanacname()
					          + "&wlanuserip=" + proxy.GetWlanuserip()
					          + "&actiontype=" + proxy.GetActiontype()
					          + "&wlanacssid=" + proxy.GetWlanacssid()
					          + "&languagetype=" + proxy.GetLanguagetype()
					          + "&logonsessid="  + proxy.GetLogonsessid()
					          + "&pwdtype=2";
		
		return url;
	}
	
	/**
	 * Refreshes only the session id, using the same search as ParseFormForAction, and does nothing
	 * when the text lacks form.
	 */
	public void Parselogonsessid(String result){
		String temp = null;
		int aIndex = result.indexOf("form");
		if( -1 == aIndex  )
			return;
		
		int bIndex = result.indexOf("logonsessid");
		if( -1 != bIndex ){
			temp = result.substring(bIndex);
			aIndex = temp.indexOf("value");
			temp = temp.substring(aIndex);
			
			aIndex = temp.indexOf("\"");
			temp = temp.substring(aIndex + 1);
			bIndex = temp.indexOf("\"");
			temp = temp.substring(0,bIndex);
			
			proxy.SetLogonsessid(temp);	
		}
	}
	
  /**
   * Uses the same parameters as GetConnectUrl, but with actiontype fixed to LOGOUT and no pwdtype.
   */
  public String GetDisConnectUrl(){
	    userInfo = ProxyUserInfo.getInstance();
		String url = proxy.GetAction()
							  + "?USER=" + userInfo.GetUserName()
							  + "&PWD="  + userInfo.GetPassWord()
							  + "&wlanacname=" + proxy.GetWlanacname()
					          + "&wlanuserip=" + proxy.GetWlanuserip()
					          + "&actiontype=" + "LOGOUT"
					          + "&wlanacssid=" + proxy.GetWlanacssid()
					          + "&languagetype=" + proxy.GetLanguagetype()
					          + "&logonsessid="  + proxy.GetLogonsessid();	
		
		return url;
	}
	
	/**
	 * Returns the text between the first two | characters after login_res, or null when login_res
	 * is absent; for example, login_res|0|ok gives 0. A missing second | makes substring throw.
	 */
	public String ParseLoginResult(String result){
		String login_res = null;
		int bIndex = result.indexOf("login_res");
		if( -1 != bIndex ){
			login_res = result.substring(bIndex);
			bIndex = login_res.indexOf("|");
			login_res = login_res.substring(bIndex + 1);
			bIndex = login_res.indexOf("|");
			login_res = login_res.substring(0,bIndex);
		}
		return login_res;
	}
	

}

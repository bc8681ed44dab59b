/*
 * Holds the values scraped from a login form, namely the form action and its named fields, so that
 * connect and disconnect URLs can be built from them later. getInstance lazily creates one shared
 * instance, though the public constructor also allows separate ones.
 */
package com.dalretra.wlan.protocol;

public class ProxyFormInfo {
	public static ProxyFormInfo mDataMgr = null;
	String Action;
	String Wlanacname;
	String Wlanuserip;
	String Actiontype;
	String Wlanacssid;
	String Languagetype;
	String Logonsessid;
	
	/**
	 * Creates the shared instance on the first call and returns it on later calls; mDataMgr is
	 * public and can also be assigned directly.
	 */
	public static ProxyFormInfo getInstance(){
		if( mDataMgr == null ){
			mDataMgr = new ProxyFormInfo();		
		}
		return mDataMgr;
	}
	
	public ProxyFormInfo(){
	}
	
	public void Setaction(String action)
	{
		this.Action = action;
	}
	public String GetAction()
	{
		return Action;
	}
	
	public void SetWlanacname(String wlanacname)
	{
		this.Wlanacname = wlanacname;
	}
	public String GetWlanacname()
	{
		return this.Wlanacname;
	}
	
	public void SetWlanuserip(String wlanuserip)
	{
		this.Wlanuserip = wlanuserip;
	}
	public String GetWlanuserip()
	{
		return this.Wlanuserip;
	}
	
	public void SetActiontype(String actiontype)
	{
		this.Actiontype = actiontype;
	}
	public String GetActiontype()
	{
		return this.Actiontype;
	}
	
	
	public void SetWlanacssid(String wlanacssid)
	{
		this.Wlanacssid = wlanacssid;
	}
	public String GetWlanacssid()
	{
		return this.Wlanacssid;
	}
	
	public void SetLanguagetype(String languagetype)
	{
		this.Languagetype = languagetype;
	}
	public String GetLanguagetype()
	{
		return this.Languagetype;
	}
	
	public void SetLogonsessid(String logonsessid)
	{
		this.Logonsessid = logonsessid;
	}
	public String GetLogonsessid()
	{
		return this.Logonsessid;
	}
	
	
}

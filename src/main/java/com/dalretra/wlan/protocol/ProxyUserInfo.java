/*
 * Holds the user name and password returned by the account service in one lazily created shared
 * instance, which the protocol class reads when it builds connect and disconnect URLs.
 */
package com.dalretra.wlan.protocol;

public class ProxyUserInfo {
	public static ProxyUserInfo mDataMgr = null;
	String UserName;
	String PassWord;
	
	public static ProxyUserInfo getInstance(){
		if( mDataMgr == null ){
			mDataMgr = new ProxyUserInfo();		
		}
		return mDataMgr;
	}
	
	public ProxyUserInfo(){
	}
	
	public void SetUserName(String username)
	{
		this.UserName = username;
	}
	public String GetUserName()
	{
		return this.UserName;
	}
	
	public void SetPassWord(String password)
	{
		this.PassWord = password;
	}
	public String GetPassWord()
	{
		return this.PassWord;
	}
	
	
}

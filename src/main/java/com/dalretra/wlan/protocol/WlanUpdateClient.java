/*
 * Holds the fields of the latest client upgrade reply as strings in one shared instance:
 * ParseUpdateClient fills them through the setters, and readers use the getters. A value stays
 * until a later reply sets it again, so a field missing from a newer reply keeps its older value.
 */
package com.dalretra.wlan.protocol;

public class WlanUpdateClient {
	String Version;
	String PostVersion;
	String ClientType;
	String Description;
	String DownloadUrl;
	String PublishDate;
	String Status;
	
	/**
	 * Created on the first getInstance call and returned on every later call; the field is public,
	 * so other code can also assign it directly.
	 */
	public static WlanUpdateClient mDataMgr = null;
	public static WlanUpdateClient getInstance(){
		if( null == mDataMgr ){
			return mDataMgr = new WlanUpdateClient();
		}
		return mDataMgr;
	}
	
	public void SetVersion(String version)
	{
		Version = version;
	}
	
	public String GetVersion()
	{
		return Version;
	}
	
	public void SetPostVersion(String version)
	{
		PostVersion = version;
	}
	
	public String GetPostVersion()
	{
		return PostVersion;
	}
	
	public void SetClientType(String clienttype)
	{
		ClientType = clienttype;
	}
	
	public String GetClientType()
	{
		return ClientType;
	}
	
	public void SetDescription(String description)
	{
		Description = description;
	}
	
	public String GetDescription()
	{
		return Description;
	}
	
	public void SetDownloadUrl(String downloadurl)
	{
		DownloadUrl = downloadurl;
	}
	
	public String GetDownloadUrl()
	{
		return DownloadUrl;
	}

	public void SetPublishDate(String publishdate)
	{
		PublishDate = publishdate;
	}
	
	public String GetPublishDate()
	{
		return PublishDate;
	}
	
	public void SetStatus(String status)
	{
		Status = status;
	}
	
	public String GetStatus()
	{
		return Status;
	}
}

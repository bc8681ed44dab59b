/*
 * Holds update-check settings read once from string resources and shares them process-wide through
 * a lazily created single instance, alongside constants such as response keys, status codes,
 * directory and preference names and a retry count. getInstance must first be called with a
 * non-null Context before the getters can be reached. Later calls return that same object whatever
 * context they pass.
 */
package com.dalretra.wlan.update;

import android.content.Context;

import com.dalretra.wlan.R;

public class UpdateInfo
{
	// 升级平台定义的参数
	public static final int[] RESPONSE_STATUS = new int[]
	{ 0, 1, 2, 3, 4 };
	
	public static final String[] RESPONSE_KEY = new String[]
	{ "retcode", "version", "postversion", "clienttype", "clientname",
			"description", "downloadurl", "publishdate", "status", "upgradeurl",
			"filename", "mimename" };

	public static final String UP_CLIENTTYPE = "WLAN";

	public static final String SPLIT_SYMBOL = "_";

	public static final String PACKEG_DIR = "com.dalretra.wlan";
	
	public static final String WAP_UPDATE_DIR = "update";
	
	public static final String SP_FILE_NAME = "FreeWlan";

	public static final String WAP_PLAYER_DIR = "FreeWlan";
	
	public static final String WAP_UPDATEPHONE_DIR = "files";

	public static final String UPDATE_TIME = "UpdateTime";

	public static final String SEPARATOR_STR = "/";
	
	public static final String FORCE_UPDATE = "ForceUpdate";

	/**
	 * 网络连接尝试次数
	 */
	public static final int NETWORK_CONN_RECURSION = 3;

	/**
	 * The single shared instance, created on the first getInstance call with a non-null Context
	 * and never replaced afterwards.
	 */
	private static UpdateInfo iSysInfo = null;

	private String upSysCode = null;

	private String upResolutionCode = null;
	
	private String upCode = null;

	private String upCityCode = null;

	private String upChannelCode = null;

	private String upIp = null;

	private String upPort = null;

	private String upPostfix = null;

	private String upVersion = null;
	
	/**
	 * The constructor reassigns this field from a resource, so this initializer alone does not
	 * guarantee the default.
	 */
	private String upMinute = "1440";

	private UpdateInfo(Context context)
	{
		upVersion = context.getString(R.string.up_version);
		upIp = context.getString(R.string.up_ip);
		upPort = context.getString(R.string.up_port);
		upSysCode = context.getString(R.string.up_sys_code);
		upCode = context.getString(R.string.up_code);
		upCityCode = context.getString(R.string.up_city_code);
		upChannelCode = context.getString(R.string.up_channel_code);
		upResolutionCode = context.getString(R.string.up_resolution_code);
		upMinute = context.getString(R.string.up_minute);
		upPostfix = context.getString(R.string.up_postfix);
		// A null or empty up_minute resource falls back to "1440", so getUpMinute never returns an
		// empty string.
		if(upMinute == null || "".equals(upMinute)){
			upMinute = "1440";
		}
	}

	public static UpdateInfo getInstance(Context context)
	{
		// Before creation a null context makes this return null; after creation the argument is
		// ignored, so the values come from whichever context was passed first.
		if (iSysInfo == null && context != null)
		{
			iSysInfo = new UpdateInfo(context);
		}

		return iSysInfo;
	}

	public String getUpResolutionCode() {
		return upResolutionCode;
	}

	public String getUpSysCode() {
		return upSysCode;
	}

	public String getUpCode() {
		return upCode;
	}

	public String getUpCityCode() {
		return upCityCode;
	}

	public String getUpChannelCode() {
		return upChannelCode;
	}

	public String getUpIp() {
		return upIp;
	}

	public String getUpPort() {
		return upPort;
	}

	public String getUpVersion() {
		return upVersion;
	}

	public String getUpMinute() {
		return upMinute;
	}

	public String getUpPostfix() {
		return upPostfix;
	}
	

}

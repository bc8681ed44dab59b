/*
 * Holds app-wide settings and server endpoints as mutable static fields, plus a host-to-address
 * table filled when the class loads. getIpVsHost looks up a trimmed host name in that table. It
 * returns the mapped address, or the trimmed name itself when there is no entry.
 */
package com.dalretra.wlan.utils;

import java.util.Hashtable;

public class MyResource {

	/**
	 * Mutable record with no behaviour of its own. Instances are held in iInterFace, which starts
	 * out null.
	 */
	public static class interFace {
		public int type = -1;
		public String value = null;
		public int times = 0;
		public int interval = 0;
	}

	public static String EPG = "epg.service.example";
	public static String WBSC = "wbsc.service.example";

	public static String EPG_ADDRESS = "203.0.113.23";
	public static String WBSC_ADDRESS = "203.0.113.22";
	public static final String IW_WBSC_MOBILE_HOST = "iwjwbsc.service.example";
	public static final String IW_UPDATE_MOBILE_HOST = "iwjupdate.service.example";
	public static final String IW_EPG_MOBILE_HOST = "iwjepg.service.example";

	public static String IW_EPG_ADDRESS = "203.0.113.72";
	public static String IW_WBSC_ADDRESS = "203.0.113.73";
	public static String IW_UPDATE_ADDRESS = "203.0.113.71";
	/**
	 * Concatenating the int 1 makes the query end in get_mode=1.
	 */
	public static String GET_MOBILE_PATH = "spi/getmobile.do?get_mode=" + 1;
	public static String PLAYER_VERSION = "dalretra_ax_3.1.1_b1";
	public static String PRODUCT = "spjk";
	public static String SERVICE = "gmcc";
	public static String PLATFORM = "android2.1";
	public static String MANUFACTURER = "samsung";
	public static String MODEL = "i9000";
	public static String REALMODEL = "i9000";
	public static String VERSION = "V02.05";
	public static byte updatetype = 0;
	public static String updateUrl = "";
	public static String updateRealUrl = "";
	public static int autoorder = 0;

	public static final String WBSC_MOBILE_HOST = "wbsc.service.example";

	public static final String Wont_LOGIN_PATH = "spi/login.do";
	public static final String GET_CALL_MOBILE_PATH = "spi/getcallmobileinfo.do";

	public static String uid;

	public static int retcode = -1;
	public static boolean isSuccess = true;
	public static boolean isFirstTimeShowUserTip_Portrait = true;
	public static boolean isFirstTimeShowUserTip_Landscape = true;

	public static String condition = "";
	public static boolean isAutoLogin = false;
	public static boolean isBreak = false;

	/**
	 * Hashtable methods are synchronized, and the table rejects null keys and values.
	 */
	public static Hashtable<String, String> hostVsIp = new Hashtable<String, String>();

	public static interFace[] iInterFace = null;

	public static String IMSI = null;
	public static boolean isUserConfig = false;

	static {
		// Only the three mobile host names are mapped here, so any other host passes through
		// getIpVsHost unchanged.
		hostVsIp.put(IW_WBSC_MOBILE_HOST, IW_WBSC_ADDRESS);
		hostVsIp.put(IW_UPDATE_MOBILE_HOST, IW_UPDATE_ADDRESS);
		hostVsIp.put(IW_EPG_MOBILE_HOST, IW_EPG_ADDRESS);
	}

	public static String getIpVsHost(String host) {
		// host must not be null. Trimming runs before the lookup, so " name " matches the entry
		// for "name".
		String ip = host.trim();
		if (hostVsIp.containsKey(ip)) {
			ip = hostVsIp.get(ip);
		}
		return ip;
	}

	public static final int GETCODE_CMWAP = 0;
	public static final int GETCODE_CMNET = 1;


	public static final String WLAN_SERVICE_URL="http://203.0.113.75:2081/wlan/spi/service.do";	
}

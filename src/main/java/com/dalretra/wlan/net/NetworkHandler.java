/*
 * Detects and brings up a data connection, either through connected WiFi or through a mobile APN
 * chosen by a type string or by a numeric netType. Constructors capture the activity's content
 * resolver, connectivity and telephony services. go() inspects the current state and sets the
 * shared static wapFlag/cmwapFlag. netConnect() registers a data-state receiver and then branches:
 * on OMS devices a ConnectThread polls through reflected NetworkInfo methods, otherwise
 * connectForAndroid picks or inserts an APN row, makes it preferred and starts the mobile feature.
 * isConnected and connName are written by the caller's thread, that polling thread and the
 * receiver, and close() unregisters the receiver.
 */
package com.dalretra.wlan.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalretra.wlan.utils.Debugger;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkHandler extends Thread {

	public static final String TAG = "NetworkHandler";

	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_TABLE_URI = Uri
			.parse("content://telephony/carriers");

	/**
	 * Static, so shared by every instance; written by go(), netConnect(), getCurrentApnInUse() and
	 * ConnectThread.
	 */
	public static boolean wapFlag = false;
	public static boolean cmwapFlag = false;
	/**
	 * When non-null, connectForOMS() uses it in place of the preferred APN read from the provider.
	 */
	public static String defaultApn = null;

	/**
	 * Interface name of the matched connection on the OMS path; getNetworkInfo() and
	 * getSucceedConnection() reset it to null first.
	 */
	public String connName = null;

	/**
	 * Filled from the preferred APN row by getCurrentApnInUse().
	 */
	public String proxyHost = null;
	public int proxyPort = 80;

	public boolean isOMS = false;
	public boolean isConnected = false;
	
	/**
	 * Stays null with the netType constructor, in which case getApType() falls back to netType.
	 */
	private String apnType = null;

	/**
	 * go() treats 1 as wap, and getApType() treats 0 as internet and any other value as wap.
	 */
	private int netType = 0;

	private ConnectivityBroadcastReceiver mReceiver = null;

	ContentResolver resolver =  null;

	ConnectivityManager connectivity = null;

	TelephonyManager telephonyManager = null;

	Activity activityInstance = null;

	/**
	 * Holds the result of getNetworkInfo() taken in connectForAndroid().
	 */
	public boolean sleepFlag = false;

	ConnectThread ct = null;

	/**
	 * apnType must be non-null because equals is called on it; the value "default" is resolved at
	 * once through getDefaultApnType().
	 */
	public NetworkHandler(Activity instance, String apnType) {
		activityInstance = instance;
		this.apnType = apnType;

		isOMS = isOMS();

		resolver = activityInstance.getContentResolver();
		connectivity = (ConnectivityManager) activityInstance
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) activityInstance
				.getSystemService(Activity.TELEPHONY_SERVICE);
		
    	Debugger.printLog("NetworkHandler apnType:"+apnType);
		if (apnType.equals("default")) {
			getDefaultApnType();
		}
	}

	/**
	 * apnType stays null here, so setApnType() is needed before netConnect() or getNetworkInfo(),
	 * which call methods on it.
	 */
	public NetworkHandler(Activity instance, int netType) {
		activityInstance = instance;
		this.netType = netType;

		isOMS = isOMS();

		resolver = activityInstance.getContentResolver();
		connectivity = (ConnectivityManager) activityInstance
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) activityInstance
				.getSystemService(Activity.TELEPHONY_SERVICE);
	}

	public String getApnType() {
		return apnType;
	}

	public void setApnType(String mApnType) {
		apnType = mApnType;
	}

	/**
	 * wapFlag starts from netType, then connected WiFi forces it false. Otherwise the OMS path
	 * binds sockets to the first connected interface whose ap type matches getApType(), while the
	 * other path derives wapFlag from the APN proxy, the system proxy and the SIM operator code.
	 */
	public void go() {
		Debugger.printLog("temp: go() called! netType = " + netType);
		if (netType == 1)
			wapFlag = true;
		else
			wapFlag = false;
		
    	NetworkInfo.State wifi = connectivity.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
			wapFlag = false;
			isConnected = true;
		} else {
			Debugger.printLog("isOMS:"+isOMS);
			if (isOMS()) {
				NetworkInfo[] netInfos = connectivity.getAllNetworkInfo();
				try {
					Class<?> networkInfo = Class.forName("android.net.NetworkInfo");
					Method getApType = networkInfo.getMethod("getApType");
					Method getInterfaceName = networkInfo.getMethod("getInterfaceName");
					// Returns on the first match; if nothing matches or reflection throws,
					// isConnected keeps its earlier value.
					for (NetworkInfo netInfo : netInfos) {
						String ApType = (String)getApType.invoke(netInfo);
						String interfaceName = (String)getInterfaceName.invoke(netInfo);
						printNetworkInfo(netInfo);
						Debugger.printLog("--0--> connect getInterfaceName = "+getInterfaceName.invoke(netInfo));
						if(ApType.equals(getApType())
								&& netInfo.isConnected()) {
							connName = interfaceName;
							Debugger.printLog("connName:"+connName);
							Class<?> socket = Class.forName("java.net.Socket");
							Method setInterface = socket.getMethod("setInterface", String.class);
							if (setInterface != null) {
								setInterface.invoke(null, connName);
							}
							isConnected = true;
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
		        getCurrentApnInUse();
		        
				// Overwrites any wapFlag that getCurrentApnInUse() just set from the APN row.
				if (hasProxy())
					wapFlag = true;
				else
					wapFlag = false;
				
		        // Example: SIM operator "46002" splits into mcc "460" and mnc "02", which sets
		        // cmwapFlag only when wapFlag is already true; mnc "01" or "06" clears wapFlag
		        // instead. cmwapFlag is never reset here.
		        String simOperator = telephonyManager.getSimOperator();
		        if (simOperator != null && simOperator.length() >= 5) {
		            String mcc = simOperator.substring(0, 3);
		            String mnc = simOperator.substring(3);
		            if (mcc.equals("460")) {
		                if (mnc.equals("00") || mnc.equals("02")||mnc.equals("07")) {
		                  if(wapFlag)cmwapFlag = true;//中国移动并且为wap网络
		                }
		                else if (mnc.equals("01") || mnc.equals("06")) {
		                    wapFlag = false;
		                }
		            }
		        }
		   

				// On this path isConnected is set without checking any interface state.
				isConnected = true;
			}
		}
	}

    /**
     * Connected WiFi gives "WIFI". Otherwise a "default" type is mapped from the network operator
     * code, for example "46001" gives mnc "01" and so "3gnet". Unknown or short codes leave
     * "default".
     */
    public String getDefaultApnType() {
    	NetworkInfo.State wifi = connectivity.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
		if (wifi == NetworkInfo.State.CONNECTED) {
	    	apnType = "WIFI";
	    } else if (apnType.equals("default")) {   	
			String mSimOperator = telephonyManager.getNetworkOperator();
	        if (mSimOperator != null && mSimOperator.length() >= 5) {
	            String mcc = mSimOperator.substring(0, 3);
	            String mnc = mSimOperator.substring(3);
	            if(mcc.equals("460")) {
	                if (mnc.equals("00") || mnc.equals("02")||mnc.equals("07")) {//中国移动
	                    apnType = "cmnet";
	                }
	                else if (mnc.equals("01") || mnc.equals("06")) {//中国联通
	                	apnType = "3gnet";
	                	
	                }
	                else if (mnc.equals("03") || mnc.equals("05")) {//中国电信
	                	apnType = "ctnet";
	                	
	                }
	            }
	        }
	    }
		Debugger.printLog("getDefaultApnType:"+apnType);
	    return apnType;
    }
	/**
	 * Check Wifi or mobile networt interface connect state
	 * 
	 * @return if have connect state,return true
	 */
	public boolean checkNetworkInfo() {
		NetworkInfo.State mobile = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState();

		NetworkInfo.State wifi = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();

		return (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED);
	}

	/**
	 * Only a null host counts as no proxy; the port is logged but not checked.
	 */
	public static boolean hasProxy() {
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		Debugger.printLog("has proxyHost:"+proxyHost);
		Debugger.printLog("has proxyport:"+proxyPort);
		if (proxyHost == null)
			return false;
		return true;
	}

	/**
	 * Reads only the first preferred-APN row and returns its apn, or null when there is none. As a
	 * side effect it stores proxyHost/proxyPort and sets wapFlag true when the proxy is non-empty
	 * and the port is above 0, but never clears it.
	 */
	public String getCurrentApnInUse() {
		String apn = null;
		Debugger.printLog("getCurrentApnInUse() called!");
		Cursor cursor = resolver.query(PREFERRED_APN_URI, new String[] { "_id",
				"apn", "type", "proxy", "port" }, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			long id = cursor.getLong(0);
			apn = cursor.getString(1);
			String type = cursor.getString(2);
			proxyHost = cursor.getString(3);
			proxyPort = cursor.getInt(4);
			Debugger.printLog("Current Apn: " + "_id=" + id + " apn=" + apn
					+ " type=" + type + " proxyHost=" + proxyHost + " proxyPort=" + proxyPort);
			if (proxyHost != null && !proxyHost.equals("") && proxyPort > 0)
				wapFlag = true;
			break;
		}
		cursor.close();
		return apn;
	}

	/**
	 * Scans every APN row and returns the _id of the first row whose apn matches targetApn
	 * ignoring case and whose mcc/mnc equal the SIM's, or -1. Null columns become the text "null"
	 * so the string comparisons below still run.
	 */
	public int searchApn(String targetApn) {
		int _id = -1;
		Cursor cursor = resolver.query(APN_TABLE_URI, new String[] { "_id",
				"apn", "type", "name", "proxy", "port", "mcc", "mnc" }, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			_id = cursor.getInt(0);
			String apn = cursor.getString(1);
			if (apn == null)
				apn = "null";
			String type = cursor.getString(2);
			if (type == null)
				type = "null";
			String name = cursor.getString(3);
			if (name == null)
				name = "null";
			String proxy = cursor.getString(4);
			if (proxy == null)
				proxy = "null";
			String port = cursor.getString(5);
			if (port == null)
				port = "null";
			String mcc = cursor.getString(6);
			if (mcc == null)
				mcc = "null";
			String mnc = cursor.getString(7);
			if (mnc == null)
				mnc = "null";
			
				// Fallbacks used when the SIM operator has fewer than 5 characters.
				String phonemcc ="460";
				String phonemnc ="00";
				String simOperator = telephonyManager.getSimOperator();
		        if (simOperator != null && simOperator.length() > 4) {
		            phonemcc = simOperator.substring(0, 3);
		            phonemnc = simOperator.substring(3);
		        }
		        
	    	Log.i("searchApn---->", "id:" + _id + ",name:" + name + ",apn:" + apn + ",type:" + type + ",mcc:" + mcc + ",mnc:"+ mnc);
			// The cursor advances before the match test so that the continue below moves on to the
			// next row.
			cursor.moveToNext();
			if (apn.equalsIgnoreCase(targetApn) && mcc.equals(phonemcc) && mnc.equals(phonemnc)) {
				// A cmwap row is accepted only with the fixed proxy, port "80" and a type
				// containing "default".
				if (apn.equalsIgnoreCase("cmwap")
						&& (!proxy.equals("10.0.0.172") || !port.equals("80") || type.indexOf("default")==-1)) {
					Debugger.printLog("type:" + type + ", indexOf:"
							+ "default".indexOf(type));
					continue;
				}
				Log.i("searchApn as targetApn:", "id:" + _id + ",name:" + name + ",apn:" + apn + ",type:" + type);
				cursor.close();
				return _id;
			}
		}
		cursor.close();
		return -1;
	}
	
	/**
	 * Builds a new APN row flagged current. cmwap gets the fixed proxy, port 80 and type
	 * "default,wap", and anything else gets "default,internet". numeric joins mcc and mnc, giving
	 * "46000" with the fallbacks. Returns the new row's _id, or -1 when the insert yields no Uri
	 * or throws SQLException.
	 */
	public int InsertAPN(String name, String apn_addr) {
		int id = -1;
		Debugger.printLog("InsertAPN() called!");
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("apn", apn_addr);
		values.put("current", 1);
		if (apn_addr.equals("cmwap")) {
			values.put("proxy", "10.0.0.172");
			values.put("port", "80");
			values.put("type", "default,wap");
		} else {
			values.put("type", "default,internet");
		}
        String mcc="460";
        String mnc="00";
        String simOperator = telephonyManager.getSimOperator();
        if (simOperator != null && simOperator.length() > 4) {
            mcc = simOperator.substring(0, 3);
            mnc = simOperator.substring(3);
        }
		values.put("numeric", mcc+mnc);
		values.put("mcc", mcc);
		values.put("mnc", mnc);
		Cursor c = null;
		try {
			Uri newRow = resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				int idindex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getShort(idindex);
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}
		if (c != null)
			c.close();
		return id;
	}

	/**
	 * res turns true only after the row has been read back through the query below.
	 */
	public boolean setDefaultAPN(final int id) {
		Debugger.printLog("SetDefaultAPN:"+id);
		boolean res = false;
		Cursor c = null;
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			// The preferred APN is set by writing apn_id, then read back by _id; a missing row or
			// any exception leaves the result false.
			resolver.update(PREFERRED_APN_URI, values, null, null);
			c = resolver.query(PREFERRED_APN_URI,
					new String[] { "name", "apn", "type" }, "_id=" + id, null,
					null);
			c.moveToFirst();
			String currentName = c.getString(0);
			String currentApn = c.getString(1);
			String currentType = c.getString(2);
			Debugger.printLog("Name:" + currentName + " Apn:" + currentApn + " Type:" + currentType);
			res = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		if (c != null)
			c.close();
		return res;
	}

	/**
	 * Passes type straight to startUsingNetworkFeature on the mobile network and returns its
	 * result code; callers pass "*" or the value of getApType().
	 */
	public int startNetwork(String type) {
		int ret = -1;
		ret = connectivity.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, type);
		Log.i("net", "-------------------> connect state = " + ret);
		return ret;
	}

	public int stopNetwork(String type) {
		int ret = -1;
		ret = connectivity.stopUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, type);
		Log.i("net", "-------------------> connect state = " + ret);
		return ret;
	}

	/**
	 * Check Network interface connect state; a connected WiFi interface
	 * counts unless the APN type is cmwap
	 * 
	 * @return true if a matching connected network was found
	 */
	public boolean getNetworkInfo() {
		boolean connected = false;
		NetworkInfo[] netInfos = connectivity.getAllNetworkInfo();
		connName = null;
		for (NetworkInfo netInfo : netInfos) {
			String extraInfoStr = netInfo.getExtraInfo();
			printNetworkInfo(netInfo);
			Debugger.printLog("apnType:"+apnType);
			// Connected WiFi is accepted outright unless apnType is cmwap; any other entry must be
			// connected and carry extra info equal to apnType. Example: apnType "cmnet" with WiFi
			// connected gives true. isConnected is only ever set true here.
			if (apnType.equalsIgnoreCase("cmwap") || !netInfo.getTypeName().equalsIgnoreCase("WIFI") || !netInfo.isConnected()) {
				if (extraInfoStr != null && extraInfoStr.equalsIgnoreCase(apnType) && netInfo.isConnected()) {
					isConnected = true;
					connected = isConnected;
					break;
				}
			} else {
				isConnected = true;
				connected = isConnected;
				break;
			}
		}	
		return connected;
	}

	/**
	 * Check Network interface connect state,if both have connect state,first
	 * return WiFi interface
	 * 
	 * @return if connect state,return connect network name
	 */
	public String getSucceedConnection() {
		// Returns the first connected entry in the array order of getAllNetworkInfo(): "WIFI" for
		// WiFi, otherwise its extra info. On the OMS path reflection errors are swallowed and the
		// result is null.
		NetworkInfo[] netInfos = connectivity.getAllNetworkInfo();
		connName = null;
		if (!isOMS) {
			for (NetworkInfo netInfo : netInfos) {
				String extraInfo = netInfo.getExtraInfo();
				printNetworkInfo(netInfo);

				if (netInfo.getTypeName().equalsIgnoreCase("WIFI")
						&& netInfo.isConnected())
					return "WIFI";
				else if (extraInfo != null && netInfo.isConnected())
					return extraInfo;
			}
		} else
		{
			try {
				Class<?> networkInfo = Class.forName("android.net.NetworkInfo");
				Method getApType = networkInfo.getMethod("getApType");
				Method getInterfaceName = networkInfo.getMethod("getInterfaceName");
				for (NetworkInfo netInfo : netInfos) {
					String ApType = (String)getApType.invoke(netInfo);
					printNetworkInfo(netInfo);
					Debugger.printLog("--0--> connect getApType = "+ApType);
					Debugger.printLog("--0--> connect getInterfaceName = "+getInterfaceName.invoke(netInfo));
					if (netInfo.getTypeName().equalsIgnoreCase("WIFI")
							&& netInfo.isConnected()) {
						return "WIFI";
					}
					else if (ApType.equals(getApType())
							&& netInfo.isConnected()) {
						connName = (String)getInterfaceName.invoke(netInfo);
						return netInfo.getExtraInfo();
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Resets isConnected, registers the receiver only once, and then starts the platform-specific
	 * connect. wapFlag is set from apnType afterwards, and ConnectThread may overwrite it later.
	 */
	public void netConnect() {
		isConnected = false;

		/* 注册广播状态接收器 */
		Debugger.printLog("isOMS:"+isOMS);
		if (mReceiver == null) {
			mReceiver = new ConnectivityBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.ANY_DATA_STATE");
			try {
				activityInstance.registerReceiver(mReceiver, filter);
			} catch (Exception e) {
				Debugger.printErrorLog("registerReceiver error:"+e.toString());
			}
		}

		if (isOMS)
			connectForOMS();
		else
			connectForAndroid();
		if(apnType.equalsIgnoreCase("cmwap"))
			wapFlag = true;
		else
			wapFlag = false;
	}

	/**
	 * apnType precedence is defaultApn, then the current preferred APN, then the existing value.
	 * The polling thread runs asynchronously, so this returns before any connection exists.
	 */
	private void connectForOMS() {
		String currentApn = getCurrentApnInUse();
		if(currentApn!=null)
		{
			Debugger.printLog("currentApn:"+currentApn);
			apnType = currentApn;
		}
		if (defaultApn != null)
			apnType = defaultApn;

		ct = new ConnectThread();
		ct.start();
	}

	/**
	 * Also re-entered from the receiver when a different APN connects. A new APN is inserted only
	 * when the current APN differs from apnType and searchApn() finds no row; any found or
	 * inserted id is then made preferred before the mobile feature is started with "*".
	 */
	private void connectForAndroid() {
		sleepFlag = getNetworkInfo();
		Debugger.printLog("isConnected:"+isConnected);
		if (!isConnected) {
			String currentApn = getCurrentApnInUse();
			int _id = searchApn(apnType);
			if ((currentApn == null || !currentApn.equalsIgnoreCase(apnType)) && _id == -1) {
				if (apnType.equalsIgnoreCase("cmwap"))
					_id = InsertAPN("CMWAP", apnType);
				else
					_id = InsertAPN("CMNET", apnType);
			}
			if (_id != -1)
				setDefaultAPN(_id);
			startNetwork("*");
		}
	}

	/**
	 * Maps apnType to "wap" or "internet". equalsIgnoreCase catches "CMWAP", but indexOf is
	 * case-sensitive, so "uniwap" gives "wap" while "UNIWAP" gives "internet". A null apnType
	 * falls back to netType.
	 */
	private String getApType() {
		String result = null;
		if (apnType != null) {
			if (apnType.equalsIgnoreCase("cmwap") || apnType.indexOf("wap") != -1)
				result = "wap";
			else
				result = "internet";
		} else {
			if (netType == 0)
				result = "internet";
			else
				result = "wap";
		}
		return result;
	}

	/**
	 * Polls up to Max (50) times, one second apart, requesting the feature and then searching for
	 * a connected entry with the matching ap type. A match binds the socket interface, sets
	 * isConnected and sets wapFlag from the matched type. Reflection errors are swallowed and
	 * count as a failed attempt, and the loop also ends once isConnected is set elsewhere.
	 */
	private class ConnectThread extends Thread {
		int count = 0;

		int Max = 50;

		public void run() {
			while (!isConnected) {
				if (count < Max) {
					startNetwork(getApType());
					NetworkInfo[] netInfos = connectivity.getAllNetworkInfo();
					try {
						Class<?> networkInfo = Class.forName("android.net.NetworkInfo");
						Method getApType = networkInfo.getMethod("getApType");
						Method getInterfaceName = networkInfo.getMethod("getInterfaceName");
						for (NetworkInfo netInfo : netInfos) {
							String ApType = (String)getApType.invoke(netInfo);
							String interfaceName = (String)getInterfaceName.invoke(netInfo);
							if(ApType.equals(getApType())
									&& netInfo.isConnected()) {
								connName = interfaceName;
								Class<?> socket = Class.forName("java.net.Socket");
								Method setInterface = socket.getMethod("setInterface", String.class);
								Debugger.printLog("connName:"+connName);
								if (setInterface != null) {
									setInterface.invoke(null, connName);
								}
								isConnected = true;
								if(ApType.indexOf("wap")!=-1)
									wapFlag = true;
								else
									wapFlag = false;
								return;
							}
						}
					} catch (Exception e) {
					}
					count++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Debugger.printLog("------------------->Stop connect network!!");
					break;
				}
			}
		}
	}

	/**
	 * @category 数据网络连接状态接收器
	 * 
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {	
		/**
		 * Acts only on ANY_DATA_STATE broadcasts that carry both the state and apn extras, and not
		 * on OMS. A CONNECTED state for apnType marks connected, while one for another APN retries
		 * connectForAndroid().
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!action.equals("android.intent.action.ANY_DATA_STATE")) {
				Debugger.printLog("onReceived() called with " + "and " + intent);
				return;
			} else {
				String str = intent.getStringExtra("state");
				String apn = intent.getStringExtra("apn");
				Debugger.printLog("received state:" + str + " apn:" + apn);
				if (apn == null || str == null || isOMS)
					return;
				if (str.equalsIgnoreCase("CONNECTED")) {
					if (apn.equalsIgnoreCase(apnType)) {
						isConnected = true;
					} else {
						connectForAndroid();
					}
				}
			}
		}
	}
	
	/**
	 * True when Settings has a nested class whose name contains "Data_connection", or when
	 * oms.dcm.DataConnectivityConstants loads. Either check alone is enough, since the result ORs
	 * both flags.
	 */
	public static boolean isOMS() {
		boolean omsver10 = false;
		boolean omsver15 = false;
		try {
			Class<?> setting = Class.forName("android.provider.Settings");
			Class<?> dclass[] = setting.getClasses();
			if ((dclass != null)) {
				Class<?> singleC;
				for (int i = 0; i < dclass.length; i++) {
					singleC = dclass[i];
					if (singleC.getName().indexOf("Data_connection") != -1) {
						omsver10 = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class.forName("oms.dcm.DataConnectivityConstants");
			omsver15 = true;
			omsver10 = false;
		} catch (Exception e) {
		}

		return (omsver15 || omsver10);
	}

	/**
	 * 分析URL是否需要经过DNS服务
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isNeedDNS(final String url) {
		boolean flag = true;
		final String regularExpression = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
		// With no "://", indexOf gives -1, so parsing starts at index 2.
		int signStart = url.indexOf("://") + 3;
		String temp = url.substring(signStart);
		int signEnd = temp.indexOf("/");
		if (signEnd != -1) {
			temp = temp.substring(0, signEnd);
		}
		int signPort = temp.indexOf(":");
		if (signPort != -1) {
			temp = temp.substring(0, signPort);
		}
		setAddressName(temp);

		try {
			Pattern p = Pattern.compile(regularExpression);
			Matcher m = p.matcher(address);
			if (m.find()) {
				flag = false;
				Debugger.printLog("isNeedDNS: " + flag);
				return flag;
			}
		} catch (Exception e) {
			Debugger.printErrorLog(e.toString());
		}
		Debugger.printLog("isNeedDNS: " + flag);
		return flag;
	}

	/**
	 * Last host parsed by isNeedDNS(), shared by every instance.
	 */
	private static String address = null;

	private static void setAddressName(String name) {
		Debugger.printLog("address:" + name);
		address = name;
	}

	public static String getAddressName() {
		return address;
	}

	/**
	 * 根据名称查找IP
	 * 
	 * @param name
	 * @return
	 */
	public String getIPbyName(final String name, int frequency) {
		// Tries the lookup up to frequency times, sleeping 500 ms on the calling thread after each
		// UnknownHostException. Returns the name itself when every attempt fails or when frequency
		// is 0 or less.
		String str_ip = name;
		for (int i = 0; i < frequency; i++) {
			try {
				str_ip = InetAddress.getByName(name).getHostAddress();
				break;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				try {
					sleep(500);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				continue;
			}
		}
		Debugger.printLog("Address:" + name + " IP:" + str_ip);
		return str_ip;
	}

	/**
	 * Can be called more than once, because the receiver field is cleared after the first
	 * unregister.
	 */
	public void close() {
		// Unregister broadcast receiver
		if (mReceiver != null)
			try {
				activityInstance.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				Debugger.printErrorLog("unregisterReceiver error:"+e.toString());
			}
		mReceiver = null;
	}

	/**
	 * Debug dump of one NetworkInfo together with this handler's apnType.
	 */
	private void printNetworkInfo(NetworkInfo netInfo) {
		Debugger.printLog("*****************************************************************");
		Debugger.printLog("--0--> connect getTypeName  = "+netInfo.getTypeName());
		Debugger.printLog("--0--> connect getType  = "+netInfo.getType());
		Debugger.printLog("--0--> connect getSubtypeName  = "+netInfo.getSubtypeName());
		Debugger.printLog("--0--> connect getSubtype  = "+netInfo.getSubtype());
		Debugger.printLog("--0--> connect getExtraInfo  = "+netInfo.getExtraInfo());
		Debugger.printLog("--0--> connect isAvailable  = "+netInfo.isAvailable());
		Debugger.printLog("--0--> connect isConnected  = "+netInfo.isConnected());
		Debugger.printLog("--0--> connect isConnectedOrConnecting  = "	+ netInfo.isConnectedOrConnecting());
		Debugger.printLog("--0--> apnType(caller's apnType):"+ apnType);
	}
}

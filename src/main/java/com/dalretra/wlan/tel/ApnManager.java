package com.dalretra.wlan.tel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalretra.wlan.utils.Debugger;

import java.lang.reflect.Method;

/**
 * Manages the device's APN records through the telephony carriers content provider and reports the
 * state of the device's connections. activateCMWAP is the main path: it first checks the live
 * connections for one whose extra info is "cmwap", and only if none is found looks up a matching
 * APN row for the SIM's MCC/MNC, inserts one when the lookup fails, and writes the row's id as the
 * preferred APN. The constructor caches the content resolver and the connectivity and telephony
 * services, and every other instance method relies on them. getSucceedConnection picks a plain or
 * a reflection-based scan depending on the isOMS flag, which is computed once at construction.
 */
public class ApnManager {
	/** The ID of apn settings selected by the user */
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Table of all APN rows; searchApn reads from it and InsertAPN inserts into it.
	 */
	public static final Uri APN_TABLE_URI = Uri
			.parse("content://telephony/carriers");
	ContentResolver resolver = null;
	public String proxyHost = null;
	public int proxyPort = 80;
	/**
	 * Chooses which branch getSucceedConnection uses; it is set once in the constructor and never
	 * recomputed.
	 */
	public boolean isOMS = false;
	private ConnectivityBroadcastReceiver mReceiver = null;
	ConnectivityManager connectivity = null;
	TelephonyManager telephonyManager = null;
	Activity activityInstance = null;

	/**
	 * isOMS() only probes classes, so it does not depend on the activity; the services below must
	 * be fetched before any other method runs.
	 */
	public ApnManager(Activity instance) {
		this.activityInstance = instance;
		isOMS = isOMS();
		resolver = activityInstance.getContentResolver();
		connectivity = (ConnectivityManager) activityInstance
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) activityInstance
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns true at once if a cmwap connection is already up, without touching the APN table.
	 * Example: searchApn returns -1, InsertAPN returns 7 and setDefaultAPN(7) succeeds, so the
	 * result is true. A failed insert (-1) or a failed preferred-APN write gives false.
	 */
	public boolean activateCMWAP() {
		boolean returnVal = true;
		if (!isCMWAPActivated()) {
			int id = searchApn("cmwap");
			if (-1 == id) {
				id = InsertAPN("CMWAP", "cmwap");
			}

			if (-1 == id || !setDefaultAPN(id)) {
				returnVal = false;
			} 
		}
		return returnVal;
	}

	/**
	 * Only entries that are connected or connecting are checked, and their extra info is compared
	 * with "cmwap" ignoring case; the first match returns true at once.
	 */
	private boolean isCMWAPActivated() {
		Debugger.printLog("isCMWAPActivated() called!");
		boolean ret = false;
		NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
		for(NetworkInfo connection : networkInfo) {
			if (connection.isConnectedOrConnecting()) {
				String apn = connection.getExtraInfo();
				if(!TextUtils.isEmpty(apn) && apn.equalsIgnoreCase("cmwap")) {
					return true;
				}
				printNetworkInfo(connection);
			}
		}
		return ret;

	}

	/**
	 * Walks every APN row and returns the _id of the first row whose apn equals targetApn
	 * (ignoring case) and whose mcc and mnc equal the SIM's values. A "cmwap" target also needs a
	 * fixed proxy and port and a type containing "default". Returns -1 when no row qualifies.
	 */
	public int searchApn(String targetApn) {
		Cursor c = resolver.query(APN_TABLE_URI, new String[] { "_id", "apn",
				"type", "name", "proxy", "port", "mcc", "mnc" }, null, null,
				null);
		c.moveToFirst();
		int id = -1;
		while (!c.isAfterLast()) {
			int tmpId = c.getInt(0);
			String apn = c.getString(1);
			// Null columns become the text "null" so the equals and indexOf calls below cannot
			// throw on them.
			if (apn == null) {
				apn = "null";
			}
			String type = c.getString(2);
			if (type == null) {
				type = "null";
			}

			String name = c.getString(3);
			if (name == null) {
				name = "null";
			}

			String proxy = c.getString(4);
			if (proxy == null) {
				proxy = "null";
			}

			String port = c.getString(5);
			if (port == null) {
				port = "null";
			}
			String mcc = c.getString(6);
			if (mcc == null) {
				mcc = "null";
			}
			String mnc = c.getString(7);
			if (mnc == null) {
				mnc = "null";
			}

			// These fallback values are used unless the SIM operator string has at least 5
			// characters; such a string is split after its third character, e.g. "12345" gives mcc
			// "123" and mnc "45".
			String phonemcc = "460";
			String phonemnc = "00";
			String simOperator = telephonyManager.getSimOperator();
			if (simOperator != null && simOperator.length() > 4) {
				phonemcc = simOperator.substring(0, 3);
				phonemnc = simOperator.substring(3);
			}

			Debugger.printLog("searchApn: id:" + tmpId + ",name:" + name
					+ ",apn:" + apn + ",type:" + type + ",mcc:" + mcc
					+ ",mnc:" + mnc);
			// The cursor is advanced before the match test, so every path that does not break
			// still moves on to the next row.
			c.moveToNext();

			if (apn.equalsIgnoreCase(targetApn) && mcc.equals(phonemcc)
					&& mnc.equals(phonemnc)) {
				// A cmwap row that fails the proxy, port or type check is only logged, and the
				// scan goes on to later rows.
				if (apn.equalsIgnoreCase("cmwap")) {
					if (proxy.equals("10.0.0.172") && port.equals("80")
							&& type.indexOf("default") != -1) {
						id = tmpId;
						Debugger.printLog("searchApn() get targetApn id:" + id
								+ ",name:" + name + ",apn:" + apn + ",type:"
								+ type);
						break;
					} else {
						Debugger.printLog("type:" + type + ", indexOf:"
								+ "default".indexOf(type));
					}
				} else {
					id = tmpId;
					Debugger.printLog("searchApn() get targetApn id:" + id
							+ ",name:" + name + ",apn:" + apn + ",type:" + type);
					break;
				}
			}
		}
		c.close();
		return id;
	}

	/**
	 * Builds the row's values: cmwap rows get a proxy, a port and type "default,wap", and any
	 * other APN gets "default,internet". Returns the new row's _id, read back by querying the Uri
	 * that insert returns, or -1 when insert returns null or throws SQLException.
	 */
	public int InsertAPN(String name, String apn_addr) {
		Debugger.printLog("InsertAPN() called!");
		int id = -1;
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

		Cursor c = null;
		String mcc = "460";
		String mnc = "00";
		String simOperator = telephonyManager.getSimOperator();
		if (simOperator != null && simOperator.length() > 4) {
			mcc = simOperator.substring(0, 3);
			mnc = simOperator.substring(3);
		}
		// numeric joins the two codes, e.g. mcc "123" and mnc "45" give "12345".
		values.put("numeric", mcc + mnc);
		values.put("mcc", mcc);
		values.put("mnc", mnc);
		try {
			Uri newRow = resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				int idindex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getShort(idindex);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Closed here, after the try, so the cursor is released on both the success and the
		// SQLException paths.
		if (c != null)
			c.close();
		return id;
	}

	/**
	 * Writes apn_id to the preferred-APN URI, then reads name, apn and type back for that _id.
	 * Returns true only if the update, the query and the reads all finish without an exception; an
	 * empty result makes getString throw, so it returns false.
	 */
	public boolean setDefaultAPN(int id) {
		Debugger.printLog("setDefaultAPN():" + id);
		boolean res = false;
		Cursor c = null;
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
			// open it to check whether is work
			c = resolver.query(PREFERRED_APN_URI, new String[] { "name",
					"apn", "type" }, "_id=" + id, null, null);
			c.moveToFirst();
			String currentName = c.getString(0);
			String currentApn = c.getString(1);
			String currentType = c.getString(2);
			Debugger.printLog("Name:" + currentName + " Apn:" + currentApn
					+ " Type:" + currentType);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		return res;
	}

	public int startNetwork(String featureName) {
		return 0;
	}

	public int stopNetwork(String featureName) {
		return 0;
	}


	/**
	 * Cleared at the start of each scan; only the OMS branch of getSucceedConnection fills it,
	 * with the interface name of a connected cmwap entry.
	 */
	private String connName = null;

	/**
	 * On non-OMS devices it returns the extra info of the first connected entry that has one. On
	 * OMS devices, entries are checked in array order: a connected WIFI entry returns "WIFI", and
	 * a connected entry whose AP type is "cmwap" returns its extra info. Returns null when nothing
	 * matches or when any reflective call throws.
	 */
	public String getSucceedConnection() {
		NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
		connName = null;
		if (!isOMS)
		{
			for(NetworkInfo connection : networkInfo) {
				String type = connection.getExtraInfo();
				printNetworkInfo(connection);
				if (type != null && connection.isConnected()) {
					return type;
				}
			}
		}
		else
		{
			try
			{
				// getApType and getInterfaceName are found by reflection, so the class compiles
				// without them; if they are absent, getMethod throws and the catch below makes the
				// method return null.
				Class<?> networkInfoClass = Class.forName("android.net.NetworkInfo");

				Method getApType = networkInfoClass.getMethod("getApType");
				Method getInterfaceName = networkInfoClass.getMethod("getInterfaceName");

				for(NetworkInfo connection : networkInfo)
				{
					String getAPT = (String) getApType.invoke(connection);
					printNetworkInfo(connection);
					Debugger.printLog( "--0--> connect getApType = " + getAPT);
					Debugger.printLog( "--0--> connect getInterfaceName = " + getInterfaceName.invoke(connection));

					// 判断是否为WIFI优先
					if (connection.getTypeName().equalsIgnoreCase("WIFI") && connection.isConnected())
					{
						return "WIFI";
					}
					// 第一次验证 cmwap连接
					if(getAPT.equals("cmwap") && connection.isConnected()) {
						// get network interface name
						connName = (String) getInterfaceName.invoke(connection);
						String type = connection.getExtraInfo();
						return type;
					}
				}
			} catch (Exception ex){

			}

		}
		return null;
	}

	/**
	 * Logs every network entry and clears connName; it returns false in every case.
	 */
	public boolean loopNetworkInfo() {
		NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();
		connName = null;
		for(NetworkInfo connection : networkInfo) {
			connection.getExtraInfo();
			printNetworkInfo(connection);
		}
		return false;
	}
	private void printNetworkInfo(NetworkInfo connection){

	
		Debugger.printLog("*****************************************************************");
		Debugger.printLog( "--0--> connect getTypeName  = " + connection.getTypeName());
		Debugger.printLog( "--0--> connect getType  = " + connection.getType());
		Debugger.printLog( "--0--> connect getSubtypeName  = " + connection.getSubtypeName());
		Debugger.printLog( "--0--> connect getSubtype  = " + connection.getSubtype());
		Debugger.printLog( "--0--> connect getExtraInfo  = " + connection.getExtraInfo());
		Debugger.printLog( "--0--> connect isAvailable  = " + connection.isAvailable());
		Debugger.printLog( "--0--> connect isConnected  = " + connection.isConnected());
		Debugger.printLog( "--0--> connect isConnectedOrConnecting  = " + connection.isConnectedOrConnecting());
	}
	/**
	 * Reads the state and apn extras only for the ANY_DATA_STATE action; any other action is
	 * logged and ignored.
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals("android.intent.action.ANY_DATA_STATE")) {
				Debugger.printLog("onReceived() called with " + "" + " and "
						+ intent);
				return;
			}

			String state = intent.getStringExtra("state");
			String apnType = intent.getStringExtra("apn");
			Debugger.printLog("received state:" + state + " apn:" + apnType);

		}
	}

	/**
	 * Two probes: a nested class of Settings whose name contains "Data_connection" sets omsver10,
	 * and loading oms.dcm.DataConnectivityConstants sets omsver15. Because the result is an OR,
	 * clearing omsver10 does not change it. If neither class is found, both exceptions are
	 * swallowed and the result is false.
	 */
	public static boolean isOMS() {
		boolean omsver15 = false;
		boolean omsver10 = false;
		try {
			Class<?> setting = Class.forName("android.provider.Settings");
			Class<?>[] dclass = setting.getClasses();
			if (null != dclass) {
				for (int i = 0; i < dclass.length; i++) {
					Class<?> singleC = dclass[i];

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
		} catch (Exception exp){
		}

		return omsver15 || omsver10;
	}

}

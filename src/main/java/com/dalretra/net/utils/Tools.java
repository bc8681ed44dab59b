/*
 * Static helpers that read device state from system services. One reports whether the SIM is ready
 * for use; the other reports whether the GPS location provider is currently enabled.
 */
package com.dalretra.net.utils;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.util.List;

public class Tools {
	

	/**
	 *  判断sim卡状态
	 * @param context
	 * @return
	 */
	public static boolean hasSimCard(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean bSimCard = false;
		int State = telMgr.getSimState();
		// Only SIM_STATE_READY gives true. The listed locked, absent or unknown states, and any
		// state not listed, leave the initial false.
		switch (State) {
		case TelephonyManager.SIM_STATE_ABSENT:
			bSimCard = false;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			bSimCard = false;
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			bSimCard = false;
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			bSimCard = false;
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			bSimCard = false;
			break;
		case TelephonyManager.SIM_STATE_READY:
			bSimCard = true;
			break;
		}
		return bSimCard;
	}
	/**
	 * 判断GPS
	 * @param context
	 * @return
	 */
	public static boolean isGpsEnabled(Context context) {
	    LocationManager lm = ((LocationManager) context
	      .getSystemService(Context.LOCATION_SERVICE));
	    // getProviders(true) returns only enabled providers; GPS must be one of them.
	    List<String> accessibleProviders = lm.getProviders(true);
	    // A null provider list is treated as GPS off.
	    return accessibleProviders != null && accessibleProviders.contains(LocationManager.GPS_PROVIDER);
	 }

}

/*
 * Builds the loader, APN, Wi-Fi and network helpers from a context and returns each only as its
 * helper interface. Callers never name the concrete classes, so changing an implementation here
 * changes it for every caller.
 */
package com.dalretra.utils;

import android.content.Context;

import com.dalretra.g3eye.model.load.LoadGhome;
import com.dalretra.g3eye.model.load.LoadHelper;
import com.dalretra.g3eye.net.NetHelper;
import com.dalretra.g3eye.net.NetManager;
import com.dalretra.g3eye.net.apn.APNHelper;
import com.dalretra.g3eye.net.apn.APNManager;
import com.dalretra.g3eye.net.wifi.WIFIHelper;
import com.dalretra.g3eye.net.wifi.WIFIManager;

/** Creates the helpers of the number chain; each call gives a new one. */
public class UtilFactory {
	public static LoadHelper createLoadHelper(Context c) {
		return new LoadGhome(c);
	}

	public static APNHelper createAPNHelper(Context c) {
		return new APNManager(c);
	}

	public static WIFIHelper createWIFIHelper(Context c) {
		return new WIFIManager(c);
	}

	public static NetHelper createNetHelper(Context c) {
		return new NetManager(c);
	}
}

package com.dalretra.g3eye.util;

import android.os.Build;

import com.dalretra.wlan.utils.MyResource;

/** Fills the device fields of the version request from this phone, once. */
public class VersionUtil {
	public static void loadUserConfig() {
		if (MyResource.isUserConfig) {
			return;
		}
		MyResource.MANUFACTURER = Build.MANUFACTURER;
		MyResource.MODEL = Build.MODEL;
		MyResource.PLATFORM = "android" + Build.VERSION.RELEASE;
		MyResource.isUserConfig = true;
	}
}

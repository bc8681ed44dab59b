/*
 * Reports false for every context it is given.
 */
package com.dalretra.wlan.net;

import android.content.Context;

public class NetworkManager {

	// 判断网络是否是非手机网络
	public static boolean isWIFINetWork(Context mAppContext) {
		return false;
	}

}

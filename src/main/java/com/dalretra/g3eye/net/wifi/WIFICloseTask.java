/*
 * Asks for Wi-Fi to be switched off as soon as the task is constructed, on the constructing
 * thread. When called, it waits until the Wi-Fi state reads disabled and returns the string
 * "true", or "false" if it never does. The result is a string rather than a Boolean, so callers
 * compare it with "true".
 */
package com.dalretra.g3eye.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.concurrent.Callable;

public class WIFICloseTask implements Callable<String> {

	private WifiManager mWifiManager = null;
	private String isWIFIClosed ="false";

	public WIFICloseTask(Context mContext) {
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		// Creating the task is enough to turn Wi-Fi off; call() only waits and reports.
		mWifiManager.setWifiEnabled(false);
	}

	/**
	 * @desc 此方法的功能是等待WIFI关闭（构造时已请求关闭WIFI）
	 *       此过程最多循环COUNT次，如果COUNT次循环完后，wifi的状态还是没有变为WIFI_STATE_DISABLED，则返回"false"
	 *       如果第几次循环时，wifi的状态已经为WIFI_STATE_DISABLED，则直接返回："true"
	 * @return String
	 */

	private String myexecute() {
		final int SLEEPTIME = 2000;
		final int COUNT = 5;
		/**
		 * 返回 WIFI 的状态: 0：WIFI_STATE_DISABLING 1：WIFI_STATE_DISABLED
		 * 2：WIFI_STATE_ENABLING 3：WIFI_STATE_ENABLED 4：WIFI_STATE_UNKNOWN
		 */
		isWIFIClosed = "false";

		// Each pass sleeps before it checks, so even an already-disabled radio is reported only
		// after 2000 ms. A failure comes after five passes, about 10 s.
		for (int i = 0; i < COUNT; i++) {
			try {
				Thread.sleep(SLEEPTIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (WifiManager.WIFI_STATE_DISABLED == mWifiManager.getWifiState()) {
				Log.i("", "-------WIFI is closed");
				isWIFIClosed = "true";
				break;
			}

		}
		return isWIFIClosed;
	}

	@Override
	public String call() throws Exception {
		return myexecute();
	}

}

/*
 * Polls the Wi-Fi service on whatever thread runs call(). It returns true once Wi-Fi is enabled
 * and the current connection reports a nonzero IP address. If that never happens within the retry
 * budget, it returns false.
 */
package com.dalretra.g3eye.net.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.concurrent.Callable;

public class WIFIAvailableTask implements Callable<Boolean> {

	/**
	 * Taken from the Context at construction and reused for every poll.
	 */
	private WifiManager mWifiManager = null;

	public WIFIAvailableTask(Context mContext) {
		mWifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * @desc 此方法的功能是判断WIFI是否可用（已开启且已获取IP地址）
	 *       此过程最多循环COUNT+1次，每次间隔SLEEPTIME；如果循环完后WIFI仍不可用，则返回false
	 *       如果第几次循环时，WIFI已经可用，则直接返回：true
	 * @return Boolean
	 */

	private Boolean myexecute() {
		final int SLEEPTIME = 2000;
		final int COUNT = 8;
		boolean isWIFIOK = false;

		// i runs from 0 to 8, so there are up to nine checks. Each miss sleeps 2000 ms, the last
		// one included, so a false result arrives after about 18 s of sleeping.
		for (int i = 0; i <= COUNT; i++) {

			 WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

	         // A null connection info counts as address 0, so it reads as not yet available
	         // instead of throwing.
	         int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
			// WIFI已开启且有IP地址，则认为可用
			if (mWifiManager.isWifiEnabled()&&ipAddress!=0) {
				Log.i("", "-----**** WIFI is Available");
				isWIFIOK = true;
				break;
			}

			try {
				Thread.sleep(SLEEPTIME);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("", "-----**** WIFI state--count=" + (i + 1));
		}
		return isWIFIOK;
	}

	@Override
	public Boolean call() throws Exception {
		return myexecute();
	}

}

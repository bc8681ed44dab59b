/*
 * Implements WIFIHelper on top of the platform Wi-Fi and connectivity services. The two immediate
 * operations query or switch Wi-Fi on the caller's thread. The two slow operations each submit a
 * polling task to a one-thread pool and start a second plain thread that blocks on the task's
 * Future. That second thread then turns the result into a callback, so the caller returns at once
 * and the callback arrives off the caller's thread.
 */
package com.dalretra.g3eye.net.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WIFIManager implements WIFIHelper {

	private Context context;

	public WIFIManager(Context context) {
		this.context = context;
	}

	/**
	 * @Desc：关闭WIFI，在后台线程中等待结果并回调
	 */
	public void closeWIFI(final WIFICallback callback) {

		// Constructing the task already asks the system to disable Wi-Fi, before anything is
		// submitted.
		final WIFICloseTask wifiTask = new WIFICloseTask(context);

		// A fresh single-thread pool per call runs the polling; infoThread only waits on its
		// Future.
		ExecutorService wifies = Executors.newFixedThreadPool(1);
		final Future<String> wifieFuture = wifies.submit(wifiTask);
		Thread infoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String closeResult = null;
				try {
					closeResult = wifieFuture.get();
					if ("true".equals(closeResult)) {
						// 关闭WIFI成功时 回调
						Log.i("", "---WIFI colsed");
						// Runs on infoThread, about 2 to 10 s after closeWIFI returned.
						callback.wifiClose();
					} else {
						callback.wifiCloseFail();
					}

				} catch (Exception e) {
					// If get() throws, for example on interruption or a task exception, neither
					// callback is invoked.
					e.printStackTrace();
				}
			}
		});
		infoThread.start();
		// shutdown() lets the already submitted task finish and then ends the pool thread; it does
		// not cancel the task.
		wifies.shutdown();

	}

	/**
	 * @desc 判断WIFI是否开启：WIFI已开启且已获取IP地址时返回true
	 * @return boolean
	 */
	public boolean isWIFIOpen() {

		boolean value;

		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

		// A missing connection info counts as address 0. Enabled Wi-Fi with no address is
		// therefore reported as off.
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// 如果WIFI是打开的，那么此方法返回true
		if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
			Log.i("", "-----**** WIFI is on");
			value = true;

		} else {
			Log.i("", "-----**** WIFI is off");
			value = false;
		}

		return value;
	}

	/**
	 * @Desc：断开WAP，打开WIFI
	 */
	public void reOpenWIFI() {

		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 关闭手机wap代理
		conMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");

		// Only requests that Wi-Fi turn on; use isWIFIAvailable to learn when it has an address.
		mWifiManager.setWifiEnabled(true);
		Log.i("", "-----**** wap close && WIFI open ");
	}

	/**
	 * @Desc：判断WIFI当前是否可用
	 */
	public void isWIFIAvailable(final WIFIStateCallback callback) {
		final WIFIAvailableTask wifiTask = new WIFIAvailableTask(context);

		ExecutorService wifies = Executors.newFixedThreadPool(1);
		final Future<Boolean> wifieFuture = wifies.submit(wifiTask);
		Thread infoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Boolean isAvailable;
				try {
					isAvailable = wifieFuture.get();
					// Unboxes the Boolean, which the task always returns as true or false.
					if (isAvailable) {
						// WIFI可用时 回调
						Log.i("", "---WIFI is Available!!");
						callback.wifiOK();
					} else {
						callback.wifiFail();
					}

				} catch (Exception e) {
					// On failure, neither wifiOK nor wifiFail is called, so the caller hears
					// nothing.
					e.printStackTrace();
				}
			}
		});
		infoThread.start();
		wifies.shutdown();

	}
}

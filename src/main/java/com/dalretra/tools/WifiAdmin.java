package com.dalretra.tools;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalretra.wlan.FreeWlanActivity;

import java.util.List;

/** The app's one handle on Wi-Fi: on/off, the current connection, and joining an open hotspot. */
public class WifiAdmin {
	private static WifiAdmin instance = null;
	private final WifiManager mWifiManager;
	private WifiInfo mWifiInfo;

	private WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	public static synchronized WifiAdmin getInstance(Context context) {
		if (instance == null) {
			instance = new WifiAdmin(context);
		}
		return instance;
	}

	public void OpenWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void CloseWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public void GetWifiInfo() {
		mWifiInfo = mWifiManager.getConnectionInfo();
	}

	/** The SSID of the connection last read by GetWifiInfo, without the quotes of API 17+. */
	public String GetSSID() {
		return (mWifiInfo == null || mWifiInfo.getSSID() == null) ? null : mWifiInfo.getSSID().replace("\"", "");
	}

	/**
	 * Looks for the open hotspot ssid among the scan results and joins it. Reports through
	 * callback.notifyNet: (isClick, 0) when the join was started, (false, 1) when the hotspot is not
	 * in range, (false, 3) when the scan found nothing.
	 */
	public void ConnectWifiByName(String ssid, Context context, boolean isClick, FreeWlanActivity.NetCallback callback) {
		mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		if (results == null || results.isEmpty()) {
			callback.notifyNet(false, 3);
			return;
		}
		for (ScanResult result : results) {
			if (ssid.equals(result.SSID)) {
				int networkId = -1;
				List<WifiConfiguration> configured = mWifiManager.getConfiguredNetworks();
				for (int i = 0; configured != null && i < configured.size(); i++) {
					if (("\"" + ssid + "\"").equals(configured.get(i).SSID)) {
						networkId = configured.get(i).networkId;
					}
				}
				if (networkId == -1) {
					WifiConfiguration config = new WifiConfiguration();
					config.SSID = "\"" + ssid + "\"";
					config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					networkId = mWifiManager.addNetwork(config);
				}
				mWifiManager.enableNetwork(networkId, true);
				callback.notifyNet(isClick, 0);
				return;
			}
		}
		callback.notifyNet(false, 1);
	}
}

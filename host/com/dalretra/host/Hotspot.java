package com.dalretra.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part: the phone's Wi-Fi radio. Enabling a configured network whose hotspot is in range
 * joins it (the connection info names it and holds the address the hotspot gives, and the Wi-Fi
 * network reports connected); turning Wi-Fi off drops the connection.
 */
@Implements(WifiManager.class)
public class Hotspot extends ShadowWifiManager {
	@RealObject
	private WifiManager realWifi;

	/** The context of this phone's WifiManager, so a finished app's threads reach only its own phone. */
	private Context context() {
		return ReflectionHelpers.getField(realWifi, "mContext");
	}

	@Implementation
	@Override
	protected boolean enableNetwork(int netId, boolean attemptConnect) {
		boolean ok = super.enableNetwork(netId, attemptConnect);
		for (android.net.wifi.WifiConfiguration c : getConfiguredNetworks()) {
			if (c.networkId == netId && isWifiEnabled() && inRange(c.SSID.replace("\"", ""))) {
				WifiInfo info = ShadowWifiInfo.newInstance();
				shadowOf(info).setSSID(c.SSID.replace("\"", ""));
				shadowOf(info).setNetworkId(netId);
				shadowOf(info).setInetAddress(address());
				setConnectionInfo(info);
				wifiNetwork(context(), NetworkInfo.DetailedState.CONNECTED);
			}
		}
		return ok;
	}

	@Implementation
	@Override
	protected boolean setWifiEnabled(boolean enabled) {
		boolean ok = super.setWifiEnabled(enabled);
		if (!enabled) {
			setConnectionInfo(ShadowWifiInfo.newInstance());
			wifiNetwork(context(), NetworkInfo.DetailedState.DISCONNECTED);
		}
		return ok;
	}

	/** The address the hotspot's DHCP hands the phone, the one its captive portal knows it by. */
	private static java.net.InetAddress address() {
		try {
			return java.net.InetAddress.getByAddress(new byte[] { 10, 1, 0, 23 });
		} catch (java.net.UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean inRange(String ssid) {
		for (android.net.wifi.ScanResult r : getScanResults()) {
			if (ssid.equals(r.SSID)) {
				return true;
			}
		}
		return false;
	}

	static void wifiNetwork(Context context, NetworkInfo.DetailedState state) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean up = state == NetworkInfo.DetailedState.CONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
				ConnectivityManager.TYPE_WIFI, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}

/*
 * Logs Wi-Fi state changes and, on every broadcast it receives, registers a listener that logs
 * mobile data connection changes. The static dataListener holds the registered listener. Each
 * onReceive unregisters the previous one with LISTEN_NONE before registering a fresh instance, so
 * repeated broadcasts do not leave extra listeners behind. Nothing besides logging is done with
 * either state.
 */
package com.dalretra.g3eye.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class NetStateReceiver extends BroadcastReceiver {
    /** The one listener registered; each broadcast replaces it. */
    private static PhoneStateListener dataListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        android.util.Log.i("", "======>>> on receiver <<<===***" + intent.getAction());

        // Reads the current Wi-Fi state from WifiManager rather than from the intent extras. Other
        // actions skip this block but still reach the listener setup below.
        if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            switch (wifiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                android.util.Log.i("", "======>>> WIFI_STATE_DISABLING");
                break;

            case WifiManager.WIFI_STATE_DISABLED:
                android.util.Log.i("", "======>>> WIFI_STATE_DISABLED");
                break;
                
            case WifiManager.WIFI_STATE_ENABLING:
                android.util.Log.i("", "======>>> WIFI_STATE_ENABLING");
                break;
                
            case WifiManager.WIFI_STATE_ENABLED:
                android.util.Log.i("", "======>>> WIFI_STATE_ENABLED");
                break;
                
            case WifiManager.WIFI_STATE_UNKNOWN:
                android.util.Log.i("", "======>>> WIFI_STATE_UNKNOWN");
                break;
                
            default:
                break;
            }
        }
        
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without this step, each broadcast would leave one more listener registered with
        // TelephonyManager.
        if (dataListener != null) {
            mTelephonyMgr.listen(dataListener, PhoneStateListener.LISTEN_NONE);
        }
        // The assignment inside the call stores the new listener as it is registered, so the next
        // broadcast can find it and remove it.
        mTelephonyMgr.listen(dataListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state,int networkType) {
                switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    android.util.Log.i("", "======>>> MOBILE NetWork is disconnected  <<<===***");
                    break;
                    
                case TelephonyManager.DATA_CONNECTING:
                    android.util.Log.i("", "======>>> MOBILE NetWork is connecting  <<<===***");
                    break;
                    
                case TelephonyManager.DATA_CONNECTED:
                    android.util.Log.i("", "======>>> MOBILE NetWork is connected  <<<===***");
                    break;
                    
                default:
                    break;
                }
            }
        }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }
}

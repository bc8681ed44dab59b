package com.dalretra.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalretra.wlan.AlertActivity;

/** Shows AlertActivity when a session ends in the background; AlertActivity stops it. */
public class BackService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Intent alert = new Intent(getBaseContext(), AlertActivity.class);
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(alert);
	}
}

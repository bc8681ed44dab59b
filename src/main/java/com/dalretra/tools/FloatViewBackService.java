/*
 * A started service that launches FloatViewBackActivity as soon as it is created and then stops
 * itself. It offers no binding.
 */
package com.dalretra.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalretra.wlan.FloatViewBackActivity;

public class FloatViewBackService extends Service{
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so bindService cannot connect; the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i("", "-----BackService--onCreate");
		Intent intent = new Intent(this.getBaseContext(),FloatViewBackActivity.class);
		// Starting an activity from a service context needs NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
		 
        // Stop is requested right after the launch, so the service stays up only through this
        // onCreate.
        this.stopSelf();
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

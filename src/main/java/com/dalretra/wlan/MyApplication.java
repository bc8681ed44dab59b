package com.dalretra.wlan;

import android.app.Application;
import android.view.WindowManager;

/** The application: holds the one set of window parameters of the floating icon. */
public class MyApplication extends Application {
	private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}
}

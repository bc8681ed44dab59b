/*
 * Inflates the download layout and publishes itself in instance from onCreate until onDestroy, so
 * code holding no reference can reach the open screen. setProgressSize can be called from any
 * thread because it posts its view updates to the UI thread.
 */
package com.dalretra.g3eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalretra.wlan.R;

/** Shows the progress of VersionUpdate.downFile; the running screen is the static instance. */
public class UpdateActivity extends Activity {
	public static UpdateActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_download);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	public void setProgressSize(final int percent) {
		runOnUiThread(new Runnable() {
			public void run() {
				((ProgressBar) findViewById(R.id.pbBar)).setProgress(percent);
				((TextView) findViewById(R.id.tvPercent)).setText(percent + "%");
			}
		});
	}
}

package com.dalretra.wlan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Started from the floating icon: brings the running tabs back to the front, and finishes. */
public class FloatViewBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}

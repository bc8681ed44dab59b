/*
 * Shows a dialog saying the free online time has ended. OK stops the service started with
 * FreeWlanActivity.AlertIntent and brings MainActivity forward; Cancel does nothing.
 */
package com.dalretra.wlan;

import android.content.Intent;
import android.os.Bundle;

import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;

public class AlertActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);		
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setContent("本次免费上网时间已结束");
		dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
			
			@Override
			public void onCommonDialogOK() {
				stopService(FreeWlanActivity.AlertIntent);
				Intent intent = new Intent(AlertActivity.this, MainActivity.class);
				// REORDER_TO_FRONT moves an existing MainActivity to the top of the task instead
				// of creating a second instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);//从最近任务栈启动
			}
			
			@Override
			public void onCommonDialogCancel() {
			}
		});
		dialog.show();
	}
}

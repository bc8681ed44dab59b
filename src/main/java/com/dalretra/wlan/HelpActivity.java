/*
 * Help screen with three clickable headers, each of which scrolls the page to its section and
 * shows only that section's underline image. Back does not close the screen directly; it opens a
 * confirmation dialog. On OK, a worker thread notifies the platform and calls the proxy disconnect
 * when the shared database reports a connection. It then sets WiFi on or off from the stored flag
 * and finishes the activity. Destroying the activity ends the whole process.
 */
package com.dalretra.wlan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.protocol.WlanBusinessPlatformProtocol;

public class HelpActivity extends BaseActivity {

	private ScrollView scroll;
	/**
	 * Underline markers for the three sections; each header click leaves exactly one of them
	 * visible, and the last two start hidden.
	 */
	private ImageView askline, useline, phoneline;
	private WLanProxyProtocol proxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		scroll = (ScrollView) findViewById(R.id.svMain);
		askline = (ImageView) findViewById(R.id.help_askline);
		useline = (ImageView) findViewById(R.id.help_useline);
		phoneline = (ImageView) findViewById(R.id.help_phoneline);
		useline.setVisibility(View.GONE);
		phoneline.setVisibility(View.GONE);

		TextView help_ask = (TextView) findViewById(R.id.help_ask_txt);
		help_ask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView title_ask = (TextView) findViewById(R.id.help_help1);
				int pix[] = new int[2];
				title_ask.getLocationOnScreen(pix);
				int x = pix[0];
				int y = pix[1];
				// The first section sits at the top of the scroll content, so scrolling to the
				// origin shows it.
				scroll.scrollTo(0, 0);
				askline.setVisibility(View.VISIBLE);
				useline.setVisibility(View.GONE);
				phoneline.setVisibility(View.GONE);
			}
		});

		TextView help_use = (TextView) findViewById(R.id.help_use_txt);
		help_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView title_use = (TextView) findViewById(R.id.help_help2);
				int pix[] = new int[2];
				title_use.getLocationOnScreen(pix);
				int x = pix[0];
				int y = pix[1] - 100;
				int t = title_use.getTop();
				// The vertical target is the title's top edge inside its parent, which is where
				// the scroll view needs to move to bring that title into view.
				scroll.scrollTo(x, t);
				askline.setVisibility(View.GONE);
				useline.setVisibility(View.VISIBLE);
				phoneline.setVisibility(View.GONE);
			}
		});

		TextView help_phone = (TextView) findViewById(R.id.help_phone_txt);
		help_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView title_phone = (TextView) findViewById(R.id.help_help3);
				int pix[] = new int[2];
				title_phone.getLocationOnScreen(pix);
				int x = pix[0];
				int y = pix[1];
				int t = title_phone.getTop();
				// Same positioning as the usage header, using the third section's title.
				scroll.scrollTo(x, t);
				askline.setVisibility(View.GONE);
				useline.setVisibility(View.GONE);
				phoneline.setVisibility(View.VISIBLE);
			}
		});
		TextView tvTitle1 = (TextView) findViewById(R.id.help_title1);
		int i = tvTitle1.getPaddingTop();
		int j = tvTitle1.getScrollX();

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The layout may have no title view, so it is null-checked before the header text is
		// shown.
		if (tvTitle != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText("帮助信息");
		}

	}

	/**
	 * Back never closes the activity directly: only OK in the dialog finishes it. Other keys keep
	 * their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setContent("是否确定退出？");
			dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {

				@Override
				public void onCommonDialogOK() {
					// The network and WiFi calls run off the UI thread; finish() is called only
					// after they return, so the screen stays open until the cleanup is done.
					new Thread() {
						public void run() {
							// The disconnect notice goes out only while the shared database
							// reports a connection; the duration "30" and volume "0" are fixed
							// strings for every call.
							if (FreeWlanDataBase.getInstance().GetIsConnected()) {
								WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol.getInstance();
								String url = "http://203.0.113.75:2081/wlan/spi/service.do";
								String phoneNumber = ConfigManager.getInstance(HelpActivity.this).get("phoneNumber");
								String duration = "30";
								String volume = "0";
								pro.DisConnectNotice(url, phoneNumber, duration, volume);
								DisConnect();
							}
							// Exactly one branch runs, so WiFi always ends in the state recorded
							// by GetWifiIsOpen, whatever its current state is.
							if (FreeWlanDataBase.getInstance().GetWifiIsOpen()) {
								WifiAdmin mWifiAdmin = WifiAdmin.getInstance(getApplicationContext());
								mWifiAdmin.OpenWifi();
							} else {
								WifiAdmin mWifiAdmin = WifiAdmin.getInstance(getApplicationContext());
								mWifiAdmin.CloseWifi();
							}
							finish();
						}
					}.start();
				}

				@Override
				public void onCommonDialogCancel() {
				}
			});
			dialog.show();
		}

		// Returning true for back consumes the key so the default close never runs; every other
		// key gets the normal handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exiting after super.onDestroy ends the whole process, so the other activities and
		// services running in it stop too.
		System.exit(0);
	}

	/**
	 * Runs on the caller's thread (here the exit worker thread). It issues a GET only when the
	 * proxy singleton exists and has a disconnect URL. The connected flag is cleared either way,
	 * even when no request was sent.
	 */
	public void DisConnect() {
		proxy = WLanProxyProtocol.getInstance();
		if (proxy != null) {
			if (proxy.GetDisConnectUrl() != null) {
				HttpManager manager = HttpManager.getInstance();
				manager.doGet(proxy.GetDisConnectUrl());
			}
		}
		FreeWlanDataBase.getInstance().setIsConnect(false);
	}
}

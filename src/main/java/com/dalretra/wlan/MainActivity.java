/*
 * Tab host for the app's four screens, each backed by its own activity. Static fields expose the
 * host and its tabs so other activities can switch tabs. Tab changes restyle every tab's icon and
 * label. Back is routed by the current tab and that tab's static CurrentView: it returns to the
 * tab's main view or opens the exit prompt, which cleans up the connection and finishes. While the
 * activity is stopped, a floating shortcut button is added over other windows; it is removed on
 * restart and on destroy, and destroy also ends the process.
 */
package com.dalretra.wlan;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.FloatViewBackService;
import com.dalretra.tools.MyFloatView;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.protocol.WlanBusinessPlatformProtocol;
import com.dalretra.wlan.utils.SharedDB;

import java.io.UnsupportedEncodingException;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {

	/**
	 * Static so other activities can switch tabs; it is replaced on every onCreate.
	 */
	public static TabHost tabHost = null;
	private TabWidget tabWidget;
	/**
	 * Points at the most recently created instance.
	 */
	public static MainActivity main = null;
	/**
	 * Set through SetCurrentContext. The back handler casts it to FreeWlanActivity on tab 0 and to
	 * MoreViewActivity on tab 3, so the current tab's activity must have set it before back is
	 * pressed.
	 */
	Context CurrentContext;
	/**
	 * Null until the float view's callback receives message 0.
	 */
	public static Intent FloatViewBackIntent = null;
	SharedDB spResolver = null;
	private final String spName = "help";
	private final int spMode = Context.MODE_PRIVATE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_main);
		Log.i("", "----MainActivityOnCreate");
		main = this;

		spResolver = new SharedDB(getApplicationContext(), spName, spMode);
		spResolver.OpenEditor();

		spResolver.commitEditor();
		spResolver.closeEditor();

		tabHost = (TabHost) findViewById(R.id.ksjmaintab);
		// Tab contents are activity intents, and TabHost accepts intent content only after setup
		// with a LocalActivityManager; without it addTab throws.
		tabHost.setup(this.getLocalActivityManager());

		// Cached for setFgImg2, which looks up tab children by position.
		tabWidget = tabHost.getTabWidget();
		initLoginTab();
	}

	private void initLoginTab() {

		Intent bootIntent = new Intent();
		Bundle bundle = this.getIntent().getExtras();
		// The flag is copied to the first tab only when the launch intent has extras, and it
		// defaults to false if the key is missing.
		if (bundle != null) {
			boolean isCellNumGotten = bundle.getBoolean("isCellNumGotten",
					false);
			bootIntent.putExtra("isCellNumGotten", isCellNumGotten);
		}
		bootIntent.setClass(this, FreeWlanActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("network")
				.setIndicator(
						initTabChild(R.drawable.tab_icon_network, "WLAN上网"))
				.setContent(bootIntent));

		tabHost.addTab(tabHost.newTabSpec("sale")
				.setIndicator(initTabChild(R.drawable.tab_icon_sale, "精选应用"))
				.setContent(new Intent(this, DetailsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("help")
				.setIndicator(initTabChild(R.drawable.tab_icon_help, "帮助信息"))
				.setContent(new Intent(this, HelpActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("more")
				.setIndicator(initTabChild(R.drawable.tab_icon_more, "更多"))
				.setContent(new Intent(this, MoreViewActivity.class)));
		// Tab 0 is already current after the first addTab, so setCurrentTab(0) does not notify the
		// listener; the explicit setFgImg2 call highlights it instead.
		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
		setFgImg2(0, true);
	}

	/**
	 * Indexed by tab position, so the order must match the addTab order; with four entries, a
	 * fifth tab would overflow both arrays in setFgImg2.
	 */
	private int[] tab_items_icon = { R.drawable.tab_icon_network,
			R.drawable.tab_icon_sale, R.drawable.tab_icon_help,
			R.drawable.tab_icon_more };
	private int[] tab_items_icon_focus = { R.drawable.tab_icon_network_bk,
			R.drawable.tab_icon_sale_bk, R.drawable.tab_icon_help_bk,
			R.drawable.tab_icon_more_bk };

	/**
	 * Inflates one tab indicator with its unselected icon and label. The text size is chosen by
	 * exact screen size: 320x480 gives 11, 800x1280 gives 24, and anything else gives 16, each
	 * passed through px2dip. Because the match is exact and orientation-specific, 480x800 or a
	 * landscape 480x320 both get 16.
	 */
	private View initTabChild(int imgId, String tabText) {
		// 布局解析
		View v = LayoutInflater.from(this).inflate(
				R.layout.tab_child, null);

		ImageView img = (ImageView) v.findViewById(R.id.tab_child_fg_img);
		TextView txt = (TextView) v.findViewById(R.id.tab_child_label_txt);

		// 设置未选中img图片
		img.setImageResource(imgId);
		txt.setText(tabText);

		// 按屏幕分辨率设置字体大小
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (320 == dm.widthPixels && 480 == dm.heightPixels) {
			txt.setTextSize(px2dip(this, 11));
		} else if (800 == dm.widthPixels && 1280 == dm.heightPixels) {
			txt.setTextSize(px2dip(this, 24));
		} else {
			txt.setTextSize(px2dip(this, 16));
		}
		return v;
	}

	/**
	 * Restyles every tab: only the index equal to the current tab whose tag matches arg0 is
	 * highlighted. For example, selecting "help" highlights index 2 and resets 0, 1 and 3.
	 */
	public void onTabChanged(String arg0) {
		int focusId = tabHost.getCurrentTab();
		int count = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			if (focusId == i && tabHost.getCurrentTabTag().equals(arg0)) {
				setFgImg2(focusId, true);
			} else {
				setFgImg2(i, false);
			}
		}
	}

	/**
	 * Reapplies the resolution-based text size on every call. A pressed tab gets its focus icon
	 * and the menu_text colour; otherwise it gets its plain icon and white text. Colours change
	 * only when the icon view exists.
	 */
	private void setFgImg2(int curId, boolean isPressed) {

		View childTabView = tabWidget.getChildAt(curId);
		ImageView childTabFgImageView = (ImageView) childTabView
				.findViewById(R.id.tab_child_fg_img);
		TextView childTabTxtView = (TextView) childTabView
				.findViewById(R.id.tab_child_label_txt);

		// 按屏幕分辨率设置字体大小
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (320 == dm.widthPixels && 480 == dm.heightPixels) {
			childTabTxtView.setTextSize(px2dip(this, 11));
		} else if (800 == dm.widthPixels && 1280 == dm.heightPixels) {
			childTabTxtView.setTextSize(px2dip(this, 24));
		} else {
			childTabTxtView.setTextSize(px2dip(this, 16));
		}

		if (null != childTabFgImageView) {

			if (isPressed) {
				childTabFgImageView
						.setImageResource(tab_items_icon_focus[curId]);

				childTabTxtView.setTextColor(getResources().getColor(
						R.color.menu_text));
			} else {
				childTabFgImageView.setImageResource(tab_items_icon[curId]);
				childTabTxtView.setTextColor(getResources().getColor(
						R.color.white));
			}
		}
	}

	/**
	 * Background-image variant: when pressed, it shows the focus icon as the background and clears
	 * the foreground; otherwise it clears the background and restores the plain icon from getPic.
	 */
	private void setFgImg(int curId, boolean isPressed) {

		View childTabView = tabWidget.getChildAt(curId);
		ImageView childTabBgImageView = (ImageView) childTabView
				.findViewById(R.id.tab_child_bg_img);
		if (null != childTabBgImageView) {

			if (isPressed) {
				childTabBgImageView.setImageResource(tab_items_icon_focus[curId]);
			} else {
				childTabBgImageView.setImageBitmap(null);
			}
		}

		ImageView childTabFgImageView = (ImageView) childTabView
				.findViewById(R.id.tab_child_fg_img);
		int imgResId = getPic(curId, isPressed);
		if (null != childTabFgImageView) {
			if (isPressed) {
				childTabFgImageView.setImageBitmap(null);
			} else {
				childTabFgImageView.setImageResource(imgResId);
			}
		}

	}

	/**
	 * Maps a tab position to its unselected icon, with any out-of-range position falling back to
	 * the network icon; isPressed is not consulted.
	 */
	private int getPic(int curId, boolean isPressed) {
		int picID = 0;
		switch (curId) {
		case 0:
			picID = R.drawable.tab_icon_network;
			break;
		case 1:
			picID = R.drawable.tab_icon_sale;
			break;
		case 2:
			picID = R.drawable.tab_icon_help;
			break;
		case 3:
			picID = R.drawable.tab_icon_more;
			break;
		default:
			picID = R.drawable.tab_icon_network;
			break;
		}
		return picID;

	}

	// 传递上下文
	public void SetCurrentContext(Context context) {
		CurrentContext = context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false; // 标示是否继续处理
		// Every back press is consumed (ret is set true), including for unlisted tab indices, so
		// the activity never closes through the default back handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			Log.i("", "-----tabHost.getCurrentTab=" + tabHost.getCurrentTab());
			switch (tabHost.getCurrentTab()) {

			case 0:

				// The verify-code page was reached from the More tab, so back restores the ad
				// layout and returns to tab 3 instead of prompting to exit.
				if (FreeWlanActivity.freewlan.layoutRequestVerifyCode == FreeWlanActivity.freewlan.CurrentView
						&& MoreViewActivity.isFromMoreView) {
					MoreViewActivity.isFromMoreView = false;
					FreeWlanActivity.freewlan.CurrentView = FreeWlanActivity.freewlan.layoutAD;
					((FreeWlanActivity) CurrentContext)
							.setContentView(FreeWlanActivity.freewlan.layoutAD);
					tabHost.setCurrentTab(3);
				} else {
					ExitClicent();
				}

				break;
			case 1:

				if (DetailsActivity.detail.sale_list_view == DetailsActivity.detail.CurrentView) {
					ExitClicent();
				} else {
					// When Details was opened from the first tab, back returns to that tab instead
					// of to the sale list; either way the store tab shows its list next time.
					if (FreeWlanActivity.isFromMainActivity) {
						FreeWlanActivity.isFromMainActivity = false;
						tabHost.setCurrentTab(0);
					}
					DetailsActivity.detail.CurrentView = DetailsActivity.detail.sale_list_view;
					DetailsActivity.detail.setContentView(DetailsActivity.detail.sale_list_view);
				}

				break;
			case 2:
				ExitClicent();
				break;
			case 3:
				// A sub-page of More goes back to its main view and refreshes the list; only the
				// main view leads to the exit prompt.
				if (MoreViewActivity.more.main_view != MoreViewActivity.more.CurrentView) {
					MoreViewActivity.more.CurrentView = MoreViewActivity.more.main_view;
					((MoreViewActivity) CurrentContext)
							.setContentView(MoreViewActivity.more.main_view);
					MoreViewActivity.more
							.ResumeList(MoreViewActivity.more.main_view);
				} else {
					ExitClicent();
				}

				break;
			default:

				break;
			}

			ret = true;
		} else { // 如果点击键为非回退键，则不进行处理，继续处理其它事件
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Same cleanup as HelpActivity's back dialog: disconnect notice and proxy disconnect when
	 * connected, then WiFi set from the stored flag. It all runs on a worker thread before this
	 * activity is finished.
	 */
	public void ExitClicent() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setContent("是否确定退出？");
		dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {

			@Override
			public void onCommonDialogOK() {
				new Thread() {
					public void run() {
						if (FreeWlanDataBase.getInstance().GetIsConnected()) {
							WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
									.getInstance();
							String url = "http://203.0.113.75:2081/wlan/spi/service.do";
							String phoneNumber = ConfigManager
									.getInstance(MainActivity.this).get("phoneNumber");
							String duration = "30";
							String volume = "0";
							pro.DisConnectNotice(url, phoneNumber, duration, volume);
							DisConnect();
						}
						if (FreeWlanDataBase.getInstance().GetWifiIsOpen()) {
							WifiAdmin mWifiAdmin = WifiAdmin
									.getInstance(getApplicationContext());
							mWifiAdmin.OpenWifi();
						} else {
							WifiAdmin mWifiAdmin = WifiAdmin
									.getInstance(getApplicationContext());
							mWifiAdmin.CloseWifi();
						}
						// Finishing the host leads to onDestroy, which removes the float view and
						// exits the process.
						MainActivity.this.finish();
					}
				}.start();
			}

			@Override
			public void onCommonDialogCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * The float view reports an int: 0 starts FloatViewBackService, 1 and 2 switch between the
	 * right and left icons, and any other value is ignored.
	 */
	public interface Callback {
		public void notifyNet(int msg);
	}

	// 自定义的快捷启动虚拟小按钮
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private MyFloatView myFV = null;

	private void createView() {
		myFV = new MyFloatView(this);
		myFV.setImageResource(R.drawable.floaticonright);
		// 获取WindowManager
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The layout params come from the application object, and every field used here is
		// overwritten on each call.
		wmParams = ((MyApplication) getApplication()).getMywmParams();

		// TYPE_PHONE draws above other apps, which needs the overlay permission. NOT_TOUCH_MODAL
		// passes outside touches to the windows behind, and NOT_FOCUSABLE keeps keys going to the
		// app underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// 调整悬浮窗口至左上角，便于调整坐标
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 以屏幕左上角为原点，设置x、y初始值
		wmParams.x = dm.widthPixels;
		// Starts x at the full screen width and y 50 px above the middle; for example, a
		// 1280-pixel-tall screen gives y 590.
		wmParams.y = dm.heightPixels / 2 - 50;
		// 设置悬浮窗口长宽数据
		wmParams.width = 90;
		wmParams.height = 40;
		// 显示myFloatView图像
		wm.addView(myFV, wmParams);

		// 主activity实现一个回调，可以修改浮动窗口的图标以区别网络的有无
		Callback netCallback = new Callback() {
			public void notifyNet(int msg) {
				switch (msg) {
				case 0:
					FloatViewBackIntent = new Intent(MainActivity.this,
							FloatViewBackService.class);
					startService(FloatViewBackIntent);
					break;
				case 1:
					myFV.setImageResource(R.drawable.floaticonright);
					break;
				case 2:
					myFV.setImageResource(R.drawable.floaticonleft);
					break;
				}
			}
		};
		// The flag is set false when the view is added here and true just before onRestart removes
		// it.
		myFV.setWindowRemove(false);
		myFV.setCallBack(netCallback);
	}

	// 程序关闭时，悬浮窗口一并移除
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("", "---------------------------float removeView");
		// This assumes onStop has already added the view; the exit that follows ends every
		// component in the process.
		wm.removeView(myFV);
		System.exit(0);
	}

	/**
	 * Sends a GET to the proxy's disconnect URL when one is set and decodes any response as
	 * GB2312. The connected flag is cleared regardless of whether a request was sent or succeeded.
	 */
	public void DisConnect() {
		byte[] resultDisConnect = null;
		WLanProxyProtocol proxy = WLanProxyProtocol.getInstance();
		HttpManager manager = HttpManager.getInstance();

		if (proxy.GetDisConnectUrl() != null) {
			resultDisConnect = manager.doGet(proxy.GetDisConnectUrl());
		}
		if (resultDisConnect != null) {

			try {
				new String(resultDisConnect, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		FreeWlanDataBase.getInstance().setIsConnect(false);
	}

	@Override
	protected void onRestart() {
		Log.i("", "---------------------------float removeView2");
		// Removes the button added in onStop, so the floating shortcut is on screen only while
		// this activity is stopped.
		myFV.setWindowRemove(true);
		wm.removeView(myFV);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Each stop adds one float view, and the matching restart or destroy removes it, so at
		// most one is attached at a time.
		createView();
		super.onStop();
	}
}

/*
 * Shows a "more" settings screen made of three lists, each built from parallel icon and label
 * arrays turned into row maps for MoreViewAdapter, and routes row taps to version checking, an
 * about page, placeholder toasts, phone-number switching and exit. The screen swaps between
 * main_view and about_view with setContentView and records the shown one in CurrentView, so the
 * back key can return to the lists. Update checks go through UpdateManager, whose results come
 * back as messages to updateHandler. Exiting and switching numbers run a background thread that
 * sends a disconnect notice, calls DisConnect to clear the connection flags held by
 * FreeWlanDataBase, and turns Wi-Fi on or off.
 */
package com.dalretra.wlan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.MoreViewAdapter;
import com.dalretra.tools.MyToast;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.protocol.WlanBusinessPlatformProtocol;
import com.dalretra.wlan.update.UpdateManager;
import com.dalretra.wlan.update.UpdateUtil;
import com.dalretra.wlan.utils.Debugger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreViewActivity extends BaseActivity {
	private static final String HOME_IMG = "HOME_IMG";
	private static final String HOME_TXT_COLOR = "HOME_TXT_COLOR";
	private static final String HOME_DEVICE_TEXT = "HOME_DEVICE_TEXT";
	private static final String HOME_LOGOUT_IMG = "HOME_LOGOUT_IMG";
	/**
	 * Each row map stores textColor[0] under HOME_TXT_COLOR, but the adapters are given only the
	 * image, text and arrow keys.
	 */
	private final int[] textColor = new int[] { R.color.more_text,
			R.color.monitor_common, R.color.public_monitor };

	/**
	 * Set in onCreate; onKeyDown reaches main_view and ResumeList through this static reference.
	 */
	public static MoreViewActivity more = null;

	/**
	 * A row's list position indexes both its label and the icon at the same index in the matching
	 * ImageId array. The loops in SettingData, SettingData2 and SettingData3 run to 2, 3 and 2, so
	 * each array must hold at least that many entries.
	 */
	private final String[] SettingText = new String[] { "检查新版本", "关于我们" };
	private final String[] SettingText2 = new String[] { "意见反馈", "推荐好友", "给我打分" };
	private final String[] SettingText3 = new String[] { "切换手机号码", "退出" };

	private final int[] ImageId = new int[] { R.drawable.update,
			R.drawable.about };
	private final int[] ImageId2 = new int[] { R.drawable.idear,
			R.drawable.tuijia, R.drawable.pinglun };
	private final int[] ImageId3 = new int[] { R.drawable.numberchange,
			R.drawable.exit };
	/**
	 * Every row uses index 0, the enabled arrow.
	 */
	private final int[] ArrowImg = new int[] { R.drawable.list_more_arrow,
			R.drawable.list_more_arrowunenable };

	public View main_view;
	private View quit_view;
	private View about_view;
	/**
	 * Holds whichever inflated view was last passed to setContentView; onKeyDown compares it with
	 * main_view by reference.
	 */
	public View CurrentView;

	private Button btnBack;

	private ListView settingList;

	private ListView settingList2;

	private ListView settingList3;

	private MoreViewAdapter settingAdapter;

	private MoreViewAdapter settingAdapter2;

	private MoreViewAdapter settingAdapter3;

	private Button btnOk;
	private Button btnCancel;

	/**
	 * Set to true just before changPhoneNumber switches to tab 0; nothing in this class sets it
	 * back to false.
	 */
	public static boolean isFromMoreView = false;

	private UpdateManager updater = null;

	/**
	 * Every message except READY_TO_UPDATE dismisses the progress dialog before the switch runs,
	 * so NETWORK_ERROR needs only its toast. The cases that call cancelProgress again just repeat
	 * that step.
	 */
	private final Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (UpdateManager.READY_TO_UPDATE != msg.what) {
				cancelProgress();
			}
			switch (msg.what) {
			case UpdateManager.READY_TO_UPDATE:
				cancelProgress();
				updater.executeUpdate();
				break;
			case UpdateManager.NETWORK_ERROR:
				showToast(R.string.tplayer_ecode04);
				break;
			case UpdateManager.NO_NEED_TO_UPDATE: {
				cancelProgress();
				// Tells the user the app is already at the latest version; the listener does
				// nothing for either button.
				CommonDialog dialog = new CommonDialog(MoreViewActivity.this);
				dialog.setOneButton(true);
				dialog.setLBtnName("确定");
				dialog.setContent("您好！当前已是最新版本。");
				dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
					@Override
					public void onCommonDialogOK() {

					}
					@Override
					public void onCommonDialogCancel() {

					}
				});
				dialog.show();
				break;
			}
			case UpdateManager.CANCEL_FORCE_UPDATE:
				// A refused forced update ends the whole process rather than only this activity.
				System.exit(0);
				break;
			case UpdateManager.UPDATE_LATER: {
				cancelProgress();
				// Choosing to update later brings the user back to the settings lists.
				enterMainView();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Fetches updater again with this activity's handler, so update results come here after the
	 * activity is resumed.
	 */
	protected void onResume() {
		updater = UpdateManager.getInstance(this, updateHandler);
		MainActivity.main.SetCurrentContext(this);
		super.onResume();
	}
	
	/**
	 * Does the same list wiring as enterMainView but does not set the content view or the title,
	 * so the caller must show main_view first. Each call builds new adapters and new listeners.
	 */
	public void ResumeList( View main_view ) {
		settingList = (ListView) main_view.findViewById(R.id.list_home_setting);
		settingList.setOnItemClickListener(new SettingListListener());
		settingAdapter = (MoreViewAdapter) SettingAdapter();
		settingList.setAdapter(settingAdapter);
		
		settingList2 = (ListView) main_view
				.findViewById(R.id.list_home_setting2);
		settingList2.setOnItemClickListener(new SettingListListener2());
		settingAdapter2 = (MoreViewAdapter) SettingAdapter2();
		settingList2.setAdapter(settingAdapter2);

		settingList3 = (ListView) main_view
				.findViewById(R.id.list_home_setting3);
		
		settingList3 = (ListView) main_view
				.findViewById(R.id.list_home_setting3);
		settingList3.setOnItemClickListener(new SettingListListener3());
		settingAdapter3 = (MoreViewAdapter) SettingAdapter3();
		settingList3.setAdapter(settingAdapter3);
		

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		more = MoreViewActivity.this;
		MainActivity.main.SetCurrentContext(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		main_view = inflater.inflate(R.layout.activity_more,
				null);
		quit_view = inflater.inflate(R.layout.quit, null);
		about_view = inflater.inflate(R.layout.more_about, null);
		updater = UpdateManager.getInstance(this, updateHandler);
		enterMainView();
	}

	/**
	 * Back on any view other than main_view returns to the lists. Back on main_view asks the user
	 * to confirm exit. Both paths return true so the system does not act on the key, while other
	 * keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			 if (main_view != CurrentView ) {
                 CurrentView = main_view;
                 MoreViewActivity.this.setContentView(MoreViewActivity.more.main_view);
                 MoreViewActivity.more.ResumeList( MoreViewActivity.more.main_view );
			 } else {
				 CommonDialog dialog = new CommonDialog(this);
				 dialog.setContent("是否确定退出？");
				 dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
				
					@Override
					public void onCommonDialogOK() {
						// The disconnect notice and the HTTP call in DisConnect are network work,
						// so they run off the UI thread.
						new Thread() {
							public void run() {
								ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
							    // A disconnect notice is sent only when the database says a
							    // connection is up. It is sent with the stored phone number and
							    // then followed by DisConnect.
							    if( FreeWlanDataBase.getInstance().GetIsConnected() ) {
								    WlanBusinessPlatformProtocol pro= WlanBusinessPlatformProtocol.getInstance();
		    						pro.DisConnectNotice( "http://203.0.113.10:2081/wlan/spi/service.do", mgr.get("phoneNumber"),"30","0");
		    						DisConnect();
							    }
							    // The stored GetWifiIsOpen flag decides whether Wi-Fi ends up on
							    // or off before the activity finishes.
							    if( FreeWlanDataBase.getInstance().GetWifiIsOpen() ) 
							    {
								   WifiAdmin.getInstance( getApplicationContext() ).OpenWifi();
							    }
							    else 
							    {
									   WifiAdmin.getInstance( getApplicationContext()).CloseWifi();	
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
			 ret = true;
		} else {
			  ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
   @Override
   public void onBackPressed() {
       Log.i("", "------onBackPressed");
       super.onBackPressed();
   }
	/**
	 * setContentView must come first so that findViewById finds tvVersion and btnBack inside
	 * about_view.
	 */
	private void about() {
		setContentView(about_view);
		CurrentView = about_view;
		setTitle(about_view, "关于");
        TextView view1=(TextView) findViewById(R.id.tvVersion);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterMainView();
			}
		});
	}

	/**
	 * Runs the same confirm-and-exit sequence as the back key on the main view.
	 */
	private void quit() {
		 CommonDialog dialog = new CommonDialog(this);
		 dialog.setContent("是否确定退出？");
		 dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
		
			@Override
			public void onCommonDialogOK() {
				new Thread() {
					public void run() {
						ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
					    if( FreeWlanDataBase.getInstance().GetIsConnected() ) {
						    WlanBusinessPlatformProtocol pro= WlanBusinessPlatformProtocol.getInstance();
		    				pro.DisConnectNotice( "http://203.0.113.10:2081/wlan/spi/service.do", mgr.get("phoneNumber"),"30","0");
		    				DisConnect();
					   }
					   if( FreeWlanDataBase.getInstance().GetWifiIsOpen() ) {
							   WifiAdmin.getInstance( getApplicationContext() ).OpenWifi();
					   }
					   else {
							   WifiAdmin.getInstance( getApplicationContext()).CloseWifi();	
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

	protected class SettingListListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Debugger.printLog("temp: position = " + position + " id = " + id);
			switch (position) {
			case 0: {
				// The progress dialog is shown before the branch. The install dialog's buttons or
				// any message reaching updateHandler dismiss it.
				showProgress("正在检查更新！",false);
				ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
				String fileName = mgr.get("FileName");
				String path = UpdateUtil.getPath(fileName);
				boolean needinstall = mgr.getBoolean("NeedInstall");
				// A downloaded package is waiting: offer to install it instead of checking again
		    	if( UpdateUtil.checkFileExist(path) && fileName != null && !"".equals(fileName) &&  needinstall )
		    	{
		    		CommonDialog dialog = new CommonDialog(MoreViewActivity.this);
		    		dialog.setLBtnName("安装");
					dialog.setContent("您好，已有新版本，建议您安装。");
					dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
				
						@Override
						public void onCommonDialogOK() {
							cancelProgress();
							ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
							// Keeps NeedInstall true, so the install offer is made again on the
							// next tap while the package file still exists.
							mgr.saveBoolean("NeedInstall", true);
							mgr.commit();
							Install();
						}
				
						@Override
						public void onCommonDialogCancel() {
							cancelProgress();
						}
					});
					dialog.show();
		    	}
		    	else
		    	{
		    		// Marks the check as started from this screen, then starts it; the outcome
		    		// arrives later as a message to updateHandler.
		    		updater.UpdateFromMore( true );
			    	updater.readyForUpdateNow();
		    	}
				break;
			}
			case 1:
				// Falls through to default, which only breaks.
				about();
			default:
				break;
			}
		}
		
	private static final long ALARM_TIMEOUT = 30 * 1000;
	}

	/**
	 * All three rows in the second list show the same placeholder toast ("section under
	 * construction") for 1000 units of MyToast's duration.
	 */
	protected class SettingListListener2 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				MyToast mytotast = new MyToast(MoreViewActivity.this);
				mytotast.show("栏目建设中", 1000);
				break;
			case 1:
				MyToast mytotast2 = new MyToast(MoreViewActivity.this);
				mytotast2.show("栏目建设中", 1000);
				break;
			case 2:
				MyToast mytotast3 = new MyToast(MoreViewActivity.this);
				mytotast3.show("栏目建设中", 1000);
			default:
				break;
			}
		}
	}
	
	/**
	 * Position 0 switches the phone number; position 1 exits through the same confirmation as the
	 * back key.
	 */
	protected class SettingListListener3 implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				changPhoneNumber();
				break;
			case 1:
				quit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the lists again with the title set and builds new adapters on each call, so any
	 * earlier row state is dropped.
	 */
	private void enterMainView() {
		this.setContentView(main_view);
		CurrentView = main_view;
		setTitle(main_view, "更多");
		settingList = (ListView) main_view.findViewById(R.id.list_home_setting);
		settingList.setOnItemClickListener(new SettingListListener());
		settingAdapter = (MoreViewAdapter) SettingAdapter();
		settingList.setAdapter(settingAdapter);

		settingList2 = (ListView) main_view
				.findViewById(R.id.list_home_setting2);
		settingList2.setOnItemClickListener(new SettingListListener2());
		settingAdapter2 = (MoreViewAdapter) SettingAdapter2();
		settingList2.setAdapter(settingAdapter2);

		settingList3 = (ListView) main_view
				.findViewById(R.id.list_home_setting3);
		
		settingList3 = (ListView) main_view
				.findViewById(R.id.list_home_setting3);
		settingList3.setOnItemClickListener(new SettingListListener3());
		settingAdapter3 = (MoreViewAdapter) SettingAdapter3();
		settingList3.setAdapter(settingAdapter3);

	}

	/**
	 * The keys and view ids match by position: HOME_IMG fills item_more_monitor, HOME_DEVICE_TEXT
	 * fills item_more_itemname and HOME_LOGOUT_IMG fills item_more_logout.
	 */
	private BaseAdapter SettingAdapter() {

		return new MoreViewAdapter(this, SettingData(),
				R.layout.list_item_more, new String[] { HOME_IMG,
						HOME_DEVICE_TEXT, HOME_LOGOUT_IMG }, new int[] {
						R.id.item_more_monitor, R.id.item_more_itemname,
						R.id.item_more_logout });
	}

	private BaseAdapter SettingAdapter2() {

		return new MoreViewAdapter(this, SettingData2(),
				R.layout.list_item_more, new String[] { HOME_IMG,
						HOME_DEVICE_TEXT, HOME_LOGOUT_IMG }, new int[] {
						R.id.item_more_monitor, R.id.item_more_itemname,
						R.id.item_more_logout });
	}

	private BaseAdapter SettingAdapter3() {

		return new MoreViewAdapter(this, SettingData3(),
				R.layout.list_item_more, new String[] { HOME_IMG,
						HOME_DEVICE_TEXT, HOME_LOGOUT_IMG }, new int[] {
						R.id.item_more_monitor, R.id.item_more_itemname,
						R.id.item_more_logout });
	}

	/**
	 * Builds one map per row. For example, i = 1 gives ImageId[1] (the about icon), the label
	 * "关于我们" and ArrowImg[0].
	 */
	private List<Map<String, Object>> SettingData() {
		List<Map<String, Object>> homeList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 2; i++) {
			Map<String, Object> homeMap = new HashMap<String, Object>();
			homeMap.put(HOME_IMG, ImageId[i]);
			homeMap.put(HOME_TXT_COLOR, textColor[0]);
			homeMap.put(HOME_DEVICE_TEXT, SettingText[i]);
			homeMap.put(HOME_LOGOUT_IMG, ArrowImg[0]);
			homeList.add(homeMap);

		}
		return homeList;
	}

	private List<Map<String, Object>> SettingData2() {
		List<Map<String, Object>> homeList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 3; i++) {
			Map<String, Object> homeMap = new HashMap<String, Object>();
			homeMap.put(HOME_IMG, ImageId2[i]);
			homeMap.put(HOME_TXT_COLOR, textColor[0]);
			homeMap.put(HOME_DEVICE_TEXT, SettingText2[i]);
			homeMap.put(HOME_LOGOUT_IMG, ArrowImg[0]);
			homeList.add(homeMap);
		}
		return homeList;
	}

	private List<Map<String, Object>> SettingData3() {
		List<Map<String, Object>> homeList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 2; i++) {
			Map<String, Object> homeMap = new HashMap<String, Object>();
			homeMap.put(HOME_IMG, ImageId3[i]);
			homeMap.put(HOME_TXT_COLOR, textColor[0]);
			homeMap.put(HOME_DEVICE_TEXT, SettingText3[i]);
			homeMap.put(HOME_LOGOUT_IMG, ArrowImg[0]);
			homeList.add(homeMap);

		}
		return homeList;
	}

	/**
	 * If there is no connection and no FreeWlanActivity timer running, it jumps straight to tab 0.
	 * Otherwise it first asks the user to confirm going offline.
	 */
	private void changPhoneNumber() {
		if (!FreeWlanDataBase.getInstance().GetIsConnected() && !FreeWlanActivity.isInTimerCount) {
			isFromMoreView = true;
			MainActivity.tabHost.setCurrentTab(0);
		} else {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setLBtnName("确定");
			dialog.setRBtnName("取消");
			dialog.setContent("您好，是否确定下线，切换手机号码？");
			dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
			
				@Override
				public void onCommonDialogOK() {
					new Thread() {
						public void run() {
							WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol.getInstance();
							pro.DisConnectNotice( "http://203.0.113.10:2081/wlan/spi/service.do", ConfigManager.getInstance( MoreViewActivity.this ).get("phoneNumber"),"30","0");
							DisConnect();
							WifiAdmin.getInstance( MoreViewActivity.this ).CloseWifi();
							// Stops the session timer and clears its flag, so a later call takes
							// the direct branch unless a connection is reported again.
							FreeWlanActivity.freewlan.stopTimer();
							FreeWlanActivity.isInTimerCount = false;
							isFromMoreView = true;
							// The tab switch changes views, so it is posted back to the UI thread
							// from the worker thread.
							runOnUiThread(new Runnable() {
								public void run() {
									MainActivity.tabHost.setCurrentTab(0);
								}
							});
						}
					}.start();
				}
			
				@Override
				public void onCommonDialogCancel() {
					
				}
			});
			dialog.show();
		}
		

	}

	/**
	 * Reads the saved package name and hands the file to the system package installer. The result
	 * returns to onActivityResult under INSTALL_INTENT_RET.
	 */
	private void Install()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
		String fileName = mgr.get("FileName");
		String path = UpdateUtil.getPath(fileName);
		if (fileName != null) 	
		{
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			this.startActivityForResult(intent, UpdateManager.INSTALL_INTENT_RET);
		}
	}
	
	/**
	 * Whatever resultCode the installer returns, NeedInstall is saved as true again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			case UpdateManager.INSTALL_INTENT_RET:
				  ConfigManager mgr = ConfigManager.getInstance(MoreViewActivity.this);
				  mgr.saveBoolean("NeedInstall", true);
				  mgr.commit();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Ends the whole process once the activity is destroyed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
	}

	/**
	 * Sends an HTTP GET to the proxy's disconnect URL when one is known, and decodes any reply as
	 * gb2312 text. The local connection and user flags are cleared whether or not the request was
	 * made or answered.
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
				String rec_xml_result = new String(resultDisConnect, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		FreeWlanDataBase.getInstance().setIsConnect(false);
		FreeWlanDataBase.getInstance().SetIsGetUser(false);
		FreeWlanActivity.isStopThread = false;
	}
}

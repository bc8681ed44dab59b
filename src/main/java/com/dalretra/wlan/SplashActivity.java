/*
 * Runs the app's launch sequence. onCreate records the Wi-Fi state and turns Wi-Fi off, stops at a
 * dialog if no SIM card is present, and otherwise updates first-run and daily flags in
 * configuration. It then starts a cycling progress counter and lets UpdateInstall choose between
 * an install prompt for a downloaded package, a forced update check, or going straight to number
 * retrieval. Those paths meet by posting NO_NEED_TO_UPDATE to splashHandler, which calls
 * getCellNumSecond; that either reuses a stored cell number or has LoadHandler run the
 * phone-number manager under a 30-second timeout. Both the success and the failure of retrieval
 * end in enterMainActivity.
 */
package com.dalretra.wlan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.g3eye.model.load.LoadHelper;
import com.dalretra.g3eye.model.load.LoadHelper.LoadErrInfo;
import com.dalretra.g3eye.model.load.LoadHelper.LoadInfo;
import com.dalretra.g3eye.model.load.Msg;
import com.dalretra.g3eye.net.apn.APNActivateFailedErros;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.ScriptRunner;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.help.HelpViewPager;
import com.dalretra.wlan.protocol.WlanUpdateClient;
import com.dalretra.wlan.tel.PhoneNumberManager;
import com.dalretra.wlan.update.UpdateManager;
import com.dalretra.wlan.update.UpdateUtil;
import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.SharedDB;
import com.dalretra.wlan.utils.Shortcuts;
import com.dalretra.wlan.utils.SimCard;
import com.dalretra.wlan.utils.UniqueMsgSifter;
import com.dalretra.wlan.utils.Util;
import com.dalretra.wlan.utils.WlanErrors;

import java.io.File;
import java.util.Calendar;

/**
 * 登陆页面 <pre>
 * 对于用户感知来说，SplashActivity应该大多数情况下应该是自动跳转到下一个的。
 * </pre>
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Serves twice: as a splashHandler message code and as the request code for the
	 * wireless-settings screen that is handled in onActivityResult.
	 */
	private static final int USER_GPRS_SETTING_RETURN = 1;     // 用户设置GPRS返回
	private static final int UPDATE_PROGRESS_BAR = 2;
	public static final int SPLASH_UPDATE_CHECK = 19;
	private static final int AVOID_BLACK_SCREEEN_DELAY_SUCCESS = 0;
	private static final int AVOID_BLACK_SCREEEN_DELAY_FAILED = 4;
	/**
	 * Request code for the package-installer intent started by Install; onActivityResult matches
	 * on it.
	 */
	public static final int INSTALL_END = 26;
	
	private ConfigManager mConfiguration;
	private LoadHandler loadHandler;
	private PhoneNumberManager mPhoneNumberManager;
	private BroadcastReceiver mNetworkStateReceiver;
	private ConnectivityManager conMan;
	private WifiAdmin wifiMan = null;
	private boolean savedWifiStatus = false;
	private boolean isSimCardExist = false;	
	private SimCard simCard = null;
	private UpdateManager updater = null;
	private AlertDialog guideUserOpenGprsDialog = null;
	private AlertDialog guideUserInsertSimCardDialog = null;	
	/**
	 * Only updateRunnable writes it. It steps by 10 and wraps to 0 on reaching 100, so it cycles
	 * through 10, 20, … 90, 0.
	 */
	private volatile int inc = 0; // 进度条的当前进度
	/**
	 * Together with isGetNumberTaskStarted, ensures updater.readyForUpdate and number retrieval
	 * each start at most once per activity instance, however many triggering messages arrive.
	 */
	private boolean isUpdateTaskStarted = false;
	private boolean isGetNumberTaskStarted = false;
	
	/** 
	 *  因为在SplashActivity中需要phonenumbermanager进行立即检测，所以整个Activity是否可用
	 *  应该由当前网络状态和用户是否设置这两个变量共同控制。
	 */
	private boolean networkTaskEnabled = false;
	/**
	 * Set whenever the GPRS dialog is shown. NetworkConnectionChangeReceiver consumes it once to
	 * retry retrieval after a connectivity change.
	 */
	private boolean isCanGetNumber = false;
	
	/**
	 * Reschedules itself every 300 ms from the first post in onCreate. Only stopUpdateProgressBar,
	 * called from onDestroy, ends the loop.
	 */
	Runnable updateRunnable = new Runnable() {
		public void run() {  
			inc += 10;
			// 当进度到了100 时，重新设置
			if(inc == 100){  
				inc = 0;
			}  
			splashHandler.postDelayed(updateRunnable, 300);
		}
	}; 

	/**
	 * Built during field initialisation, so it is bound to the main thread's looper. The same
	 * instance is passed to UpdateManager.getInstance, so this class and the updater share one
	 * message space.
	 */
	private final Handler splashHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {				
				case USER_GPRS_SETTING_RETURN: {
					// arg1 of 0 means success and leads into number retrieval; any other value is
					// turned into a string and looked up in WlanErrors for the toast text.
					if(msg.arg1 == 0) {
						WlanUpdateClient updateData = WlanUpdateClient.getInstance();
						Debugger.printLog("updateData's downUrl = " + updateData.GetDownloadUrl()+ "status = " + updateData.GetStatus() + "version = "  + updateData.GetVersion());
						Log.i("","---------------------------splashHandler.1.getCellNumSecond");
						splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
					} else {
						showToast(WlanErrors.getErrorMsg(String.valueOf(msg.arg1)));
					}
					
					break;
				}
				
				// The common entry point for number retrieval. The guard inside getCellNumSecond
				// decides whether anything actually happens.
				case UpdateManager.NO_NEED_TO_UPDATE: { // 第二次取号
					getCellNumSecond();
					break;
				}
				
				case AVOID_BLACK_SCREEEN_DELAY_SUCCESS: {					
					enterMainActivity(true);
					break;
				}
				
				case UpdateManager.CANCEL_UPDATE_DOWNLOAD: {
					finish();
					break;
				}
				
				case UpdateManager.UPDATE_LATER: {
					 Log.i("","---------------------------UPDATE_LATER"); 
					 splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
					 
					break;
				}			
				// Hands control to the updater, which owns the download and install steps from
				// here.
				case UpdateManager.READY_TO_UPDATE: { // 升级消息
					updater.executeUpdate();
					break;
				}
				
				case UpdateManager.NETWORK_ERROR:
				{
					showToast(R.string.tplayer_ecode03);
					// Returns instead of breaking; since nothing follows the switch, the effect is
					// the same.
					return;
				}
				
				case UpdateManager.CANCEL_FORCE_UPDATE: {
					// Ends the whole process rather than finishing the activity, so a declined
					// forced update leaves nothing running.
					System.exit(0);
					break;
				}
				
				case AVOID_BLACK_SCREEEN_DELAY_FAILED: {
					enterMainActivity(false);
					break;
				}
				
				// Posted from the install dialog when PhoneSave is set but root access is missing;
				// InitSplash then re-enables network tasks and continues.
				case SPLASH_UPDATE_CHECK: {
					InitSplash();
					break;
				}
			}
		}
	};
	
	private void stopUpdateProgressBar(){
		splashHandler.removeCallbacks(updateRunnable);
	}

	/**
	 * Mode flags handed to SharedDB together with the "help" store name that holds isFirstTimeRun.
	 */
	private final int spMode = Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE;
	private final String spNameHelp = "help";
	private boolean isFirstTimeRun = false;
	private SharedDB spResolver = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//检测每次开启是否是首次开启，有者结束
		if (!isTaskRoot()) {
			// When the activity is not the task root and was opened by a launcher MAIN intent, it
			// finishes at once, so relaunching from the icon returns to the existing task instead
			// of stacking a second splash.
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}
		setContentView(R.layout.splash);
		// The Wi-Fi state is stored in FreeWlanDataBase before Wi-Fi is closed, so the pre-launch
		// state is kept.
		WifiAdmin wifi = WifiAdmin.getInstance(this);
		FreeWlanDataBase.getInstance().SetWifiIsOpen(wifi.isWifiEnabled());
		wifi.CloseWifi();
		
		initGuideUserOpenGprsDialog();
		initInsertSimCardDialog();
		
		simCard = SimCard.getInstance(this);
		isSimCardExist = SimCard.hasSimCard();
		
		// Without a SIM only the dialog appears. loadHandler, mConfiguration, mPhoneNumberManager
		// and the receiver stay null, which is why onDestroy null-checks them.
		if (!isSimCardExist) {
			guideUserInsertSimCardDialog.setMessage("您好，请插入SIM卡。");
			guideUserInsertSimCardDialog.show();
		} else {

			// Created here on the main thread, so every result routed through sendMessage is
			// handled on that thread.
			loadHandler = new LoadHandler();
			mConfiguration = ConfigManager.getInstance(this);
			mPhoneNumberManager = PhoneNumberManager.getInstance(this);
			mPhoneNumberManager.init(mConfiguration);
	
			conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkStateReceiver = new NetworkConnectionChangeReceiver();
			registerReceiver(mNetworkStateReceiver, filter);
			
			// The editor is opened before any read or write and is committed and closed at the end
			// of both branches.
			spResolver = new SharedDB(getApplicationContext(), spNameHelp, spMode);
			spResolver.OpenEditor();
			// Defaults to true, so a missing key counts as the first run; writing false right
			// after makes this branch run once per install.
			isFirstTimeRun = spResolver.getValue("isFirstTimeRun", true);
			if (isFirstTimeRun) {
				Debugger.printLog("temp: isFirstTimeRun = " + isFirstTimeRun);
								
				spResolver.putValue("isFirstTimeRun", false);
				mConfiguration.save("AdImageIndex", "0");
				mConfiguration.saveBoolean("isCueUpdateShow", true);
				
				// 安装后第一次运行时，设置当前日期
				Calendar c = Calendar.getInstance();
				// Year, zero-based month and day are concatenated without separators or padding.
				// The value is only ever compared for string equality with the same construction
				// on later launches.
				String date = String.valueOf(c.get(Calendar.YEAR))+ String.valueOf(c.get(Calendar.MONTH))+ String.valueOf(c.get(Calendar.DATE));
				mConfiguration.save("Date",date);	
				mConfiguration.commit();
				if(!Shortcuts.isExisted(this)) {
					Debugger.printLog("temp: shortcut not exist!");
					Shortcuts.addShortcut2(this);
				}
			} else {
				Calendar c = Calendar.getInstance();
				String date = String.valueOf(c.get(Calendar.YEAR))
						+ String.valueOf(c.get(Calendar.MONTH))
						+ String.valueOf(c.get(Calendar.DATE));
				mConfiguration.get("Date");
				// A different day string turns isCueUpdateShow back on, so the update cue can
				// appear again once per day.
				if (!date.equals(mConfiguration.get("Date"))) {
					mConfiguration.saveBoolean(
							"isCueUpdateShow", true);
				}
				// With no install pending, Install and UpdateState are cleared, so UpdateInstall
				// below sees neither an install request nor a forced update.
				if(!mConfiguration.getBoolean("NeedInstall"))
				{
					mConfiguration.saveBoolean("Install", false);
					mConfiguration.saveBoolean("UpdateState",false);
					mConfiguration.commit();
				}
			}
			spResolver.commitEditor();
			spResolver.closeEditor();
			
			splashHandler.postDelayed(updateRunnable, 100);
			
			// UpdateInstall reads mConfiguration and may call updater, so both must be set before
			// this call.
			updater = UpdateManager.getInstance(this, splashHandler);
			UpdateInstall();
		}
	}

	/**
	 * Entry point for normal start-up. It is reached directly from UpdateInstall, after the
	 * install dialog is dismissed with a key, after the installer returns, and via
	 * SPLASH_UPDATE_CHECK.
	 */
	private void InitSplash() {
		wifiMan = WifiAdmin.getInstance(this);
		savedWifiStatus = wifiMan.isWifiEnabled();
		// When Wi-Fi is still on, it is recorded and closed here; number retrieval starts either
		// way.
		if ( savedWifiStatus ) {
			FreeWlanDataBase.getInstance().SetWifiIsOpen(savedWifiStatus);
			wifiMan.CloseWifi();
		}
		Log.i("","---------------------------InitSplash");
		// Must be set before the post, because getCellNumSecond returns immediately while
		// networkTaskEnabled is false.
		networkTaskEnabled = true;
		splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back finishes the activity only while UpdateState, the forced-update flag, is set; every
		// other key, or Back outside that state, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && 
			mConfiguration.getBoolean("UpdateState")) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void UpdateInstall()
	{
		boolean NeedInstall = mConfiguration.getBoolean("NeedInstall");
		boolean install = mConfiguration.getBoolean("Install");
		final boolean isForceUpdate = mConfiguration.getBoolean("UpdateState");
		// The prompt is offered only when both flags are set, the package file exists, and
		// FileName is non-empty. Otherwise a forced update goes to the update check, and anything
		// else continues with InitSplash.
		if(install && NeedInstall){
			// Cleared so that getCellNumSecond and updateFirst do nothing until a choice in the
			// install dialog, or a later branch here, re-enables them.
			networkTaskEnabled = false;
			String fileName = mConfiguration.get("FileName");
			String path = UpdateUtil.getPath(fileName);
			if (UpdateUtil.checkFileExist(path)) {
				if (null != fileName && !"".equals(fileName)) {
					CommonDialog dialog = new CommonDialog(this);
					dialog.setContent("您好，已有新版本，建议您安装。");
					dialog.setLBtnName("安装");
					if (isForceUpdate) {
						dialog.setRBtnName("退出");
					}
					else {
						dialog.setRBtnName("以后再说");
					}
					dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
						
						@Override
						public void onCommonDialogOK() {
							// NeedInstall is cleared before the installer is launched;
							// onActivityResult for INSTALL_END sets it back to true.
							mConfiguration.saveBoolean("NeedInstall", false);
							mConfiguration.commit();
							// With PhoneSave set, installation goes ahead only with root access.
							// Otherwise the flow falls back to SPLASH_UPDATE_CHECK and normal
							// start-up.
							if(mConfiguration.getBoolean("PhoneSave")){
								if (ScriptRunner.hasRootAccess(SplashActivity.this)) {
									Install();
								}else {
									splashHandler.sendEmptyMessage(SPLASH_UPDATE_CHECK);
								}
							} else {
								Install();
							}

						}

						@Override
						public void onCommonDialogCancel() {
							// Declining a forced update exits the process. Declining an optional
							// one re-enables network tasks and moves on to number retrieval.
							if (isForceUpdate){
								System.exit(0);
							} else {
								networkTaskEnabled = true;
								splashHandler
										.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
							}

						}
					});
					
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							switch(keyCode) {
							// Back and search act like declining. In the non-forced case they go
							// through InitSplash instead of sending NO_NEED_TO_UPDATE directly.
							case KeyEvent.KEYCODE_BACK:
							case KeyEvent.KEYCODE_SEARCH:
								if (isForceUpdate){
									System.exit(0);								
								} else {
									networkTaskEnabled = true;
									InitSplash();
								}
								
								ret = true;
								break;
							}
							
							return ret;
						}
					});
					
					dialog.show();
				} else {
					if (isForceUpdate) {
						// Set first because updateFirst returns immediately while
						// networkTaskEnabled is false.
						networkTaskEnabled = true;
						updater.UpdateFromSplash(true);
						updateFirst();
					} else {
						InitSplash();
					}
				}

			} else {
				// 安装包不存在
				if (isForceUpdate) {
					networkTaskEnabled = true;
					updater.UpdateFromSplash(true);
					updateFirst();
				} else {
					InitSplash();
				}
			}
		}
		else{
			InitSplash();
		}
	}
	/**
	 * Opens the package installer for the saved file through a file Uri and waits for its result
	 * under INSTALL_END. With no FileName it only re-enables network tasks and launches nothing.
	 */
	private void Install(){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		String fileName = mConfiguration.get("FileName");
		String path = UpdateUtil.getPath(fileName);
		if (fileName == null) {
			networkTaskEnabled = true;
		}
		else {
			intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
			startActivityForResult(intent, INSTALL_END);
		}
	}
	
	/**
	 * Runs on every connectivity change while the activity is registered. It keeps Wi-Fi closed
	 * once InitSplash has set wifiMan, and otherwise retries retrieval once for each time the GPRS
	 * dialog has been shown.
	 */
	class NetworkConnectionChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Debugger.printLog("ConnectionChangeReceiver onReceive() called!");

			NetworkInfo wifiNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			mobNetInfo.getExtraInfo();
			
			if (wifiNetInfo.isAvailable()) { 
				if (wifiMan != null) {
					wifiMan.CloseWifi();
				}				
			}					
			else if (isCanGetNumber) {
				isCanGetNumber = false;
				splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
			}
		}
	};
	
	/**
	 * Both overloads drop the message when loadHandler is null, which is the case after
	 * stopLoadHandler. Late results from the phone-number manager are then ignored.
	 */
	private void sendMessage(int what, long time) {
		if(loadHandler != null) {
			Message msg = loadHandler.obtainMessage(what);
			loadHandler.sendMessageDelayed(msg, time);
		}
	}

	private void sendMessage(Message msg) {
		if(loadHandler != null) {
			loadHandler.sendMessage(msg);
		}
	}

	/**
	 * The message depends on API level. Back and the single button both exit the process, since
	 * nothing can continue without a SIM.
	 */
	private void initInsertSimCardDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		
		String tips;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			tips = "请先行关闭飞行模式或插入Sim卡！";
		} else {
			tips = "未检测到SIM卡，请插入SIM卡后使用爱蹭网！";
		}
		dialog.setTitle("使用提示").setMessage(tips);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				boolean ret = false;
				switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					System.exit(0);
					ret = true;
					break;
				}
				return ret;
			}
		});
		
		dialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		guideUserInsertSimCardDialog = dialog.create();
	}
	
	/**
	 * Confirming opens the system wireless settings; their return triggers another retrieval
	 * attempt through onActivityResult. Back or cancel exits the process.
	 */
	private void initGuideUserOpenGprsDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("网络设置提示")
					  .setMessage("GPRS网络不可用，是否进行手动配置？");
		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
				switch(keyCode) {
				case KeyEvent.KEYCODE_BACK:
					System.exit(0);
					ret = true;
					break;
				}
				return ret;
			}
		});
		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), USER_GPRS_SETTING_RETURN);
            }
        });
		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
		guideUserOpenGprsDialog = dialogBuilder.create();
	}
	
	public boolean isGprsConnected(Context context) {
		boolean ret = false;
		
		// Fixed at 1, so the result comes from the mobile NetworkInfo alone: true while it is
		// connected or connecting, whatever the Wi-Fi state.
		final int sEnableMethod = 1;
		switch(sEnableMethod) {
		case 1:
			NetworkInfo mobNetInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			Util.printNetworkInfo(mobNetInfo);
			if(mobNetInfo.isConnectedOrConnecting()) {
				ret = true;
			}
			break;
		case 0:
			TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mgr.getNetworkType();
			
			if(TelephonyManager.NETWORK_TYPE_GPRS == networkType) {
				ret = true;
			}
			break;
		}
		
		return ret;
	}

	/**
	 * Gate for the forced-update check. A missing SIM or GPRS connection brings up the matching
	 * dialog and leaves isUpdateTaskStarted false, so a later call can still start the check.
	 */
	private void updateFirst () {
		if (!networkTaskEnabled || isUpdateTaskStarted) {
			return;
		}
		
		if (!isSimCardExist) {
			if (null != guideUserInsertSimCardDialog) {
				guideUserInsertSimCardDialog.hide();
			}
			guideUserInsertSimCardDialog.show();
		} else {
			if (null != guideUserOpenGprsDialog) {
				guideUserOpenGprsDialog.hide();
			}			
			if ( !isGprsConnected(this) ) {
				isCanGetNumber = true;
				guideUserOpenGprsDialog.show();
			} else {
				// Marked started before readyForUpdate is called, so any re-entry during the check
				// returns at the guard.
				isUpdateTaskStarted = true;
				updater.readyForUpdate();
			}			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 无SIM卡时取号与网络监听都未建立
		if (mPhoneNumberManager != null) {
			// mPhoneNumberManager is set only on the SIM path, and stopLoadHandler dereferences
			// it.
			stopLoadHandler();
		}
		stopUpdateProgressBar();
		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
		}
		// 离开后不再进入主界面
		splashHandler.removeMessages(AVOID_BLACK_SCREEEN_DELAY_SUCCESS);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		Debugger.printLog("onActivityResult called!");

		switch (requestCode) { 
			// Back from the wireless settings, retrieval is tried again whether or not the user
			// changed anything; getCellNumSecond checks GPRS afresh.
			case USER_GPRS_SETTING_RETURN:
				splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
				break;

			case UpdateManager.INSTALL_INTENT_RET:
				Debugger.printLog("temp: 安装返回");
				Log.i("","---------------------------INSTALL_INTENT_RET");
				mConfiguration.saveBoolean("NeedInstall", true);
				mConfiguration.commit();
				splashHandler.sendEmptyMessage(UpdateManager.NO_NEED_TO_UPDATE);
				break;
			// The installer has returned. A forced update finishes the activity; otherwise normal
			// start-up continues through InitSplash.
			case INSTALL_END:
				mConfiguration.saveBoolean("NeedInstall", true);
				mConfiguration.commit();
				if (mConfiguration.getBoolean("UpdateState")) {
					finish();
				}
				else {
					networkTaskEnabled = true;
					InitSplash();
				}
				break;
	} }
	
	private void startGhome() {
		// A 30-second timeout. LOAD_TIMEOUT_ERR enters the main activity without a number, so every other
		// result handled by LoadHandler removes it first.
		sendMessage(LoadErrInfo.LOAD_TIMEOUT_ERR, 30000L);// 30秒超时

		// The second argument is 3 on the first run and 1 afterwards; the first argument is the
		// same in both cases.
		if(isFirstTimeRun) {
			mPhoneNumberManager.setTimeout(10000, 3);
		} else {
			mPhoneNumberManager.setTimeout(10000, 1);
		}
		// okMsg and ErrMsg build identical Messages: the id becomes what and the text is stored
		// under "err". Both go to loadHandler, so success and error ids are told apart only by the
		// switch in LoadHandler.
		mPhoneNumberManager.start(new LoadHelper.LoadMessageCallback() {
			public void okMsg(Msg loadMsg) {
				Message msg = new Message();
				msg.what = loadMsg.getMsgId();
				Bundle data = new Bundle();
				data.putString("err", loadMsg.getMessage());
				msg.setData(data);
				
				sendMessage(msg);
			}
			
			public void ErrMsg(Msg loadMsg){
				Message msg = new Message();
				msg.what = loadMsg.getMsgId();
				Bundle data = new Bundle();
				data.putString("err", loadMsg.getMessage());
				msg.setData(data);
				
				sendMessage(msg);
			}
		}); 
	}

	private void getCellNumSecond () {
		// NO_NEED_TO_UPDATE can arrive from several places (the GPRS settings return, the update dialogs,
		// the network receiver). This guard makes every call after the first started attempt a
		// no-op, and blocks all calls while an install prompt holds networkTaskEnabled false.
		if (!networkTaskEnabled || isGetNumberTaskStarted) {
			return;
		}
		
		if (null != guideUserOpenGprsDialog) {
			guideUserOpenGprsDialog.hide();
		}			
		if ( !isGprsConnected(this) ) {
			isCanGetNumber = true;
			guideUserOpenGprsDialog.show();
		} else {
			// Set only once GPRS is confirmed, so an attempt that stopped at the GPRS dialog can
			// run again on the next NO_NEED_TO_UPDATE.
			isGetNumberTaskStarted = true;
			String phoneNumber = mConfiguration.get("simPhoneNumber");
			if (phoneNumber != null) {
				phoneNumber = phoneNumber.trim();
			}
			// A stored number is reused only if it is a valid cell number and the SIM UUID is
			// unchanged. Otherwise LOAD_GHOME, sent after 600 ms, runs startGhome to fetch a new
			// one.
			if(phoneNumber == null || TextUtils.isEmpty(phoneNumber) || !Util.isCellNum(phoneNumber)) { 
				// 加载Ghome
				sendMessage(LoadInfo.LOAD_GHOME, 600);
			}else {
				if ( simCard.isSimCardUUIDChanged() ) {
					// 加载Ghome
					sendMessage(LoadInfo.LOAD_GHOME, 600);
				} else {
					// The stored number is copied to phoneNumber, and the main screen opens with a
					// number after 3000 ms through AVOID_BLACK_SCREEEN_DELAY_SUCCESS.
					mConfiguration.save("phoneNumber", phoneNumber);
					mConfiguration.commit();
	
					splashHandler.sendEmptyMessageDelayed(AVOID_BLACK_SCREEEN_DELAY_SUCCESS, 3000);
				}
			}
		}		
	}

	private void stopLoadHandler() {
		mPhoneNumberManager.stop();
		// Nulling the field turns both sendMessage overloads and removeTimeoutMessage into no-ops
		// from here on.
		loadHandler = null;
	}
	
	/**
	 * Stops retrieval, opens HelpViewPager on the first run or MainActivity otherwise, passes
	 * whether a number was obtained, and finishes the splash.
	 */
	private void enterMainActivity(boolean isCellNumGotten) {
		Debugger.printCallstack();
		
		stopLoadHandler();
		
		Intent intent = new Intent();
		if(isFirstTimeRun) {
			intent.putExtra("isFirstTimeRun", true);
			intent.putExtra("isCellNumGotten", isCellNumGotten);
	        intent.setClass(this, HelpViewPager.class);
		} else {
			intent.setClass(this, MainActivity.class);
			intent.putExtra("isCellNumGotten", isCellNumGotten);
		}
		startActivity(intent);
		finish(); 
	}
	
	/**
	 * Receives the phone-number manager's results and the delayed LOAD_GHOME and timeout messages.
	 * Each handled outcome other than LOAD_GHOME ends in enterMainActivity.
	 */
	class LoadHandler extends Handler {
		private void removeTimeoutMessage() {
			if(loadHandler != null) {
				loadHandler.removeMessages(LoadErrInfo.LOAD_TIMEOUT_ERR);
			}
		}
		
		/**
		 * The ids handed to UniqueMsgSifter.
		 */
		int[] uniqueMsg = {LoadInfo.LOAD_GHOME, LoadErrInfo.LOAD_NO_MOBILE, LoadErrInfo.LOAD_PHONE_NULL_ERR,
				LoadInfo.LOAD_GETTING_NUMBER, LoadErrInfo.LOAD_GET_VERSION_ERR, LoadErrInfo.LOAD_TIMEOUT_ERR,
				LoadInfo.LOAD_GETTING_VERSION, LoadErrInfo.LOAD_NO_SIM_ERR, LoadInfo.LOAD_GETTING_VERSION_OK,
				LoadErrInfo.LOAD_ACTIVATE_APN_ERR};
		public UniqueMsgSifter uniMsgSifter = new UniqueMsgSifter(uniqueMsg);

		public void handleMessage(Message msg) {
			String phoneNumber = null;
			Debugger.printLog("temp: load handler's msg = " + msg.what);
			
			switch (msg.what){
			case LoadInfo.LOAD_GHOME: { // 加载Ghome
				startGhome();
				break;
			}
			
			case LoadErrInfo.LOAD_TIMEOUT_ERR: {
				Debugger.printLog("---LOAD_TIMEOUT_ERR--");
				Debugger.printLog("取号超时!");
				enterMainActivity(false);
				
				break;
			}
			
			case LoadErrInfo.LOAD_NO_SIM_ERR: {
				Debugger.printLog("---LOAD_NO_SIM_ERR--");
				
				removeTimeoutMessage();
				enterMainActivity(false);				
				
				break;
			}
			
			// The success case: the current SIM UUID is written to the shared store before the
			// main screen opens with a number. phoneNumber is read here only for the log line.
			case LoadInfo.LOAD_GETTING_VERSION: {
				removeTimeoutMessage();
				phoneNumber = mConfiguration.get("phoneNumber");
				Debugger.printLog("---LOAD_GETTING_NUMBER's cell = " + phoneNumber);
				String simCardUUID = simCard.getUUIDFromSimCard();
				simCard.writeUUIDtoSharedDB(simCardUUID);
				
				enterMainActivity(true);
				
				break;
			}
			
			case LoadErrInfo.LOAD_NO_MOBILE: {
				removeTimeoutMessage();
				Debugger.printLog("只有移动用户才能取号!");
				enterMainActivity(false);
				
				break;
			}
			
			case LoadErrInfo.LOAD_PHONE_NULL_ERR: { 
				removeTimeoutMessage();
				Debugger.printLog("接入点激活但仍取号失败!");
				enterMainActivity(false);
				
				break;
			}

			case LoadErrInfo.LOAD_ACTIVATE_APN_ERR: {
				Debugger.printLog("---LOAD_ACTIVATE_APN_ERR--");
				removeTimeoutMessage();				
				
				String errStrId = msg.getData().getString("err");
				int errId = -1;
				// Only a non-empty, all-digit text is parsed: "12" gives 12, while null, "" or
				// "x12" leave -1 for the APNActivateFailedErros lookup.
				if(!TextUtils.isEmpty(errStrId) && TextUtils.isDigitsOnly(errStrId)) {
					errId = Integer.valueOf(errStrId);
				}
				
				Debugger.printLog(APNActivateFailedErros.getErrorMsg(errId));				
				
				enterMainActivity(false);
				
				break;
			}
			
			// Any other id, such as LOAD_GETTING_NUMBER or LOAD_GETTING_VERSION_OK, is ignored and
			// leaves the timeout pending.
			default:
				break;
			}
		}
	};
}

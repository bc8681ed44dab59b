package com.dalretra.wlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.tools.BackService;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.MyToast;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.ProxyUserInfo;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.protocol.WlanBusinessPlatformProtocol;
import com.dalretra.wlan.protocol.WlanUpdateClient;
import com.dalretra.wlan.timer.TimePickerView;
import com.dalretra.wlan.update.UpdateManager;
import com.dalretra.wlan.update.UpdateUtil;
import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.MyPair;
import com.dalretra.wlan.utils.SharedDB;
import com.dalretra.wlan.utils.SimCard;
import com.dalretra.wlan.utils.Util;
import com.dalretra.wlan.utils.WlanErrors;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpException;

public class FreeWlanActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener, TimePicker.OnTimeChangedListener {
	/**
	 * Static handle to the running instance, set in onCreate; onKeyDown reads the verify layout
	 * and CurrentView through it.
	 */
	public static FreeWlanActivity freewlan = null;
	/**
	 * When true, a background GetPasswordAndConnect does not start its own Wi-Fi join, and a
	 * successful join in ConnectWifiResult always goes on to the portal login. A click on the main
	 * button sets it; starting a new ad round clears it.
	 */
	public static boolean isStopThread = false;// 连接还是断开线程停止
	public static boolean isInTimerCount = false;// 是否处于有效计时状态
	public static Intent AlertIntent = null;// 后台服务

	/**
	 * Set by a tap on the ad pager just before MainActivity switches to tab 1.
	 */
	public static int detailIndex = 0;// 跳到详细用户简介页面的特定Index
	public static boolean isFromMainActivity = false;// 用来构建跳到简介页面的标志位

	/**
	 * Page the slideshow timer advances; HANDLER_STATE_FLIPPING increments it and the page timer
	 * resets it to 0 after two advances.
	 */
	private int pagerIndex = 0;// VIEWPAGER的顺序
	private final String testResult = null;
	/**
	 * Stays true on the normal start path, where InitNetData already calls GetPasswordAndConnect,
	 * so the worker thread in enterADView skips it; onCreate clears it only on the path that first
	 * asks for the phone number.
	 */
	private boolean isInitData = true;// 初始化数据判断
	private final String spName = "help";// 配置文件名
	private final int spMode = Context.MODE_PRIVATE;// 操作文件属性
	SharedDB spResolver = null;// 操作文件

	/**
	 * True means the main button starts a connect; false means the button shows the re-fetch label
	 * and a click starts a new ad round instead.
	 */
	private boolean isConnectOrDis = true;// 连接或重新获取的判断
	public boolean isConnected = false;// 判断是否联上
	private boolean isCanFlipping = true;// 倒计时结束前广告不可点击
	private boolean isGetLeftCount = false;// 获取上网次数
	private Button btnOk = null;
	private final Button btnCancel = null;
	private Button btnReadyNetConnect = null;
	private EditText edtCellNum = null;
	private EditText edtVerifyCode = null;
	Button btnGetVerify;

	/**
	 * Number accepted by the request form; after the code check succeeds it is saved as
	 * phoneNumber.
	 */
	private String requestInputCellNum;// 验证手机号码
	private final WlanBusinessPlatformProtocol wlanDalretra = WlanBusinessPlatformProtocol
			.getInstance();
	private ConfigManager mConfiguration = null;

	private boolean isBackRun = false;// 程序最小化判断
	private boolean isBackFromDesk = false;// 程序回到前台

	/**
	 * True while a background attempt from GetPasswordAndConnect is running; the error cases in
	 * handler then skip the toast and button reset and only clear the flag.
	 */
	private boolean connectFromAd = false;// 为从后台连接wifi的判断

	private WLanProxyProtocol proxy;
	private HttpManager manager;
	private Timer verifytime;
	/**
	 * Counted down once per second from 15 by HANDLER_STATE_FLIPEND; the tick after it reaches 0
	 * enables the button and sets it back to 15.
	 */
	private int TimeIndex = 15;// 激活按钮倒计时
	/**
	 * Lockout of the get-code button after a code is sent, counted down by
	 * HANDLER_STATE_VERIFY_TIME and reset to 60 when it ends.
	 */
	private int VerifyTimeIndex = 60;// 验证码输入时间限制
	int mInitialHourOfDay = 0;
	int mInitialMinute = 0;
	boolean mIs24HourView;
	private final int SECOND = 1000;
	private final int MINUTE = 60000;
	private Timer mTimer;
	Handler VerifyHandle;
	Runnable VerifyRunnable;

	private ImageView imageView;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private ViewGroup group;
	private ArrayList<View> sale_list;
	private int ImageIndex = 0;

	private float TouchDownX = -1;
	private float TouchDownY = -1;

	ImageView imgmin1, imgmin2, imgsecond1, imgsecond2;
	/**
	 * Countdown digits read as min1 min2 : second1 second2, so 6,0,0,0 shows 60:00.
	 */
	private int min1 = 6, min2 = 0, second1 = 0, second2 = 0;

	/**
	 * Wall-clock time when the countdown started; onResume uses it to redraw the digits after time
	 * spent away.
	 */
	private long currentMill;
	View layoutAD;
	View layoutRequestVerifyCode;
	View layoutTimer;
	View CurrentView;
	Handler handler_timer;
	Runnable run_timer;

	/**
	 * Ad drawables shown three at a time; ImageIndex picks the group start.
	 */
	int[] imgFreeWlanAdId = { R.drawable.ad1, R.drawable.ad2, R.drawable.ad3,
			R.drawable.ad4, R.drawable.ad5, R.drawable.ad6 };
	/**
	 * In the shown code only its length is read, to bound ImageIndex in InitFlipping.
	 */
	private String[] adViews = {
			"file:///android_asset/demos/chihewanle/index.html",
			"file:///android_asset/demos/wuxianzhihui/index.html",
			"file:///android_asset/demos/chihewanle/index.html",
			"file:///android_asset/demos/wuxianzhihui/index.html",
			"file:///android_asset/demos/chihewanle/index.html",
			"file:///android_asset/demos/wuxianzhihui/index.html", };
	/**
	 * Serves both as the request code for the wireless settings screen and as a message case in
	 * upDateHandler.
	 */
	private static final int USER_GPRS_SETTING_RETURN = 1;

	/**
	 * Brings the home screen to the front so this activity stays alive behind it; the resulting
	 * onStop sets isBackRun, which makes CountTimeFinished start BackService when a session ends.
	 */
	public static void backToDesk(Activity activity) {// 最小化
		Intent MyIntent = new Intent(Intent.ACTION_MAIN);
		MyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		MyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		MyIntent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(MyIntent);
	}

	/**
	 * Switches to the countdown layout, resets the digits to 60:00, records the start time and
	 * starts run_timer, a one-second tick on the main thread; count is the remaining-chances text.
	 * It also schedules a one-shot task ten seconds later that starts the update check through
	 * updatehandle.
	 */
	private void startTimer(String count) {// 计时页面
		this.setContentView(layoutTimer);
		FreeWlanActivity.this.CurrentView = layoutTimer;
		isInTimerCount = true;// 激活计时状态
		setTitle(layoutTimer, "爱蹭网");// 设置标题

		Button btnSwitchToBg = (Button) layoutTimer.findViewById(R.id.btnSwitchToBg);// 切换到后台按钮
		TextView TimeLeftCount = (TextView) layoutTimer.findViewById(R.id.tvLeftChance);// 剩余次数文本

		imgmin1 = (ImageView) layoutTimer.findViewById(R.id.min1);
		imgmin2 = (ImageView) layoutTimer.findViewById(R.id.min2);
		imgsecond1 = (ImageView) layoutTimer.findViewById(R.id.second1);
		imgsecond2 = (ImageView) layoutTimer.findViewById(R.id.second2);
		min1 = 6;
		min2 = 0;
		second1 = 0;
		second2 = 0;

		currentMill = java.lang.System.currentTimeMillis();

		TimeLeftCount.setText(count);
		btnSwitchToBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToDesk(FreeWlanActivity.this);
			}
		});

		handler_timer = new Handler();
		run_timer = new Runnable() {
			@Override
			public void run() {
				Log.i("", "@@@@@@@@@@@@@@@@@@@@@timer-count");
				Debugger.printLog("@@@@@@@@@@@@@@@@@@@@@timer-count");
				// One tick: all digits zero sends message 0, which cascades into the end of the
				// session; a units-of-seconds digit of 0 wraps to 9 and borrows from the tens
				// through message 0; otherwise the units digit just drops. Example: from 60:00 the
				// first tick sets second2 to 9 and the borrow chain yields 59:59.
				if (second1 == 0 && second2 == 0 && min2 == 0 && min1 == 0) {
					TimerHandler.sendEmptyMessage(0);
				} else {
					if (second2 == 0) {
						second2 = 9;
						TimerHandler.sendEmptyMessage(0);
						TimerHandler.sendEmptyMessage(3);
					} else {
						second2 = second2 - 1;
						TimerHandler.sendEmptyMessage(3);
					}
				}
				// Reposts itself every second until the end path, AlertDisConnect, stopTimer or
				// onResume removes it.
				handler_timer.postDelayed(run_timer, 1000);
			}
		};
		handler_timer.post(run_timer);
		Timer tmpTimer = new Timer();
		TimerTask tmpTask = new TimerTask() {
			@Override
			public void run() {
				updatehandle.sendEmptyMessage(0);
			}
		};

		// Ten seconds after the countdown begins, updatehandle runs InitUpdateTool and updateFirst
		// on the main thread.
		tmpTimer.schedule(tmpTask, 10000);
	}

	/**
	 * Cancels pending ticks and resets the digit fields to 60:00; the digit images are not redrawn
	 * here.
	 */
	public void stopTimer() {
		handler_timer.removeCallbacks(run_timer);
		min1 = 6;
		min2 = 0;
		second1 = 0;
		second2 = 0;
	}

	/**
	 * Runs on a worker thread because the disconnect notice and DisConnect do network I/O; the
	 * dialog comes through HANDLER_STATE_TIMEEND on the main thread. If the activity has been
	 * stopped, BackService is started and its intent kept in AlertIntent.
	 */
	private void CountTimeFinished() {
		new Thread() {
			public void run() {
				WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
						.getInstance();
				pro.DisConnectNotice(
						"http://203.0.113.10:2081/wlan/spi/service.do",
						mConfiguration.get("phoneNumber"), "30", "0");

				DisConnect();// 断开连接
				handler.sendEmptyMessage(HANDLER_STATE_TIMEEND);
				if (isBackRun) {
					Log.i("", "------TimeFinish");
					AlertIntent = new Intent(FreeWlanActivity.this, BackService.class);
					FreeWlanActivity.this.startService(AlertIntent);// 开启后台服务
				}
			}
		}.start();
	}

	/**
	 * Borrow chain for the countdown: message 0 handles the tens of seconds, 1 the units of
	 * minutes, 2 the tens of minutes and 3 only redraws the units of seconds. Each case redraws
	 * its digit from the drawable named num plus the digit.
	 */
	private final Handler TimerHandler = new Handler() {// 计时器

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// With tens of seconds and both minute digits at 0 there is nothing left to
				// borrow, so the chain moves to message 1, which ends the session.
				if ((second1 == 0) && (min2 == 0) && (min1 == 0)) {
					TimerHandler.sendEmptyMessage(1);
				} else {
					if (second1 == 0) {
						second1 = 5;
						TimerHandler.sendEmptyMessage(1);
					} else
						second1 = second1 - 1;
				}
				String strsecond1 = "num" + second1;
				imgsecond1.setImageResource(GetResources(strsecond1));
				break;
			case 1:
				// Reached only on the tick after the display read 00:00, so the session ends one
				// second after 00:00 appears. The digits are reset before CountTimeFinished
				// starts.
				if ((min1 == 0) && (min2 == 0)) {
					handler_timer.removeCallbacks(run_timer);
					min1 = 6;
					min2 = 0;
					second1 = 0;
					second2 = 0;

					CountTimeFinished();
					return;
				}
				// Borrow from the tens of minutes: in the first tick from 60:00, min2 wraps to 9
				// and message 2 drops min1 from 6 to 5.
				if (min2 == 0) {
					min2 = 9;
					TimerHandler.sendEmptyMessage(2);
				} else
					min2 = min2 - 1;
				String strmin2 = "num" + min2;
				imgmin2.setImageResource(GetResources(strmin2));
				break;
			case 2:
				// Keeps the tens-of-minutes digit from going below 0.
				if (min1 != 0) {
					min1 = min1 - 1;
				}

				String strmin1 = "num" + min1;
				imgmin1.setImageResource(GetResources(strmin1));
				break;
			case 3:
				String strsecond2 = "num" + second2;
				imgsecond2.setImageResource(GetResources(strsecond2));
				break;
			}
		}
	};

	public void onChanged(com.dalretra.wlan.timer.TimePicker wheel, int oldValue,
			int initialMinute) {

	}

	/**
	 * Looks up a drawable id by name in this package; getIdentifier returns 0 when no drawable has
	 * that name.
	 */
	private int GetResources(String FileName) {
		Context ctx = this.getBaseContext();
		int resId = getResources().getIdentifier(FileName, "drawable",
				ctx.getPackageName());
		return resId;
	}

	private final boolean savedWifiStatus = false;
	private boolean isSimCardExist = false;
	private SimCard simCard = null;
	private AlertDialog guideUserOpenGprsDialog = null;
	private AlertDialog guideUserInsertSimCardDialog = null;
	private boolean isNetworkTaskStarted = false;
	private UpdateManager updater = null;

	/**
	 * Builds the two guide dialogs, reads whether a SIM is present, starts the inc runnable after
	 * 100 ms and gets UpdateManager with upDateHandler as its result target. updateFirst depends
	 * on all of these, so this must run first.
	 */
	private void InitUpdateTool() {
		initGuideUserOpenGprsDialog();
		initInsertSimCardDialog();
		simCard = SimCard.getInstance(this);
		isSimCardExist = SimCard.hasSimCard();

		upDateHandler.postDelayed(updateRunnable, 100);
		updater = UpdateManager.getInstance(this, upDateHandler);

	}

	/**
	 * Without a SIM, shows the insert-SIM dialog, whose only exits end the process. With a SIM,
	 * starts the update check unless a downloaded package is waiting: it skips only when FileName
	 * is non-empty, the file exists at its path and NeedInstall is true. Example: file present,
	 * name set, NeedInstall false, so the check starts.
	 */
	private void updateFirst() {
		if (!isSimCardExist) {
			if (null != guideUserInsertSimCardDialog) {
				guideUserInsertSimCardDialog.hide();
			}
			guideUserInsertSimCardDialog.show();

		} else {
			if (null != guideUserOpenGprsDialog) {
				guideUserOpenGprsDialog.hide();
			}
			ConfigManager mgr = ConfigManager.getInstance(FreeWlanActivity.this);
			String fileName = mgr.get("FileName");
			String path = UpdateUtil.getPath(fileName);
			boolean needinstall = mgr.getBoolean("NeedInstall");
			boolean bFileExist = UpdateUtil.checkFileExist(path);
			if (!bFileExist || null == fileName || "".equals(fileName)|| !needinstall) {
				isNetworkTaskStarted = true;
				updater.UpdateFromFreeWlan(true);
				updater.readyForUpdateNow();
			}
		}
	}

	private volatile int inc = 0;
	/**
	 * Cycles inc through 10, 20 up to 90, resets it to 0 on reaching 100, and reposts every 300 ms
	 * as long as upDateHandler's queue runs.
	 */
	Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			inc = inc + 10;
			if (inc == 100) {
				inc = 0;
			}
			upDateHandler.postDelayed(updateRunnable, 300);
		}
	};


	/**
	 * Receives the one-shot message from startTimer's Timer thread, so the dialogs and
	 * UpdateManager are set up on the main thread.
	 */
	private Handler updatehandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			FreeWlanActivity.this.InitUpdateTool();// 初始化升级
			updateFirst();

		}

	};
	/**
	 * Maps UpdateManager results to actions; CANCEL_FORCE_UPDATE ends the whole process with
	 * System.exit.
	 */
	private final Handler upDateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateManager.READY_TO_UPDATE:
				Debugger.printLog("**********UpdateManager.READY_TO_UPDATE");
				updater.executeUpdate();
				break;
			case USER_GPRS_SETTING_RETURN:
				// A zero arg1 only logs the update data; any other code is shown as the text
				// WlanErrors maps it to.
				if (msg.arg1 == 0) {
					WlanUpdateClient updateData = WlanUpdateClient.getInstance();
					Debugger.printLog("updateData's downUrl = "
							+ updateData.GetDownloadUrl() + "status = "
							+ updateData.GetStatus() + "version = "
							+ updateData.GetVersion());
				} else if (msg.arg1 != 0) {
					showToast(WlanErrors.getErrorMsg(msg.arg1 + ""));
				}
				break;
			case UpdateManager.NETWORK_ERROR:
				showToast(R.string.tplayer_ecode03);
				break;
			case UpdateManager.NO_NEED_TO_UPDATE:
				Debugger.printLog(" 无须升级! ");
				break;
			case UpdateManager.CANCEL_FORCE_UPDATE:
				System.exit(0);
				break;

			default:
				break;
			}
		}
	};
	private boolean isFirstTimeRun = false;
	private final String spNameHelp = "help";
	public boolean isCanDownLoad = false;

	/**
	 * Opens the package installer on the downloaded file and waits for a result; nothing is
	 * started when FileName is null.
	 */
	private void Install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		ConfigManager mgr = ConfigManager
				.getInstance(FreeWlanActivity.this);
		String fileName = mgr.get("FileName");
		String path = UpdateUtil.getPath(fileName);
		if (null != fileName) {
			intent.setDataAndType(Uri.fromFile(new File(path)),
					"application/vnd.android.package-archive");
			FreeWlanActivity.this
					.startActivityForResult(intent, UpdateManager.INSTALL_INTENT_RET);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case UpdateManager.INSTALL_INTENT_RET:
			ConfigManager mgr = ConfigManager
					.getInstance(FreeWlanActivity.this);
			// Any return from the installer request sets NeedInstall whatever resultCode is, and
			// while the file stays, updateFirst then skips the next check.
			mgr.saveBoolean("NeedInstall", true);
			mgr.commit();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * en is 1, so the switch takes the ConnectivityManager case: the result is true while the
	 * mobile network is connected or connecting.
	 */
	public boolean isGprsConnected(Context context) {
		int en = 1;
		boolean ret = false;
		switch (en) {
		case 0:
			TelephonyManager mgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = mgr.getNetworkType();
			if (TelephonyManager.NETWORK_TYPE_GPRS == networkType) {
				ret = true;
			}
			break;
		case 1:
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			Util.printNetworkInfo(mobNetInfo);

			if (mobNetInfo.isConnectedOrConnecting()) {
				ret = true;
			}

			break;
		default:
			break;
		}
		return ret;
	}

	/**
	 * Builds a dialog whose back key and only button both end the process. From API level 14 up
	 * the message also mentions airplane mode.
	 */
	private void initInsertSimCardDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(FreeWlanActivity.this);

		String tips = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			tips = "请先行关闭飞行模式或插入Sim卡！";
		} else {
			tips = "您好，请插入SIM卡。";
		}

		dialog
		.setTitle("使用提示")
		.setMessage(tips);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 boolean ret = false;
			        switch (keyCode) {
			        case KeyEvent.KEYCODE_BACK:

			            System.exit(0);
			            ret = true;
			            break;

			        default:
			            break;
			        }
			        return ret;
			}
		});

		dialog
		.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		guideUserInsertSimCardDialog = dialog.create();
	}
			/**
			 * 引导用户打开GPRS的对话框
			 */
	private void initGuideUserOpenGprsDialog() {

		// Confirming opens the wireless settings screen with USER_GPRS_SETTING_RETURN as request
		// code; cancel or back ends the process.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FreeWlanActivity.this);
		dialogBuilder
		.setTitle("网络设置提示")
		.setMessage("GPRS网络不可用，是否进行手动配置？");

		dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean ret = false;
		        switch (keyCode) {
		        case KeyEvent.KEYCODE_BACK:

		            System.exit(0);
		            ret = true;
		            break;

		        default:
		            break;
		        }
		        return ret;
			}
		});

		dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(intent, USER_GPRS_SETTING_RETURN);
			}

		});


		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				System.exit(0);
			}
		});


		guideUserOpenGprsDialog = dialogBuilder.create();

	}

	/**
	 * Asks before going offline; on OK a worker thread sends the disconnect notice, runs
	 * DisConnect, stops the countdown and resets its digits, then posts
	 * HANDLER_STATE_CLICK_DISCONNECT so the layout change happens on the main thread.
	 */
	private void AlertDisConnect() {

		final CommonDialog dialog = new CommonDialog(this);
		dialog.setContent("是否下线免费wifi，确认下线会直接返回到首页！");

		dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
			@Override
			public void onCommonDialogOK() {
				new Thread() {
					public void run() {
						WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
								.getInstance();
						pro.DisConnectNotice(
								"http://203.0.113.10:2081/wlan/spi/service.do",
								ConfigManager.getInstance(FreeWlanActivity.this).get(
										"phoneNumber"), "30", "0");

						DisConnect();// 断开连接
						handler_timer.removeCallbacks(run_timer);
						min1 = 6;
						min2 = 0;
						second1 = 0;
						second2 = 0;
						FreeWlanActivity.this.handler
								.sendEmptyMessage(FreeWlanActivity.HANDLER_STATE_CLICK_DISCONNECT);
					}
				}.start();
			}

			@Override
			public void onCommonDialogCancel() {
			}

		});

		dialog.show();
	}

	@Override
	protected void onPause() {
		// Leaving the verify form, or pausing while isFromMoreView is set, marks isBackFromDesk so
		// the next onResume does not reopen the verify form.
		if (MoreViewActivity.isFromMoreView
				|| CurrentView == FreeWlanActivity.this.layoutRequestVerifyCode) {
			isBackFromDesk = true;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// isBackRun tells CountTimeFinished to start BackService while the activity is not
		// visible.
		isBackRun = true;
		isBackFromDesk = true;// 判断是否是在后台情况
		super.onStop();

	}

	@Override
	protected void onStart() {
		isBackRun = false;
		// Because this sets isBackFromDesk, a resume that follows a stop never reopens the verify
		// form; onResume only clears the flag.
		isBackFromDesk = true;
		super.onStart();
	}

	/**
	 * Message codes for handler, posted from worker threads, timers and dialog callbacks so every
	 * widget change runs on the main thread.
	 */
	public static final int HANDLER_STATE_FLIPEND = 0;
	public static final int HANDLER_STATE_CONNECTING = 1;
	public static final int HANDLER_STATE_TXTPOINT = 2;
	public static final int HANDLER_STATE_TIMEEND = 3;
	public static final int HANDLER_STATE_VERTIFYCODEOUT = 4;
	public static final int HANDLER_STATE_GETNUMBER = 5;
	public static final int HANDLER_STATE_CONNECTED = 6;
	public static final int HANDLER_STATE_CONNECTINGERR = 7;
	public static final int HANDLER_STATE_FLIPPING = 8;
	public static final int HANDLER_STATE_USERERR = 9;
	public static final int HANDLER_STATE_FINDERR = 10;
	public static final int HANDLER_STATE_CONNECTERR = 11;
	public static final int HANDLER_STATE_REQUEST_VERIFY_CODE_RET = 12;
	public static final int HANDLER_STATE_CHECK_VERIFY_CODE_RET = 13;
	public static final int HANDLER_STATE_CLICK_DISCONNECT = 14;
	public static final int HANDLER_STATE_LEFTCOUNT_ERR = 15;
	public static final int HANDLER_STATE_VERIFY_TIME = 16;
	public static final int HANDLER_STATE_DESTROY_THREAD = 17;
	public static final int HANDLER_STATE_WIFILIST_NULL = 18;
	public static final int HANDLER_STATE_GETCOUNTERR = 19;

	// 界面状态处理
	Handler handler = new Handler() {
		// Main-thread state machine for the screen. The error cases check connectFromAd: a
		// background attempt fails silently and only clears the flag, while a user attempt
		// restores the button and shows a toast.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_STATE_FLIPEND:
				Log.i("", "---------------------------HANDLER_STATE_FLIPEND");
				// Example: TimeIndex 15 becomes 14 on the first tick and the label shows 13; at
				// the tick that leaves 1 the label shows 0, and the tick that leaves 0 shows 0
				// again.
				if (TimeIndex != 0 && -1 != TimeIndex) {
					isCanDownLoad = false;
					TimeIndex = TimeIndex - 1;
					String btnText;
					if (TimeIndex == 0) {
						btnText = "免费上网  (" + TimeIndex + ")";
					} else {
						btnText = "免费上网  (" + (TimeIndex - 1) + ")";
					}
					btnReadyNetConnect.setText(btnText);
					break;
				}
				// Reached on the tick after TimeIndex hits 0: the button is enabled, TimeIndex is
				// reset to 15 and taps on the ads are accepted.
				isCanDownLoad = true;
				btnReadyNetConnect.setText("点击上网");
				btnReadyNetConnect.setEnabled(true);
				btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
				TimeIndex = 15;
				isCanFlipping = true;
				break;
			case HANDLER_STATE_CONNECTING:
				Log.i("", "---------------------------HANDLER_STATE_CONNECTING");
				btnReadyNetConnect.setEnabled(false);
				btnReadyNetConnect.setBackgroundResource(R.drawable.btn_start_use_unenable);
				btnReadyNetConnect.setText("连接中，请稍后...");
				break;
			case HANDLER_STATE_TIMEEND:
				Log.i("", "---------------------------HANDLER_STATE_TIMEEND");
				TimeFinished();
				break;
			case HANDLER_STATE_VERTIFYCODEOUT:
				Log.i("", "---------------------------HANDLER_STATE_VERTIFYCODEOUT");
				new MyToast(FreeWlanActivity.this).show("验证码次数已经超过验证次数请重新获取", 3000);
				break;
			case HANDLER_STATE_CONNECTED: {
				Calendar calendar = Calendar.getInstance();
				Debugger.printLog("*****************************Connected----end"
						+ calendar.get(Calendar.HOUR)
						+ calendar.get(Calendar.MINUTE)
						+ calendar.get(Calendar.SECOND));
				Log.i("", "---------------------------HANDLER_STATE_CONNECTED");
				ConnectSucceed();
				break;
			}
			case HANDLER_STATE_CONNECTINGERR: {
				Log.i("", "---------------------------HANDLER_STATE_CONNECTINGERR");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				btnReadyNetConnect.setText("点击上网");
				btnReadyNetConnect.setEnabled(true);
				btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
				MyToast toast = new MyToast(FreeWlanActivity.this);
				toast.show("登陆失败，请您重新点击上网。感谢您使用！", 3000);
				break;
			}
			case HANDLER_STATE_FLIPPING:
				Log.i("", "---------------------------HANDLER_STATE_FLIPPING");
				// The ViewPager shows the next page; the page timer stops this after two advances.
				pagerIndex = pagerIndex + 1;
				viewPager.setCurrentItem(pagerIndex);
				break;
			case HANDLER_STATE_USERERR:
				Log.i("", "---------------------------HANDLER_STATE_USERERR");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				btnReadyNetConnect.setEnabled(true);
				btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
				if (!connectFromAd) {
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					btnReadyNetConnect.setText("点击上网");
					MyToast toast = new MyToast(FreeWlanActivity.this);
					toast.show("您好！获取上网帐号失败，请您重新尝试连接。感谢您使用！", 3000);
				} else {
					connectFromAd = false;
				}
				// Wi-Fi is turned off whether or not the attempt was a background one.
				WifiAdmin.getInstance(FreeWlanActivity.this).CloseWifi();
				break;
			case HANDLER_STATE_FINDERR:
				Log.i("", "---------------------------HANDLER_STATE_FINDERR");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				isConnected = false;
				if (!connectFromAd) {
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					btnReadyNetConnect.setText("点击上网");
					MyToast toast = new MyToast(FreeWlanActivity.this);
					toast.show("您好!您目前所在区域未有爱蹭网热点覆盖，请您换个区域后再试。感谢您使用！", 3000);
					break;
				}
				connectFromAd = false;
				break;
			case HANDLER_STATE_CONNECTERR:
				Log.i("", "---------------------------HANDLER_STATE_CONNECTERR");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				isConnected = false;
				if (!connectFromAd) {
					btnReadyNetConnect.setText("点击上网");
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					MyToast toast = new MyToast(FreeWlanActivity.this);
					toast.show("登陆失败，请您重新点击上网。感谢您使用！", 3000);
					break;
				}
				connectFromAd = false;
				break;
			case HANDLER_STATE_REQUEST_VERIFY_CODE_RET: {
				Log.i("", "---------------------------HANDLER_STATE_REQUEST_VERIFY_CODE_RET");
				cancelProgress();
				btnGetVerify.setEnabled(true);
				// On success the OK button is wired for the code check and the 60-second lockout
				// starts ticking at once with period 1 s.
				if (msg.arg1 == 0) {
					checkVerifyCode();
					verifytime = new Timer();
					TimerTask verifyTask = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(HANDLER_STATE_VERIFY_TIME);
						}
					};
					verifytime.schedule(verifyTask, 0, 1000);
					new MyToast(FreeWlanActivity.this).show("您好!验证码已发送至您手机，请您在60秒内输入验证码。", 3000);
					break;
				}
				String err = WlanErrors.getErrorMsg(msg.getData().getString("err"));
				String phoneNumber = edtCellNum.getText().toString();
				// Any **** in the mapped error message is replaced with the number typed into the
				// form.
				err = err.replace("****", phoneNumber);
				MyToast toast = new MyToast(FreeWlanActivity.this);
				toast.show(err, 3000);
				break;
			}
			case HANDLER_STATE_CHECK_VERIFY_CODE_RET: {
				Log.i("", "---------------------------HANDLER_STATE_CHECK_VERIFY_CODE_RET");
				cancelProgress();
				// Success stops the lockout, frees the form, writes the SIM UUID and stores the
				// number before a fresh login.
				if (msg.arg1 == 0) {
					verifytime.cancel();
					VerifyTimeIndex = 60;
					btnGetVerify.setText("获取验证码");
					btnGetVerify.setEnabled(true);
					edtCellNum.setText("");
					edtCellNum.setEnabled(true);
					SimCard simCard = SimCard.getInstance(FreeWlanActivity.this);
					String uuid = simCard.getUUIDFromSimCard();
					simCard.writeUUIDtoSharedDB(uuid);
					if (!MoreViewActivity.isFromMoreView) {
						// simPhoneNumber is saved only when the form was not opened from the more
						// view; phoneNumber is always saved.
						mConfiguration.save("simPhoneNumber", requestInputCellNum);
					}
					mConfiguration.save("phoneNumber", requestInputCellNum);
					mConfiguration.commit();
					isConnectOrDis = true;
					isConnected = false;
					FreeWlanDataBase.getInstance().SetIsGetUser(false);
					// InitNetData logs in and starts a background credential fetch for the new
					// number; enterADView(true) with isConnectOrDis true then starts a full ad
					// round.
					InitNetData();
					MoreViewActivity.isFromMoreView = false;
					enterADView(true);
					break;
				}
				edtVerifyCode.setText("");
				String err = WlanErrors.getErrorMsg(msg.getData().getString("err"));
				MyToast toast = new MyToast(FreeWlanActivity.this);
				toast.show(err, 3000);
				break;
			}
			case HANDLER_STATE_CLICK_DISCONNECT:
				// With isConnectOrDis false, enterADView only swaps the layout; the button keeps
				// its earlier listener, whose next click starts a new ad round.
				isConnectOrDis = false;
				btnReadyNetConnect.setText("重新获取");
				FreeWlanDataBase.getInstance().SetIsGetUser(false);
				enterADView(true);
				break;
			case HANDLER_STATE_LEFTCOUNT_ERR:
				FreeWlanDataBase.getInstance().setIsConnect(false);
				if (!connectFromAd) {
					btnReadyNetConnect.setText("点击上网");
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					MyToast toast = new MyToast(FreeWlanActivity.this);
					toast.show("您好！剩余上网次数获取失败，请您稍后再试。感谢您使用！", 3000);
					break;
				}
				connectFromAd = false;
				break;
			case HANDLER_STATE_VERIFY_TIME:
				// Example: the first tick arrives at once and leaves 59; after 60 ticks the value
				// is 0, and the 61st re-enables the form, resets to 60 and cancels the timer.
				if (VerifyTimeIndex != 0 && -1 != VerifyTimeIndex) {
					VerifyTimeIndex = VerifyTimeIndex - 1;
					btnGetVerify.setEnabled(false);
					edtCellNum.setEnabled(false);
					String btnText = "获取验证码  (" + VerifyTimeIndex + ")";
					btnGetVerify.setText(btnText);
					break;
				}
				btnGetVerify.setEnabled(true);
				edtCellNum.setEnabled(true);
				VerifyTimeIndex = 60;
				btnGetVerify.setText("获取验证码");
				verifytime.cancel();
				break;
			case HANDLER_STATE_WIFILIST_NULL:
				Log.i("", "---------------------------HANDLER_STATE_WIFILIST_NULL");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				isConnected = false;
				if (!connectFromAd) {
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					btnReadyNetConnect.setText("点击上网");
					MyToast toast = new MyToast(FreeWlanActivity.this);
					toast.show("爱蹭网上网热点查找失败，请重试！", 3000);
					break;
				}
				connectFromAd = false;
				break;
			// Posted when the credential request returns code 120; Wi-Fi is turned off in both
			// branches.
			case HANDLER_STATE_GETCOUNTERR:
				Log.i("", "---------------------------HANDLER_STATE_GETCOUNTERR");
				FreeWlanDataBase.getInstance().setIsConnect(false);
				if (!connectFromAd) {
					btnReadyNetConnect.setText("点击上网");
					btnReadyNetConnect.setEnabled(true);
					btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
					MyToast toast = new MyToast(FreeWlanActivity.this);
					String phoneNumber = mConfiguration.get("phoneNumber");
					String content = "您好！" + phoneNumber
							+ "号码今日获取验证码次数已使用完，请您明日再试。感谢您的使用！";
					toast.show(content, 3000);
				} else {
					connectFromAd = false;
				}
				WifiAdmin.getInstance(FreeWlanActivity.this).CloseWifi();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the ad layout. With isGetNumber true and isConnectOrDis true it starts a round: resets
	 * the dots, may load the next ad group, starts the slideshow, a background attempt and the
	 * 15-second button countdown, and wires the connect button. With isGetNumber false the button
	 * instead opens the verify form.
	 */
	public void enterADView(boolean isGetNumber) {
		this.setContentView(layoutAD);
		FreeWlanActivity.this.CurrentView = layoutAD;

		isInTimerCount = false;// 取消计时状态
		setTitle(layoutAD, "爱蹭网");
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				// Every touch is consumed until the button countdown ends; after that false is
				// returned so the pager still handles swipes.
				if (isCanFlipping) {// 倒计时结束前不响应点击
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						TouchDownX = event.getX();
						TouchDownY = event.getY();
					} else {
						if (MotionEvent.ACTION_UP == event.getAction()) {
							// A tap needs the up point less than 20 px right of the down point and
							// within 20 px vertically. Example: down at (100,200), up at (110,205)
							// counts as a tap; up at (125,205) does not, and any up point to the
							// left passes.
							if (event.getX() < TouchDownX + 20
									&& event.getY() < TouchDownY + 20
									&& event.getY() > TouchDownY - 20) {
								// Turns the shown page into an ad index: after a group load
								// ImageIndex has already moved 3 ahead, so with ImageIndex 6 page
								// 1 gives detailIndex 4.
								if (ImageIndex <= 0)
									FreeWlanActivity.detailIndex = ImageIndex
											+ viewPager.getCurrentItem();
								else
									FreeWlanActivity.detailIndex = ImageIndex
											- 3 + viewPager.getCurrentItem();

								FreeWlanActivity.isFromMainActivity = true;
								MainActivity.tabHost.setCurrentTab(1);
							}
						}
					}
					consumed = false;
				}
				return consumed;
			}
		});

		if (isConnectOrDis && isGetNumber) {
			// 初始化图片数据
			isCanFlipping = false;
			isConnected = false;
			for (int i = 0; i < sale_list.size(); i++) {
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.ad_point_selected);
				} else {
					imageViews[i].setImageResource(R.drawable.ad_point);
				}
			}
			LayoutInflater inflater = getLayoutInflater();
			// With six ads the index cycles 0, 3, 6, 0: from 0 it only moves to 3, from 3 pages
			// are built from ads 3 to 5 and it moves to 6, and from 6 it wraps to 0.
			if (ImageIndex > 0 && ImageIndex <= imgFreeWlanAdId.length - 3) {
				// 初始化广告图片
				View sale_ad1 = inflater.inflate(R.layout.sale_ad1, null);
				View sale_ad2 = inflater.inflate(R.layout.sale_ad2, null);
				View sale_ad3 = inflater.inflate(R.layout.sale_ad3, null);
				ImageView img1 = (ImageView) sale_ad1
						.findViewById(R.id.img_sale_ad1);
				img1.setBackgroundResource(imgFreeWlanAdId[ImageIndex]);
				ImageView img2 = (ImageView) sale_ad2
						.findViewById(R.id.img_sale_ad2);
				img2.setBackgroundResource(imgFreeWlanAdId[ImageIndex + 1]);
				ImageView img3 = (ImageView) sale_ad3
						.findViewById(R.id.img_sale_ad3);
				img3.setBackgroundResource(imgFreeWlanAdId[ImageIndex + 2]);
				sale_list.clear();
				sale_list.add(sale_ad1);
				sale_list.add(sale_ad2);
				sale_list.add(sale_ad3);

				viewPager.setAdapter(new MyAdapter());
				viewPager
						.setOnPageChangeListener(new MyListener());
				ImageIndex = ImageIndex + 3;
			} else if (ImageIndex >= imgFreeWlanAdId.length - 3) {
				ImageIndex = 0;
			} else {
				ImageIndex = ImageIndex + 3;
			}
			ConfigManager mgr = ConfigManager
					.getInstance(FreeWlanActivity.this);
			// Saved so the next onCreate and ResumeFlipping continue the rotation.
			mgr.save("AdImageIndex", String.valueOf(ImageIndex));// 保存图片全局
			mgr.commit();
			Timer pageTime = new Timer();
			TimerTask pageTask = new TimerTask() {
				@Override
				public void run() {
					// Runs every 5 s after a 5 s delay: from pagerIndex 0 the pager moves at 5 s
					// and 10 s, and at 15 s the index resets to 0 and the timer stops.
					if (pagerIndex < 2) {
						handler.sendEmptyMessage(HANDLER_STATE_FLIPPING);// 轮询图片
					} else {
						pagerIndex = 0;// 复位
						pageTime.cancel();
					}
				}
			};
			pageTime.schedule(pageTask, 5000, 5000);

			// Only runs a background attempt once onCreate has cleared isInitData.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!isInitData) {
						GetPasswordAndConnect();
					}
				}
			}).start();
			// 设置btn状态
			btnReadyNetConnect = (Button) findViewById(R.id.btnReadyNetConnect);
			// Disabled until the 15-second countdown ends; the label starts at 14 to match the
			// first tick's display.
			btnReadyNetConnect.setEnabled(false);
			btnReadyNetConnect.setBackgroundResource(R.drawable.btn_start_use_unenable);
			btnReadyNetConnect.setText("免费上网(14)");
			Timer btnTime = new Timer();// 激活btn按钮
			TimerTask btnTask = new TimerTask() {
				@Override
				public void run() {
					// Once TimeIndex reaches 0 this timer is cancelled, but the final message
					// still goes out to enable the button.
					if (TimeIndex == 0) {
						btnTime.cancel();
					}
					handler.sendEmptyMessage(HANDLER_STATE_FLIPEND);
				}
			};
			btnTime.schedule(btnTask, 1000, 1000);

			btnReadyNetConnect.setOnClickListener(new View.OnClickListener() {// 按钮监听
						@Override
						public void onClick(View v) {
							// A null or "0" LeftCount falls through to the no-chances dialog; an
							// empty string means no count is stored yet and connects directly.
							String count = mConfiguration.get("LeftCount");
							Debugger.printLog("********btnReadyNetConnect.ClickCount"
									+ count);
							if (null != count && !"0".equals(count)
									&& !"".equals(count)) {
								if (isConnectOrDis) {// 判断是否重新获取,否则执行连接
									new Thread(new Runnable() {
										@Override
										public void run() {
											handler
													.sendEmptyMessage(HANDLER_STATE_CONNECTING);
											// Already on houfufei and marked connected, so only
											// the portal login runs; otherwise the full
											// connectwlan path runs.
											if (!IsNeedReConnect() && isConnected) {
												Debugger
														.printLog("********IsNeedReConnect() || !isConnected = false");
												ConnectFreeWlan();
											} else {
												Debugger
														.printLog("********IsNeedReConnect() || !isConnected = true");
												connectFromAd = false;
												isStopThread = true;
												connectwlan();
											}
										}
									}).start();
								} else {
									// Re-fetch label: the click starts a new ad round instead of
									// connecting.
									isConnectOrDis = true;
									isStopThread = false;
									enterADView(true);
								}
							} else if ("".equals(count)) {
								connectFromAd = false;
								isStopThread = true;
								handler
										.sendEmptyMessage(HANDLER_STATE_CONNECTING);
								new Thread() {
									public void run() {
										connectwlan();
									}
								}.start();
							} else {
								// 今日免费次数已用完
								CommonDialog dialog = new CommonDialog(
										FreeWlanActivity.this);
								dialog.setOneButton(true);
								dialog.setLBtnName("确定");
								dialog
										.setContent("您好！您今日免费上网次数已使用完，请您明日再试。感谢您的使用！");

								dialog
										.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
											@Override
											public void onCommonDialogOK() {
												isConnectOrDis = false;
												btnReadyNetConnect
														.setEnabled(false);
												btnReadyNetConnect
														.setBackgroundResource(R.drawable.btn_start_use_unenable);
												btnReadyNetConnect
														.setText("重新获取");
												FreeWlanDataBase data = FreeWlanDataBase
														.getInstance();
												data.SetIsGetUser(false);
												enterADView(true);
											}

											@Override
											public void onCommonDialogCancel() {

											}

										});
								dialog.show();
							}
						}
					});
		}
		if (!isGetNumber) {
			btnReadyNetConnect = (Button) findViewById(R.id.btnReadyNetConnect);
			btnReadyNetConnect.setText("验证号码");
			btnReadyNetConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestVerifyCode();
				}
			});
		}
	}

	/**
	 * Background connect attempt, run on worker threads from InitNetData and enterADView. It
	 * fetches credentials only when none are held or they are invalid, with errors silenced
	 * through connectFromAd. The Wi-Fi join is skipped when LeftCount is "0" or a user click has
	 * set isStopThread.
	 */
	private void GetPasswordAndConnect() {
		FreeWlanDataBase data = FreeWlanDataBase.getInstance();
		connectFromAd = true;
		if (!data.GetIsGetUser() || !data.IsUserValid()) {// 第一次连接先获取信息判断
			if (GetUserNameAndPWD(false)) {
				Calendar c = Calendar.getInstance();
				data.SetUserStartTime(c.get(Calendar.HOUR_OF_DAY),
						c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
				data.SetIsGetUser(true);
				if (!"0".equalsIgnoreCase(mConfiguration.get("LeftCount"))) {
					WifiAdmin wifiMan = WifiAdmin.getInstance(this);
					wifiMan.OpenWifi();// 打开WIFI
					if (!isStopThread) {
						wifiMan = WifiAdmin.getInstance(this);
						wifiMan.ConnectWifiByName("houfufei", this, false,
								netCallback);// 连接houfufei
					}
				}
			} else {
				data.SetIsGetUser(false);
			}
		}
	}

	/**
	 * Returns false only when Wi-Fi is connected and WifiAdmin reports the SSID houfufei.
	 */
	private boolean IsNeedReConnect() {
		boolean IsNeed = true;
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			WifiAdmin wifiMan = WifiAdmin.getInstance(this);
			wifiMan.GetWifiInfo();
			String ssid = wifiMan.GetSSID();
			if (ssid != null && ssid.equals("houfufei")) {
				IsNeed = false;
			}
		}
		return IsNeed;
	}

	/**
	 * Builds the three starting pages and their dot indicators once; enterADView uses viewPager,
	 * imageViews and sale_list, so this must run first. Example: a saved ImageIndex of 4 exceeds 6
	 * - 3 and is reset to 0.
	 */
	private void InitFlipping() {
		LayoutInflater inflater = getLayoutInflater();

		if (ImageIndex > adViews.length - 3)
			ImageIndex = 0;
		sale_list = new ArrayList<View>();

		sale_list.add(inflater.inflate(R.layout.sale_ad1, null));
		sale_list.add(inflater.inflate(R.layout.sale_ad2, null));
		sale_list.add(inflater.inflate(R.layout.sale_ad3, null));

		imageViews = new ImageView[sale_list.size()];
		ViewGroup group = (ViewGroup) layoutAD.findViewById(R.id.viewGroup);
		group.setEnabled(false);
		viewPager = (ViewPager) layoutAD.findViewById(R.id.viewPager);
		// A limit of 3 keeps all three pages attached.
		viewPager.setOffscreenPageLimit(3);

		for (int i = 0; i < sale_list.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ls.weight = 1.0f;
			imageView.setLayoutParams(ls);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(5, 0, 5, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.ad_point_selected);
			} else {
				imageViews[i].setImageResource(R.drawable.ad_point);
			}
			group.addView(imageViews[i]);
		}

		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());

	}

	private void checkVerifyCode() {
		checkVerifyDlg(layoutRequestVerifyCode);
	}

	/**
	 * Refills the form with the requested number and wires OK to check the typed code on a worker
	 * thread; the outcome returns as HANDLER_STATE_CHECK_VERIFY_CODE_RET.
	 */
	private void checkVerifyDlg(View view) {
		edtCellNum = (EditText) view.findViewById(R.id.edtCellNum);
		edtCellNum.setText(requestInputCellNum);
		edtVerifyCode = (EditText) view.findViewById(R.id.edtVerifyNum);

		btnOk = (Button) view.findViewById(R.id.btnOk);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String cellNum = edtCellNum.getText().toString().trim();
				final String verifyCode = edtVerifyCode.getText().toString();

				showProgress("正在校验...", true);

				new Thread(new Runnable() {
					@Override
					public void run() {
						MyPair<Integer, String> retPair = wlanDalretra.checkVerifyCode(
								"http://203.0.113.10:2081/wlan/spi/service.do",
								cellNum, verifyCode);

						Message msg = new Message();
						msg.what = HANDLER_STATE_CHECK_VERIFY_CODE_RET;
						msg.arg1 = retPair.first;
						Bundle data = new Bundle();
						data.putString("err", retPair.second);
						Debugger.printLog("temp: 校验验证码返回：" + retPair.second);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}).start();

			}
		});
	}

	/**
	 * Shows the verify form, titled by whether it was opened from the more view, and wires its
	 * back button before the form fields.
	 */
	private void requestVerifyCode() {
		this.setContentView(layoutRequestVerifyCode);
		FreeWlanActivity.this.CurrentView = layoutRequestVerifyCode;
		if (MoreViewActivity.isFromMoreView) {
			setTitle("验证手机号码");
			TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
			if (tvTitle!=null) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText("验证手机号码");
			}
		} else {
			setTitle("验证本机号码");
			TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
			if (tvTitle!=null) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText("验证本机号码");
			}
		}

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back undoes the lockout and then returns to the countdown or ad layout plus tab
				// 3 for the more-view case, or to the ad layout in verify mode.
				if (verifytime != null) {
					verifytime.cancel();
				}
				VerifyTimeIndex = 60;
				if (btnGetVerify != null) {
					btnGetVerify.setEnabled(true);
					btnGetVerify.setText("获取验证码");
				}
				if (edtCellNum != null) {
					edtCellNum.setEnabled(true);
				}
				if (MoreViewActivity.isFromMoreView) {
					MoreViewActivity.isFromMoreView = false;
					if (isInTimerCount) {
						FreeWlanActivity.this.setContentView(layoutTimer);
						FreeWlanActivity.this.CurrentView = layoutTimer;
					} else {
						FreeWlanActivity.this.setContentView(layoutAD);
						FreeWlanActivity.this.CurrentView = layoutAD;
					}
					MainActivity.tabHost.setCurrentTab(3);
				} else {
					enterADView(false);
				}
			}
		});
		requestVerifyDlg(layoutRequestVerifyCode);
	}

	/**
	 * Wires the get-code button: it validates the number, turns Wi-Fi off, then polls the mobile
	 * network once per second before sending the request on a worker thread.
	 */
	private void requestVerifyDlg(View view) {
		edtCellNum = (EditText) view.findViewById(R.id.edtCellNum);
		btnGetVerify = (Button) view.findViewById(R.id.btnGetVerify);

		edtVerifyCode = (EditText) view.findViewById(R.id.edtVerifyNum);

		if (MoreViewActivity.isFromMoreView) {// 判断是否是在更多界面进入的
			edtCellNum.setText("");
			edtCellNum.requestFocus();
			edtVerifyCode.setText("");
			// Focus is requested on the number field and then the code field, so the code field
			// ends up focused.
			edtVerifyCode.requestFocus();
		}
		btnGetVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String cellNum = edtCellNum.getText().toString().trim();
				Context cxt = FreeWlanActivity.this.getApplicationContext();
				WifiAdmin wifiMan = WifiAdmin.getInstance(cxt);// 实例化上网工具

				// Wi-Fi is turned off before the request; the poll below then waits for the mobile
				// network.
				if (wifiMan.isWifiEnabled()) {// 关闭wifi
					wifiMan.CloseWifi();
				}
				// Empty input or a number Util.isCellNum rejects clears the field and stops here.
				if (TextUtils.isEmpty(cellNum)
						|| Util.isCellNum(cellNum) == false
						|| cellNum == null || "".equals(cellNum)) {
					edtCellNum.setText("");
					MyToast toast=new MyToast(FreeWlanActivity.this);
					toast.show("输入错误，请您重新输入。", 1000);
					return;
				}
				requestInputCellNum = cellNum;
				showProgress("请求验证码...", true);
				btnGetVerify.setEnabled(false);
				VerifyHandle = new Handler();
				VerifyRunnable = new Runnable() {
					int waits = 0;// 等待GPRS连接，最多约15秒

					@Override
					public void run() {
						ConnectivityManager manager = (ConnectivityManager) FreeWlanActivity.this
								.getSystemService(Context.CONNECTIVITY_SERVICE);// 需先建立GPRS连接
						NetworkInfo info = manager
								.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
						info.isConnected();
						// The ++waits only runs while the mobile network is down, so the request
						// goes out on the first connected poll or after 15 failed polls, about 15
						// s.
						if ((info.getState() == NetworkInfo.State.CONNECTED
								&& info.getType() == ConnectivityManager.TYPE_MOBILE) || ++waits >= 15) {
							VerifyHandle.removeCallbacks(VerifyRunnable);
							new Thread() {
								public void run() {
									MyPair<Integer, String> retPair = wlanDalretra
											.GetVerifyCode(
													"http://203.0.113.10:2081/wlan/spi/service.do",
													cellNum);

									Message msg = new Message();
									msg.what = HANDLER_STATE_REQUEST_VERIFY_CODE_RET;
									msg.arg1 = retPair.first;

									Bundle data = new Bundle();
									data.putString("err", retPair.second);
									Debugger.printLog("temp: 请求验证码返回："
											+ retPair.second);
									msg.setData(data);
									handler.sendMessage(msg);
								}
							}.start();
						} else {
							VerifyHandle.postDelayed(VerifyRunnable, 1 * 1000);
						}
					}
				};
				VerifyHandle.postDelayed(VerifyRunnable, 1 * 1000);
			}
		});
	}

	@Override
	protected void onResume() {
		// Reopens the verify form only when isFromMoreView is set and no onStart or qualifying
		// onPause has set isBackFromDesk since the last resume, for example when the flag is set
		// while this activity is only paused.
		if (MoreViewActivity.isFromMoreView && isBackFromDesk == false) {
			requestVerifyCode();
		} else
			isBackFromDesk = false;// 回到前台后是否为false
		if (CurrentView == layoutTimer && FreeWlanDataBase.getInstance().GetIsConnected()) {
			long tmpmil = java.lang.System.currentTimeMillis();
			// Example: 125 s elapsed gives sec 5 and min 2, so the digits become 5,7,5,4 and read
			// 57:54.
			tmpmil = (tmpmil - currentMill) / 1000;// 后台转前台时所用的时间
			// An hour or more away sets all digits to 0, so the next ticks end the session.
			if ((tmpmil / 60 / 60) < 1) {
				long sec = tmpmil % 60;// 回到前台后显示时间的处理
				second1 = 5 - (int) sec / 10;
				second2 = 9 - (int) sec % 10;
				long min = tmpmil / 60;
				min1 = 5 - (int) min / 10;
				min2 = 9 - (int) min % 10;
			} else {
				min1 = 0;
				min2 = 0;
				second1 = 0;
				second2 = 0;
			}
			String strmin1 = "num" + min1;
			imgmin1.setImageResource(GetResources(strmin1));
			String strmin2 = "num" + min2;
			imgmin2.setImageResource(GetResources(strmin2));
			String strsecond1 = "num" + second1;
			imgsecond1.setImageResource(GetResources(strsecond1));
			String strsecond2 = "num" + second2;
			imgsecond2.setImageResource(GetResources(strsecond2));

			// The tick is removed before reposting so only one run_timer chain stays active.
			handler_timer.removeCallbacks(run_timer);
			handler_timer.post(run_timer);
		}
		super.onResume();
	}

	/**
	 * Restores focus and the saved ad group on the pager. The saved index is clamped to 6 - 3, so
	 * only 1 to 3 reach the rebuild, and 0 keeps the current pages.
	 */
	private void ResumeFlipping() {
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		viewPager.requestFocusFromTouch();

		String index = ConfigManager.getInstance(FreeWlanActivity.this).get(
				"AdImageIndex");
		int ImgIndex;
		if (null != index && !"".equals(index)) {
			ImgIndex = Integer.valueOf(index);
		} else {
			ImgIndex = 0;
		}
		if (ImgIndex > imgFreeWlanAdId.length - 3)
			ImgIndex = imgFreeWlanAdId.length - 3;

		for (int i = 0; i < sale_list.size(); i++) {
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.ad_point_selected);
			} else {
				imageViews[i].setImageResource(R.drawable.ad_point);
			}
		}
		LayoutInflater inflater = getLayoutInflater();
		if (ImgIndex > 0 && ImgIndex <= imgFreeWlanAdId.length - 2) {
			// 初始化广告图片
			View sale_ad1 = inflater.inflate(R.layout.sale_ad1, null);
			View sale_ad2 = inflater.inflate(R.layout.sale_ad2, null);
			View sale_ad3 = inflater.inflate(R.layout.sale_ad3, null);
			ImageView img1 = (ImageView) sale_ad1
					.findViewById(R.id.img_sale_ad1);
			img1.setBackgroundResource(imgFreeWlanAdId[ImgIndex]);
			ImageView img2 = (ImageView) sale_ad2
					.findViewById(R.id.img_sale_ad2);
			img2.setBackgroundResource(imgFreeWlanAdId[ImgIndex + 1]);
			ImageView img3 = (ImageView) sale_ad3
					.findViewById(R.id.img_sale_ad3);
			img3.setBackgroundResource(imgFreeWlanAdId[ImgIndex + 2]);
			sale_list.clear();
			sale_list.add(sale_ad1);
			sale_list.add(sale_ad2);
			sale_list.add(sale_ad3);

			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new MyListener());
		}

		viewPager.setOffscreenPageLimit(3);
		viewPager.setCurrentItem(pagerIndex);
		viewPager.refreshDrawableState();
	}

	/**
	 * Stores the static instance, reads settings, inflates the three layouts once for reuse,
	 * restores the ad index and builds the pager before choosing a start path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		freewlan = FreeWlanActivity.this;

		spResolver = new SharedDB(getApplicationContext(), spName, spMode);
		spResolver.OpenEditor();
		// Defaults to true when the help store has no isFirstTimeRun value.
		isFirstTimeRun = spResolver.getValue("isFirstTimeRun", true);
		spResolver.commitEditor();
		spResolver.closeEditor();

		mConfiguration = ConfigManager.getInstance(FreeWlanActivity.this);

		LayoutInflater inflater = LayoutInflater.from(this);// 默认layout
		layoutRequestVerifyCode = inflater.inflate(
				R.layout.request_verify_code_copy, null);
		layoutAD = inflater.inflate(R.layout.ad, null);
		layoutTimer = inflater.inflate(R.layout.timer, null);

		proxy = WLanProxyProtocol.getInstance();

		Bundle bundle = getIntent().getExtras();
		ConfigManager mgr = ConfigManager
				.getInstance(FreeWlanActivity.this);
		String index = mgr.get("AdImageIndex");
		if (null != index && !"".equals(index)) {
			ImageIndex = Integer.valueOf(index);
		} else {
			ImageIndex = 0;
		}
		InitFlipping();
		// Extras saying the number is not yet known open the ad layout in verify mode; no extras,
		// or a known number, log in and start a connect round.
		if (bundle != null
				&& bundle.getBoolean("isCellNumGotten", false) == false) {
			isConnectOrDis = false;
			isCanDownLoad = true;
			enterADView(false);
			isInitData = false;
		} else {
			InitNetData();
			enterADView(true);
		}
	}

	/**
	 * Logs in with the saved phone number on a worker thread and then runs GetPasswordAndConnect
	 * on the same thread, so the attempt starts only after the login call returns.
	 */
	public void InitNetData() {
		new Thread(new Runnable() {
					@Override
					public void run() {
						WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
								.getInstance();
						pro
								.Login(
										"http://203.0.113.10:2081/wlan/spi/service.do",
										mConfiguration.get("phoneNumber"),
										"msisdn", "client", "android",
										"android2.1", "Moto");// 登录获取相关信息

						GetPasswordAndConnect();
					}
				}).start();
	}

	/**
	 * Shown on the main thread when a session ends. Any LeftCount other than "0", null included,
	 * offers another round: OK starts a full ad round and Cancel shows the ad layout with the
	 * re-fetch label. With "0" the button is disabled.
	 */
	public void TimeFinished() {// 计时结束提示
		String count = mConfiguration.get("LeftCount");
		if (!"0".equals(count)) {
			CommonDialog dialog = new CommonDialog(FreeWlanActivity.this);
			dialog.setContent("此次免费上网时间已经结束，您还可以申请" + count + "次免费机会，是否继续");

			dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
				@Override
				public void onCommonDialogOK() {
					isConnectOrDis = true;
					isStopThread = false;
					viewPager.setCurrentItem(pagerIndex);
					btnReadyNetConnect.setText("点击上网");
					FreeWlanDataBase data = FreeWlanDataBase.getInstance();
					data.SetIsGetUser(false);
					enterADView(true);

				}

				@Override
				public void onCommonDialogCancel() {
					isConnectOrDis = false;
					btnReadyNetConnect.setText("重新获取");
					FreeWlanDataBase data = FreeWlanDataBase.getInstance();
					data.SetIsGetUser(false);
					enterADView(true);
				}

			});
			dialog.show();
		} else {
			CommonDialog dialog = new CommonDialog(FreeWlanActivity.this);
			String content = "您好！您今日免费次数已使用完，请您明日再试。感谢您的使用！";

			dialog.setOneButton(true);
			dialog.setLBtnName("确定");
			dialog.setContent(content);

			dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
				@Override
				public void onCommonDialogOK() {
					isConnectOrDis = false;
					btnReadyNetConnect.setEnabled(false);
					btnReadyNetConnect.setText("重新获取");
					enterADView(true);
				}

				@Override
				public void onCommonDialogCancel() {

				}

			});
			dialog.show();
		}
	}

	/**
	 * Runs on the main thread after a portal login answers "0". A worker thread sends the connect
	 * notice and stores the server's remaining count, while this thread saves a local count one
	 * lower and starts the countdown with it.
	 */
	public void ConnectSucceed() {// 连接成功，更新剩余次数并开始计时
		isConnectOrDis = false;
		isInTimerCount = true;// 激活计时状态
		FreeWlanDataBase.getInstance().setIsConnect(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
						.getInstance();
				pro
						.ConnectNotice(
								"http://203.0.113.10:2081/wlan/spi/service.do",
								mConfiguration.get("phoneNumber"));
				String result = pro.LeftCount();
				if (result != null && !"".equals(result)) {
					mConfiguration.save("LeftCount", result);
					mConfiguration.commit();
				}
			}
		}).start();
		btnReadyNetConnect.setEnabled(true);
		btnReadyNetConnect.setBackgroundResource(R.drawable.common_btn_down);
		btnReadyNetConnect.setText("重新获取");
		String strTmpCount = mConfiguration.get("LeftCount");
		// Example: "3" saves "2" and shows 2; an empty or non-digit value leaves count 0, saves
		// nothing and shows the stored text as is.
		int count 	= 0;
		if(null != strTmpCount && !"".equals(strTmpCount))
		{
			if(TextUtils.isDigitsOnly(strTmpCount))
				count = Integer.valueOf(strTmpCount);
		}
		if (count > 0) {
			String strCount = String.valueOf(count - 1);
			if(null != strCount && !"".equals(strCount))
				strTmpCount = strCount;
			mConfiguration.save("LeftCount", strCount);
			FreeWlanDataBase.getInstance().SetLeftCount(strCount);
			mConfiguration.commit();
		}
		startTimer(strTmpCount);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// From the verify form opened via the more view, back returns to the ad layout and tab 3;
		// anywhere else it asks before quitting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(freewlan.layoutRequestVerifyCode == freewlan.CurrentView&&MoreViewActivity.isFromMoreView)
			{
				MoreViewActivity.isFromMoreView=false;
				FreeWlanActivity.this.CurrentView = layoutAD;
				this.setContentView(layoutAD);
				if (verifytime != null) {
					verifytime.cancel();
				}
				VerifyTimeIndex = 60;
				if (btnGetVerify != null) {
					btnGetVerify.setEnabled(true);
					btnGetVerify.setText("获取验证码");
				}
				if (edtCellNum != null) {
					edtCellNum.setEnabled(true);
				}

				MainActivity.tabHost.setCurrentTab(3);

			}
			else{
			CommonDialog dialog = new CommonDialog(FreeWlanActivity.this);
			dialog.setContent("是否确定退出？");
			dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
				@Override
				public void onCommonDialogOK() {// 退出后联接还原
					new Thread() {
						public void run() {
							// Disconnects only while marked connected, then restores the Wi-Fi
							// state recorded in FreeWlanDataBase before finishing.
							if (FreeWlanDataBase.getInstance().GetIsConnected()) {
								WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
										.getInstance();
								pro
										.DisConnectNotice(
												"http://203.0.113.10:2081/wlan/spi/service.do",
												ConfigManager.getInstance(
														FreeWlanActivity.this).get(
														"phoneNumber"), "30", "0");

								DisConnect();
							}
							if (FreeWlanDataBase.getInstance().GetWifiIsOpen()) {
								WifiAdmin.getInstance(
										FreeWlanActivity.this.getApplicationContext())
										.OpenWifi();
							} else {
								WifiAdmin
										.getInstance(
												FreeWlanActivity.this
														.getApplicationContext())
										.CloseWifi();
							}
							FreeWlanActivity.this.finish();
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
		// Returns true for every key, so none reaches the default handling.
		return true;
	}

	@Override
	protected void onDestroy() {// 程序退出
		super.onDestroy();
		// Ends the whole process after the activity is destroyed.
		System.exit(0);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(final MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(final MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean onDoubleTap(final MotionEvent e) {
		return false;
	}

	/**
	 * Asks the server for the remaining count; a null reply returns false, otherwise true, and a
	 * non-empty count is stored as LeftCount.
	 */
	private boolean GetLeftCount() {
		WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
				.getInstance();// 获取剩余次数
		String err = pro.GetLeftCount(
				"http://203.0.113.10:2081/wlan/spi/service.do", mConfiguration
						.get("phoneNumber"));
		if (err == null) {
			isGetLeftCount = false;
		} else {// 保存剩余次数
			isGetLeftCount = true;
			String count = pro.LeftCount();
			if (null != count && !"".equals(count)) {
				mConfiguration.save("LeftCount", count);
				mConfiguration.commit();
			}
		}

		return isGetLeftCount;
	}

	/**
	 * User-started connect, run on a worker thread. Without valid credentials it turns Wi-Fi off,
	 * fetches them with errors reported, and stops here on failure; then it turns Wi-Fi on if
	 * needed and joins houfufei. When isConnected is already true it goes straight to the portal
	 * login.
	 */
	public void connectwlan() {
		Calendar calendar = Calendar.getInstance();
		Debugger.printLog("*****************************connectwlan--Start"
				+ calendar.get(Calendar.HOUR) + calendar.get(Calendar.MINUTE)
				+ calendar.get(Calendar.SECOND));
		if (!isConnected) {
			WifiAdmin wifiMan = WifiAdmin
					.getInstance(FreeWlanActivity.this.getApplicationContext());
			FreeWlanDataBase date = FreeWlanDataBase.getInstance();

			if (!date.IsUserValid() || !date.GetIsGetUser()) { // 用户信息无效则重新获取
				wifiMan.CloseWifi();
				if (!GetUserNameAndPWD(true))
				{
					Debugger
							.printLog("********!GetUserNameAndPWD(true)");
					date.SetIsGetUser(false);
					return;
				} else {
					Debugger
							.printLog("********GetUserNameAndPWD(true)");
					Calendar c = Calendar.getInstance();
					date.SetUserStartTime(c.get(Calendar.HOUR_OF_DAY), c
							.get(Calendar.MINUTE), c.get(Calendar.SECOND));
					date.SetIsGetUser(true);
				}
			}

			if (!wifiMan.isWifiEnabled()) {
				Debugger
						.printLog("********.ConnectWifiByName wifiMan.OpenWifi();");
				wifiMan.OpenWifi();
			}
			Debugger
					.printLog("********.ConnectWifiByName houfufei ");
			wifiMan.ConnectWifiByName("houfufei", this, true, netCallback);
		} else {
			ConnectFreeWlan();
		}
	}

	/**
	 * Clears the fetched-credential flag, requests the proxy's disconnect URL when one is known
	 * and marks the link down; each caller in this class calls it from a worker thread because
	 * doGet does network I/O.
	 */
	public void DisConnect() {
		FreeWlanDataBase data = FreeWlanDataBase.getInstance();
		data.SetIsGetUser(false);
		proxy = WLanProxyProtocol.getInstance();
		manager = HttpManager.getInstance();
		if (proxy != null && proxy.GetDisConnectUrl() != null) {
			manager.doGet(proxy.GetDisConnectUrl());
		}
		FreeWlanDataBase.getInstance().setIsConnect(false);
	}

	/**
	 * Moves the Wi-Fi join result from the callback onto the main thread, where ConnectWifiResult
	 * starts its poll.
	 */
	Handler connectHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ConnectWifiResult(true);
				break;
			case 0:
				ConnectWifiResult(false);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * netCallback treats state 0 as a join result carried in isOk, 1 as no hotspot found and 3 as
	 * an empty Wi-Fi list.
	 */
	public interface NetCallback {
		void notifyNet(boolean isOk, int state);
	}

	/**
	 * Starts a new HandlerThread that polls until the phone is on houfufei or about a minute
	 * passes. isShow records whether the join reported success; with isShow 0 and no user click
	 * the link is only marked connected, and otherwise the portal login runs on the poll thread.
	 */
	private void ConnectWifiResult(boolean isshow) {
		if (isshow)
			isShow = 1;
		else
			isShow = 0;
		// 轮询在后台线程中进行，连接成功后的登录请求不阻塞界面
		HandlerThread timerThread = new HandlerThread("ConnectTimer");
		timerThread.start();
		ConnectTimer = new Handler(timerThread.getLooper());
		ConnectTask = new Runnable() {
			@Override
			public void run() {
				wifiIndex = wifiIndex + 2;
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mWifi = connManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				WifiManager mgr = (WifiManager) FreeWlanActivity.this
						.getSystemService(WIFI_SERVICE);
				WifiInfo info = mgr.getConnectionInfo();
				// getSSID returns the name wrapped in double quotes, which are removed before
				// comparing.
				String str = info.getSSID().replace("\"", "");
				if ((mWifi.getState() == NetworkInfo.State.CONNECTED && mWifi
						.getType() == ConnectivityManager.TYPE_WIFI)
						&& (str != null && str.equals("houfufei"))) {
					if (ConnectTimer != null)
						ConnectTimer.removeCallbacks(ConnectTask);
					// Quitting this thread's looper ends the HandlerThread once this run returns;
					// ConnectOrErr still runs on it first.
					Looper.myLooper().quit();
					wifiIndex = 0;
					if (isShow == 0 && !isStopThread)
						ConnectOrErr(2);// 后台连接时不发起登录
					else
						ConnectOrErr(0);
				} else {
					// wifiIndex grows by 2 per run, so the 25th run times out; the first run is at
					// 2 s and each later one adds the 0.5 s sleep and the 2 s delay, giving about
					// 62 s.
					if (wifiIndex >= 50)// 连接超时时间约1分钟
					{
						if (ConnectTimer != null)
							ConnectTimer.removeCallbacks(ConnectTask);
						Looper.myLooper().quit();
						wifiIndex = 0;
						Debugger.printLog("********.ConnectWifiByName callback.notifyNet(true, 2); ");
						ConnectOrErr(3);
					} else {
						try {
							Thread.sleep(500);
						}catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						ConnectTimer.postDelayed(ConnectTask, 2000);
					}
				}
			}
		};
		if (ConnectTimer != null)
			ConnectTimer.postDelayed(ConnectTask, 2000);
	}

	private int wifiIndex = 0;

	/**
	 * State 0 logs in through the portal, 2 only marks the link connected, and 3 reports a join
	 * timeout on the main thread.
	 */
	private void ConnectOrErr(int state) {
		switch (state) {
		case 0:// 连接
			Calendar calendar = Calendar.getInstance();
			Debugger.printLog("*****************************houfufei--connected"
					+ calendar.get(Calendar.HOUR)
					+ calendar.get(Calendar.MINUTE)
					+ calendar.get(Calendar.SECOND));
			connectFromAd = false;
			isConnected = true;
			ConnectFreeWlan();
			break;
		case 2:
			Debugger
			.printLog("********.ConnectWifiByName true == isOk && 3 == state ");
			connectFromAd = false;
			isConnected = true;
			break;
		case 3:
			Debugger
					.printLog("********.ConnectWifiByName notifyNet case 2 ");
			handler.sendEmptyMessage(HANDLER_STATE_CONNECTERR);
			break;
		default:
			break;
		}
	}

	private Handler ConnectTimer;
	private Runnable ConnectTask;
	private int isShow = 0;

	/**
	 * Maps WifiAdmin results to messages: a join result goes to connectHandle, and
	 * hotspot-not-found or empty-list go to handler as error states.
	 */
	NetCallback netCallback = new NetCallback() {
		@Override
		public void notifyNet(boolean isOk, int state) {
			switch (state) {
			case 0:// 获得联接结果
				if (isOk)
					connectHandle.sendEmptyMessage(1);
				else
					connectHandle.sendEmptyMessage(0);
				break;
			case 1:// 未查找到热点
				Debugger
						.printLog("********.ConnectWifiByName notifyNet case 1 ");
				handler.sendEmptyMessage(HANDLER_STATE_FINDERR);
				break;
			case 3:
				Debugger
						.printLog("********.ConnectWifiByName notifyNet case 3 ");
				handler.sendEmptyMessage(HANDLER_STATE_WIFILIST_NULL);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Portal login, run off the main thread. It fetches a public web page, parses the login form
	 * from the reply to get the connect URL, requests that URL and decodes the answer as gb2312. A
	 * login result of "0" posts HANDLER_STATE_CONNECTED; any null along the way posts
	 * HANDLER_STATE_CONNECTINGERR.
	 */
	public void ConnectFreeWlan() {
		Debugger.printLog("********ConnectFreeWlan");
		String action = null;
		String url = null;
		manager = HttpManager.getInstance();
		try {
			Calendar calendar = Calendar.getInstance();
			Debugger
					.printLog("*****************************fa.song.chong.ding.xiang.qing.qiu--Start"
							+ calendar.get(Calendar.HOUR)
							+ ":"
							+ calendar.get(Calendar.MINUTE)
							+ ":"
							+ calendar.get(Calendar.SECOND));
			int i = 0;
			// While the page comes back null it is requested again: the break at i 5 allows 6
			// requests; an exception leaves the loop at once.
			while (action == null) {
				action = HttpManager.getRequest("http://www.baidu.com");
				if (i >= 5)
					break;
				i++;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (action != null) {
			Debugger.printLog("**********action  !null");
			proxy.ParseFormForAction(action);
			url = proxy.GetConnectUrl();
		}
		Calendar calendar = Calendar.getInstance();
		Debugger
				.printLog("*****************************fa.song.lianjie.qing.qiu--Start"
						+ calendar.get(Calendar.HOUR)
						+ ":"
						+ calendar.get(Calendar.MINUTE)
						+ ":"
						+ calendar.get(Calendar.SECOND));
		byte[] resultConnect = null;
		if (url != null) {
			Debugger.printLog("**********action  !url---start");
			resultConnect = manager.doGet(url);
			Debugger.printLog("**********action  !url---end");
		}
		String conResult = null;
		if (resultConnect != null) {
			try {
				Debugger.printLog("**********resultConnect  !null");
				conResult = new String(resultConnect, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			proxy.Parselogonsessid(conResult);// 解析HTML获取session用于获得连接的ID
			if (conResult != null) {
				Debugger.printLog("********proxy.ParseLoginResult(conResult)");
				String LoginResult = proxy.ParseLoginResult(conResult);
				if ("0".equalsIgnoreCase(LoginResult))
					handler.sendEmptyMessage(HANDLER_STATE_CONNECTED);
				else {
					Debugger.printLog("**********LoginResult  0false" + LoginResult);
					handler.sendEmptyMessage(HANDLER_STATE_CONNECTINGERR);
				}
			} else {
				Debugger.printLog("**********conResult  null");
				handler.sendEmptyMessage(HANDLER_STATE_CONNECTINGERR);
			}
		} else {
			handler.sendEmptyMessage(HANDLER_STATE_CONNECTINGERR);
		}
	}

	/**
	 * Turns Wi-Fi off, waits up to 30 polls of 500 ms (about 15 s) for the mobile network, then
	 * asks the server for credentials. Null posts HANDLER_STATE_USERERR; "120" posts
	 * HANDLER_STATE_GETCOUNTERR; "0" stores LeftCount. It returns true only for "0" with a
	 * non-empty ProxyUserInfo user name; other failures are reported only when isClickBtn is true.
	 */
	public boolean GetUserNameAndPWD(boolean isClickBtn) {
		Debugger.printLog("********GetUserNameAndPWD--start");
		WifiAdmin wifiMan = WifiAdmin.getInstance(this
				.getApplicationContext());
		ConnectivityManager connManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiMan.CloseWifi();
		int waits = 0;// 等待GPRS连接，最多约15秒
		// The request is sent after the wait whether or not the mobile network came up.
		while ((info.getState() != NetworkInfo.State.CONNECTED || info
				.getType() != ConnectivityManager.TYPE_MOBILE) && waits++ < 30) {
			info = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		boolean isGet = false;
		WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol
				.getInstance();
		String result = pro.GetUserAndPassWord(
				"http://203.0.113.10:2081/wlan/spi/service.do", mConfiguration
						.get("phoneNumber"));

		if (result == null) {
			handler.sendEmptyMessage(HANDLER_STATE_USERERR);
			return false;
		} else {
			if (result.equals("0")) {// 保存剩余免费次数
				String count = pro.LeftCount();
				if (null != count && !"".equals(count)) {
					mConfiguration.save("LeftCount", count);
					FreeWlanDataBase.getInstance().SetLeftCount(count);
					mConfiguration.commit();
				}
				isGet = true;
			} else if (result.equals("120")) {
				handler.sendEmptyMessage(HANDLER_STATE_GETCOUNTERR);
				return false;
			}
			Debugger
					.printLog("********proxy.GetUserInfo---end");
			ProxyUserInfo userinfo = ProxyUserInfo.getInstance();
			if (isGet && userinfo.GetUserName() != null
					&& !"".equals(userinfo.GetUserName())) {
				return true;
			} else {
				if (isClickBtn)
					handler.sendEmptyMessage(HANDLER_STATE_USERERR);
				Debugger.printLog("********isGet----false");
				return false;
			}
		}
	}


	// 给ViewPager设置适配器
	class MyAdapter extends PagerAdapter {

		/**
		 * Serves the views in sale_list directly, so replacing the list needs a new adapter, as
		 * enterADView and ResumeFlipping do.
		 */
		@Override
		public int getCount() {
			return sale_list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so identity decides the match.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(sale_list.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(sale_list.get(arg1));
			return sale_list.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the selected page's dot and resets every other dot to plain.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setImageResource(R.drawable.ad_point_selected);
				if (arg0 != i) {
					imageViews[i].setImageResource(R.drawable.ad_point);
				}
			}

		}
	}

	public interface OnTimeSetListener {
		public void onTimeSet(TimePickerView view, int hourOfDay, int minute,
				boolean is24HourView);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

	}

	@Override
	public void onClick(View v) {

	}

}

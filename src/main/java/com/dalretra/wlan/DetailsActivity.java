/*
 * Shows a grid of six featured apps under a three-page swipeable banner, and a detail screen for
 * each app with a download button. The list and detail screens are each inflated once in onCreate
 * and swapped with setContentView, and CurrentView records which one is showing so that Back can
 * return to the list or offer to quit. Parallel arrays indexed by app position 0–5 hold each app's
 * titles, texts, images, URLs and file names. A download first looks up the remote file size on a
 * worker thread. DownLoadDetail then checks storage, shows a progress dialog and runs
 * DownloadAPKFile on another thread, which reports back through downloadHandler until the package
 * installer is started.
 */
package com.dalretra.wlan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalretra.dataBase.FreeWlanDataBase;
import com.dalretra.tools.BaseActivity;
import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.MyToast;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.protocol.HttpManager;
import com.dalretra.wlan.protocol.WLanProxyProtocol;
import com.dalretra.wlan.protocol.WlanBusinessPlatformProtocol;
import com.dalretra.wlan.sale.Store;
import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.utils.DownloadAPKFile;
import com.dalretra.wlan.widget.CustomDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 精选商店
 */
public class DetailsActivity extends BaseActivity {

	/**
	 * The list screen, inflated once in onCreate; onKeyDown compares it by reference with
	 * CurrentView to decide what Back does.
	 */
	public View sale_list_view;
	/**
	 * Holds whichever of the two screens was last passed to setContentView; every screen switch
	 * must update it too, or Back takes the wrong branch.
	 */
	public View CurrentView;
	private View detail_view;
	private GridView gridview;

	/**
	 * These widgets live inside downloadCustomDialog and are bound in initApkDownloadDialog;
	 * downloadHandler writes to them, so they must be set before any download message arrives.
	 */
	private static ProgressBar downloadBar;
	private static TextView tvFileName = null;
	private static TextView tvPercent = null;
	private static TextView tvDownloadSize = null;

	private static CustomDialog downloadCustomDialog;

	/**
	 * Set by a banner tap to ImagIndex plus the current pager page.
	 */
	public static int detailIndex = 0;

	ArrayList<Store> storeListData = null;
	private ArrayList<View> sale_list;

	private ViewPager viewPager;
	private ViewGroup group; // 小点父容器
	private Button btnMap;
	private Button btnDownload;
	private Button btnBack;

	/**
	 * Set to this in onCreate; onKeyDown reads sale_list_view through it.
	 */
	public static DetailsActivity detail;

	private static Handler mHandler = null;

	/**
	 * Indexed by app position, in the same order as apkDownloadFileNamesEn (the saved file name)
	 * and apkDownloadFileNames (the name shown in the progress dialog); downhandle receives the
	 * index in msg.what.
	 */
	private String[] apkDownloadUrls = {
			"http://203.0.113.75:8080/download/wcity_20121031021804.apk",
			"http://203.0.113.75:8080/download/MM121120_20121121033330.apk",
			"http://203.0.113.75:8080/download/fetion121120_20121121033433.apk",
			"http://203.0.113.75:8080/download/shlm121121_20121121053415.apk",
			"http://203.0.113.75:8080/download/zsyyt_20121114044443.apk",
			"http://203.0.113.75:8080/download/SurfNews_2.0.6_beta_kcw_1031_R1_20121102093905.apk" };

	private String[] apkDownloadFileNamesEn={
			 "wcity_20121031021804.apk",
			 "MM121120_20121121033330.apk",
			 "fetion121120_20121121033433.apk",
			 "shlm121121_20121121053415.apk",
			 "zsyyt_20121114044443.apk",
			 "SurfNews_2.0.6_beta_kcw_1031_R1_20121102093905.apk" };

	private String[] apkDownloadFileNames = { "无线智慧城市", "移动应用商场", "飞信",
			"商户联盟", "江苏移动手机营业厅", "冲浪快讯" };

	/**
	 * Each of these six-entry resource arrays is indexed by the same app position as the grid and
	 * the download arrays; onCreate loops to strlistNameId.length, so none may be shorter.
	 */
	int[] strTitle = { R.string.sale_detai11_title1,
			R.string.sale_detai11_title2, R.string.sale_detai11_title3,
			R.string.sale_detai11_title4, R.string.sale_detai11_title5,
			R.string.sale_detai11_title6 };

	int[] strlistNameId = { R.string.sale_detai1_listname,
			R.string.sale_detai2_listname, R.string.sale_detai3_listname,
			R.string.sale_detai4_listname, R.string.sale_detai5_listname,
			R.string.sale_detai6_listname };

	int[] strListTips1Id = { R.string.sale_detail_tips1,
			R.string.sale_detai2_tips1, R.string.sale_detai3_tips1,
			R.string.sale_detai4_tips1, R.string.sale_detai5_tips1,
			R.string.sale_detai6_tips1 };

	int[] strListTips2Id = { R.string.sale_detail_tips2,
			R.string.sale_detai2_tips2, R.string.sale_detai3_tips2,
			R.string.sale_detai4_tips2, R.string.sale_detai5_tips2,
			R.string.sale_detai6_tips2 };
	int[] imgId = { R.drawable.list_ad1, R.drawable.list_ad2,
			R.drawable.list_ad3, R.drawable.list_ad4, R.drawable.list_ad5,
			R.drawable.list_ad6 };

	/**
	 * Holds the detail-page pictures, which are also the source of the banner pages; its length
	 * fixes the default banner window in InitFlipping.
	 */
	int[] imgdetail = { R.drawable.detail1, R.drawable.detail2,
			R.drawable.detail3, R.drawable.detail4, R.drawable.detail5,
			R.drawable.detail6 };

	int[] imgAdId = { R.drawable.ad1, R.drawable.ad2, R.drawable.ad3,
			R.drawable.ad4, R.drawable.ad5, R.drawable.ad6 };

	/**
	 * The first imgdetail index of the three banner pages, so page p shows app ImagIndex + p.
	 */
	private int ImagIndex; // 数组开始位置下标

	private String downloadApkFileName = null;

	private ImageView[] imageViews; // 图片组

	/**
	 * A value of -1 means no touch-down has been recorded yet.
	 */
	private float TouchDownX = (float) -1.0; // touch开始位置x值
	private float TouchDownY = (float) -1.0; // touch开始位置y值

	/**
	 * msg.what carries the app index. The size lookup runs on a new thread to keep network work
	 * off the main thread, and the result is handed back with runOnUiThread. There the "preparing"
	 * progress is dismissed and DownLoadDetail starts.
	 */
	private Handler downhandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int index = msg.what;
			new Thread() {
				public void run() {
					final int FileSize = DownloadAPKFile
							.getDownloadFileLength(apkDownloadUrls[index]);
					runOnUiThread(new Runnable() {
						public void run() {
							cancelProgress();
							DownLoadDetail(FileSize, apkDownloadUrls[index],
									apkDownloadFileNamesEn[index]);
						}
					});
				}
			}.start();

		}
	};

	/**
	 * Receives the download progress posted by DownloadAPKFile. The fields persist between
	 * messages, so message 0 (total size) must come before UPDATE_PROGRESS. DownLoadDetail
	 * guarantees this by sending it before the download thread starts.
	 */
	private Handler downloadHandler = new Handler() {
		public int fileSize = 0;
		public String fileSizeStr = "";
		public int downLoadFileSize = 0;

		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// An error message carries its text in the data bundle under "error".
				case -1:
					String error = msg.getData().getString("error");
					MyToast toast1 = new MyToast(DetailsActivity.this);
					toast1.show(error, 1000);
					break;
				case 0:
					// arg1 is the total size in bytes. It sets the bar maximum and caches the
					// text, for example 3145728 becomes "3.00M".
					fileSize = msg.arg1;
					fileSizeStr = genUnit(fileSize);
					downloadBar.setMax(fileSize);
					break;
				case DownloadAPKFile.CANCEL_DOWNLOAD:
					new MyToast(DetailsActivity.this).show("文件下载中止",
							1000);
					break;
				case DownloadAPKFile.UPDATE_PROGRESS:
					downLoadFileSize = msg.arg1;
					downloadBar.setProgress(downLoadFileSize);
					// The product is taken in long so that downLoadFileSize * 100 cannot overflow
					// int; for example, 1572864 of 3145728 gives 50.
					int percent = (int) (downLoadFileSize * 100L / fileSize);
					tvPercent.setText(new StringBuilder(percent + "").append(
							"%"));
					// Displays the downloaded and total amounts, such as "1.50M/3.00M".
					tvDownloadSize.setText(new StringBuilder(genUnit(
							downLoadFileSize).toString())
							.append("/").append(fileSizeStr));
					break;
				case DownloadAPKFile.READY_INSTALL:
					// The path of the finished file comes from the static
					// DownloadAPKFile.apkFilePath. The installer is launched before the progress
					// dialog closes.
					install(DownloadAPKFile.apkFilePath);
					downloadCustomDialog.cancel();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. Both screens are inflated before InitFlipping, which finds viewPager
		// inside sale_list_view. InitFlipping must also run before enterSaleListView, which
		// attaches a touch listener to viewPager. initApkDownloadDialog must run before any detail
		// view, which writes tvFileName.
		super.onCreate(savedInstanceState);
		detail = this;
		LayoutInflater inflater = LayoutInflater.from(this);

		MainActivity.main.SetCurrentContext(this);

		sale_list_view = inflater.inflate(R.layout.sale_list, null);
		detail_view = inflater.inflate(R.layout.sale_detail, null);

		// 初始化精选商店列表的数据
		storeListData = new ArrayList<Store>();
		// Builds one Store per app position, pairing its title, list name and thumbnail.
		for (int i = 0; i < strlistNameId.length; i++) {
			Store store = new Store();
			store.title = getString(strTitle[i]);
			store.content = getString(strlistNameId[i]);
			store.imgId = imgId[i];
			storeListData.add(store);
		}

		InitFlipping();
		initApkDownloadDialog();

		enterSaleListView();

	}

	@Override
	protected void onResume() {
		// When FreeWlanActivity.isFromMainActivity is set, the activity jumps straight to the
		// detail of FreeWlanActivity.detailIndex. Otherwise it re-registers itself as the current
		// context and rebuilds the banner.
		if (FreeWlanActivity.isFromMainActivity == false) {

			MainActivity.main.SetCurrentContext(this);
			ResumeFlipping();
		} else {
			enterSaleDetailView(FreeWlanActivity.detailIndex);
		}
		super.onResume();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so no key reaches the default handling. On the detail screen
		// Back returns to the list, and if the detail was opened from the main activity it also
		// clears that flag and switches to tab 0. On the list it asks before quitting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (sale_list_view != CurrentView) {
				if (FreeWlanActivity.isFromMainActivity) {
					FreeWlanActivity.isFromMainActivity = false;
					MainActivity.tabHost.setCurrentTab(0);
				}
				CurrentView = sale_list_view;
				setContentView(detail.sale_list_view);
			} else {
				CommonDialog dialog = CommonDialog.getInstance(this);
				dialog.setContent("是否确定退出？");
				dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
					public void onCommonDialogOK() {

						// The quit work runs on a new thread because DisConnectNotice and
						// DisConnect make network calls. It notifies the server, disconnects,
						// restores the Wi-Fi state, and only then calls finish.
						new Thread() {
							public void run() {
								// 退出应用向服务器发送断开连接通知，然后断开连接
								if (FreeWlanDataBase.getInstance().GetIsConnected()) {
									WlanBusinessPlatformProtocol pro = WlanBusinessPlatformProtocol.getInstance();
									// The phone number sent is read from ConfigManager under
									// "phoneNumber".
									pro.DisConnectNotice("http://203.0.113.75:2081/wlan/spi/service.do",
											ConfigManager.getInstance(DetailsActivity.this).get(
													"phoneNumber"), "30", "0");
									DisConnect();
								}

								// 恢复wifi原先的开关状态
								if(FreeWlanDataBase.getInstance().GetWifiIsOpen()){							
									WifiAdmin.getInstance(getApplicationContext()).OpenWifi();
								}else{
									WifiAdmin.getInstance(getApplicationContext()).CloseWifi();
							    }
								finish();
							}
						}.start();
					}

					public void onCommonDialogCancel() {
					}
				});
				dialog.show();
			}
			// 拦截事件，不再向下传递
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the whole process once the activity is destroyed, so static state such as detail,
		// mHandler and the download dialog does not carry over to a new launch.
		System.exit(0);
	}

	/**
	 * 跳转列表页界面
	 */
	private void enterSaleListView() {
		// The grid adapter, click listener and banner touch listener are set again each time this
		// runs, including when the detail screen's back button calls it.
		setContentView(sale_list_view);
		CurrentView = sale_list_view;
		setTitle(sale_list_view, "精选应用");

		gridview = (GridView) sale_list_view.findViewById(R.id.grid);
		gridview.setFocusable(false);
		gridview.setNumColumns(2);
		gridview.setColumnWidth(px2dip(this, (float) 213.0));
		gridview.setAdapter(new MyGridViewAdapter(this, imgId));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The grid adapter is built from imgId in app order, so the clicked position arg2
				// is the app index used by every parallel array.
				enterSaleDetailView(arg2);
			}
		});

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					TouchDownX = event.getX();
					TouchDownY = event.getY();
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					// A release counts as a tap when it lies less than 20 px to the right of the
					// touch-down and within 20 px of it vertically; for example, a down at
					// (100,50) and an up at (105,52) qualify.
					if (event.getX() < TouchDownX + 20
							&& event.getY() < TouchDownY + 20
							&& event.getY() > TouchDownY - 20) {
						// Maps the banner page to an app; for example, ImagIndex 3 on page 1 opens
						// app 4.
						detailIndex = ImagIndex + viewPager.getCurrentItem();
						enterSaleDetailView(detailIndex);

					}

				}
				// Returning false leaves the event to ViewPager, so swiping still works after a
				// tap is detected.
				return false;
			}
		});
	}

	/**
	 * 列表条目跳转详细页界面
	 * 
	 * @param Index
	 */
	private void enterSaleDetailView(final int Index) {
		// Index must lie between 0 and 5. The findViewById calls below search the activity's
		// content, so they only find the detail widgets after this setContentView.
		setContentView(detail_view);
		CurrentView = detail_view;
		setTitle(detail_view, getString(strTitle[Index]));

		TextView sale1 = (TextView) findViewById(R.id.tvDetailContent);
		TextView sale2 = (TextView) findViewById(R.id.tvTipsContent);
		ImageView img = (ImageView) findViewById(R.id.ContentImage);
		ScrollView scroll = (ScrollView) findViewById(R.id.svMain1);
		// The same detail view is reused for every app, so it is scrolled back to the top each
		// time.
		scroll.scrollTo(0, 0);
		img.setBackgroundResource(imgdetail[Index]);
		sale1.setText(getString(strListTips1Id[Index]));
		sale2.setText(getString(strListTips2Id[Index]));

		btnBack = (Button) findViewById(R.id.btnBack);
		btnDownload = (Button) findViewById(R.id.btnOk);
		btnBack.setVisibility(View.VISIBLE);

		// Both button listeners are replaced on every entry so that they capture the current
		// Index.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FreeWlanActivity.isFromMainActivity) {
					FreeWlanActivity.isFromMainActivity = false;
					MainActivity.tabHost.setCurrentTab(0);
					setContentView(sale_list_view);
					CurrentView = sale_list_view;
				} else {
					enterSaleListView();
				}
			}
		});

		final String downloadUrl = apkDownloadUrls[Index];
		final String downloadFilename = apkDownloadFileNamesEn[Index];
		downloadApkFileName = apkDownloadFileNames[Index];
		// tvFileName belongs to the download dialog, so the dialog shows the name of the app being
		// viewed.
		tvFileName.setText(downloadApkFileName);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While FreeWlanActivity.freewlan.isCanDownLoad is false, the button only shows a
				// one-button notice and nothing is downloaded.
				if (!FreeWlanActivity.freewlan.isCanDownLoad) {
					final CommonDialog dialog = new CommonDialog(DetailsActivity.this);
					String content = "您好，请在15秒倒计时后再进行下载尝试。";
					dialog.setContent(content);
					dialog.setOneButton(true);
					dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
						public void onCommonDialogOK() {
						}
						public void onCommonDialogCancel() {
						}
					});
					dialog.show();

				} else {
					ConnectivityManager connManager = (ConnectivityManager) DetailsActivity.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					WifiAdmin.getInstance(DetailsActivity.this);

					// Without available Wi-Fi, the size is fetched off the main thread and the
					// user confirms a mobile-data download. The size is shown in whole MB by
					// integer division, so 5000000 bytes shows as 4M.
					if (!mWifi.isAvailable()) {
						new Thread() {
							public void run() {
								final int downloadFileSize = DownloadAPKFile
										.getDownloadFileLength(downloadUrl);
								runOnUiThread(new Runnable() {
									public void run() {
										final CommonDialog dialog = new CommonDialog(DetailsActivity.this);
										String content = "安装包大小为" + downloadFileSize / 1024
												/ 1024
												+ "M,在GPRS网络环境下下载，会产生GPRS流量费，是否下载？";
										dialog.setContent(content);

										dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
											public void onCommonDialogOK() {
												DownLoadDetail(downloadFileSize, downloadUrl,
														downloadFilename);
											}

											public void onCommonDialogCancel() {
											}
										});
										dialog.show();
									}
								});
							}
						}.start();
					} else if (FreeWlanActivity.isInTimerCount) {
						// With Wi-Fi available and FreeWlanActivity.isInTimerCount set, the
						// download starts directly through downhandle.
						showProgress("准备下载...", true);
						downhandle.sendEmptyMessage(Index);
					} else {
						// With Wi-Fi available but no timer count running, a dialog offers two
						// choices. OK switches to tab 0. Cancel closes Wi-Fi and downloads over
						// mobile data.
						final CommonDialog dialog = new CommonDialog(DetailsActivity.this);
						String content = "您好，GPRS下载会产生流量费用，建议连接免费WLAN后下载。";
						dialog.setRBtnName("GPRS下载");
						dialog.setLBtnName("WLAN上网");
						dialog.setContent(content);
						dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener() {
							public void onCommonDialogOK() {
								MainActivity.tabHost.setCurrentTab(0);
							}

							public void onCommonDialogCancel() {
								showProgress("准备下载...", true);
								WifiAdmin wifiAdmin = WifiAdmin.getInstance(DetailsActivity.this);
								wifiAdmin.CloseWifi();
								FreeWlanActivity.freewlan.isConnected = false;
								// Wi-Fi has just been closed. The index is posted to downhandle
								// 3000 ms later from the timer thread, and downhandle, created on
								// the main thread, processes it there.
								Timer tmpTime = new Timer();
								TimerTask tmpTask = new TimerTask() {
									@Override
									public void run() {
										downhandle
												.sendEmptyMessage(Index);
									}
								};
								tmpTime.schedule(tmpTask, 3000);
							}
						});
						dialog.show();
					}
				}

			}
		});

	}

	private void DownLoadDetail(final int Size, final String url,
			final String name) {
		// The checks run in order: external storage must be mounted, the size must be positive,
		// and there must be enough free space. A size of zero or less shows the network-error
		// toast.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			if (Size > 0) {
				// Message 0 is queued before the download thread starts, so the bar maximum and
				// total text are set before any progress update.
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = Size;
				downloadHandler.sendMessage(msg);
				// The space check takes whole megabytes by integer division, so 3500000 bytes asks
				// for 3 and any file under 1 MB asks for 0.
				if (DownloadAPKFile.isStorageSpaceEnough(Size / 1024 / 1024)) {
					downloadCustomDialog.show();

					new Thread() {
						public void run() {
							DownloadAPKFile.downloadFile(downloadHandler, url,
									name, Size);
						}
					}.start();
				} else {
					new MyToast(this).show("剩余空间不足，无法继续下载!",
							1000);
				}
			} else {
				new MyToast(this).show("网络异常请您稍后再试!", 1000);
			}
		} else {
			new MyToast(this).show("请确认插入SD卡后，再尝试!", 1000);
		}
	}

	/**
	 * 1048576 is 1024 * 1024. Sizes at or above it are shown in M, and all others in K with two
	 * decimals; for example, 3145728 gives "3.00M", 1536 gives "1.50K" and 512 gives "0.50K".
	 */
	private static String genUnit(double size) {
		DecimalFormat df = new DecimalFormat("0.00");
		String str;
		if (size >= 1048576) {
			str = new StringBuilder(df.format(size / 1048576) + "")
					.append("M").toString();
		} else {
			str = new StringBuilder(df.format(size / 1024) + "")
					.append("K").toString();
		}
		return str;
	}

	private void install(String filePath) {
		// Hands the downloaded file to the system package installer by viewing it with the APK
		// MIME type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void initApkDownloadDialog() {
		// The dialog is built once per onCreate, and its widgets are stored in the static fields
		// that downloadHandler updates.
		downloadCustomDialog = new CustomDialog(this,
				R.layout.update_download, R.style.dialog_theme);
		downloadBar = (ProgressBar) downloadCustomDialog
				.findViewById(R.id.pbBar);
		tvFileName = (TextView) downloadCustomDialog
				.findViewById(R.id.tvFileName);
		tvPercent = (TextView) downloadCustomDialog
				.findViewById(R.id.tvPercent);
		tvDownloadSize = (TextView) downloadCustomDialog
				.findViewById(R.id.tvDownloadSize);
		downloadCustomDialog.setOnKeyListener(new backListener());
	}

	// 断开连接
	public void DisConnect() {

		// Sends a GET to the disconnect URL held by WLanProxyProtocol when there is one. The
		// connected flag in FreeWlanDataBase is cleared in every case, even when there is no URL
		// or no response.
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

	/**
	 * Back stops the running download and closes the dialog, and Search is swallowed. Any other
	 * key returns false and is left to the dialog's own handling.
	 */
	class backListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			Debugger.printLog("temp3: keyCode = " + keyCode);
			boolean ret = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				 DownloadAPKFile.cancelDownload();
				 if(downloadCustomDialog!=null){
				 downloadCustomDialog.cancel();		
				 }				
				 ret = true;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				ret = true;
				break;
			}
			return ret;
		}

	}

	/**
	 * 广告画布
	 */
	public void InitFlipping() {

		// 实例化LayoutInflater对象
		LayoutInflater inflater = getLayoutInflater();
		sale_list = new ArrayList<View>();

		ConfigManager mgr = ConfigManager.getInstance(this);
		// "AdImageIndex" is read from ConfigManager as text; when it is missing or empty the index
		// starts at 0.
		String index = mgr.get("AdImageIndex");

		if (index != null && !"".equals(index)) {
			ImagIndex = Integer.valueOf(index);
		} else {
			ImagIndex = 0;
		}

		// A saved index is moved back by 3, and a saved 0 becomes imgdetail.length - 3; for
		// example, 0 becomes 3, so the pages show imgdetail[3], [4] and [5]. Images are assigned
		// only when the shifted value passes the range check below; otherwise each page keeps what
		// its layout defines.
		if (ImagIndex > 0) {
			ImagIndex = ImagIndex - 3;
		} else if (ImagIndex == 0) {
			ImagIndex = imgdetail.length - 3;
		}

		// 实例化要翻转的视图
		View sale1 = inflater.inflate(R.layout.detail_sale_ad1, null);
		View sale2 = inflater.inflate(R.layout.detail_sale_ad2, null);
		View sale3 = inflater.inflate(R.layout.detail_sale_ad3, null);
		if (ImagIndex > 0 && ImagIndex <= imgdetail.length - 2) {
			ImageView img1 = (ImageView) sale1.findViewById(R.id.img_sale_ad1);
			img1.setBackgroundResource(imgdetail[ImagIndex]);// 单个

			ImageView img2 = (ImageView) sale2.findViewById(R.id.img_sale_ad2);
			img2.setBackgroundResource(imgdetail[ImagIndex + 1]);

			ImageView img3 = (ImageView) sale3.findViewById(R.id.img_sale_ad3);
			img3.setBackgroundResource(imgdetail[ImagIndex + 2]);
		}

		// 将要分页显示的视图装入数组中
		sale_list.clear();
		sale_list.add(sale1);
		sale_list.add(sale2);
		sale_list.add(sale3);

		// 将小圆点的图片用数组表示
		imageViews = new ImageView[sale_list.size()];
		// 小圆点图片的参数
		group = (ViewGroup) sale_list_view.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) sale_list_view.findViewById(R.id.viewPager);
		// Adds one indicator dot per page, with the first marked selected; weight 1 spreads the
		// dots evenly across the group.
		for (int i = 0; i < sale_list.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ls.weight = 1;
			imageView.setLayoutParams(ls);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setPadding(3, 0, 3, 0);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.ad_point_selected);
			} else {
				imageViews[i].setImageResource(R.drawable.ad_point);
			}
			group.addView(imageView);
		}

		// The adapter serves the views in sale_list, and MyListener keeps the dots in step with
		// the visible page.
		viewPager.setAdapter(new MyAdapter());
		viewPager.setOnPageChangeListener(new MyListener());

	}

	/**
	 * ImagIndex is not recomputed here, so the value from InitFlipping is kept. When it is in
	 * range, freshly inflated pages and a new adapter are installed, which starts the pager on its
	 * first page to match the reset dots.
	 */
	private void ResumeFlipping() {
		ConfigManager mgr = ConfigManager.getInstance(this);
		mgr.get("AdImageIndex");

		for (int i = 0; i < sale_list.size(); i++) {
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.ad_point_selected);
			} else {
				imageViews[i].setImageResource(R.drawable.ad_point);
			}
		}
		LayoutInflater inflater = getLayoutInflater();
		if (ImagIndex > 0 && ImagIndex <= imgdetail.length - 2) {
			View sale_ad1 = inflater.inflate(R.layout.detail_sale_ad1, null);
			View sale_ad2 = inflater.inflate(R.layout.detail_sale_ad2, null);
			View sale_ad3 = inflater.inflate(R.layout.detail_sale_ad3, null);
			ImageView img1 = (ImageView) sale_ad1.findViewById(R.id.img_sale_ad1);
			img1.setBackgroundResource(imgdetail[ImagIndex]);
			ImageView img2 = (ImageView) sale_ad2.findViewById(R.id.img_sale_ad2);
			img2.setBackgroundResource(imgdetail[ImagIndex + 1]);
			ImageView img3 = (ImageView) sale_ad3.findViewById(R.id.img_sale_ad3);
			img3.setBackgroundResource(imgdetail[ImagIndex + 2]);
			sale_list.clear();
			sale_list.add(sale_ad1);
			sale_list.add(sale_ad2);
			sale_list.add(sale_ad3);
			viewPager.setAdapter(new MyAdapter());
			viewPager.setOnPageChangeListener(new MyListener());
		}
		viewPager.requestFocus();
	}

	// pager管理的类，必须继承自PagerAdapter
	class MyAdapter extends PagerAdapter {
		/**
		 * Every page is a view held in sale_list, so the count and every page lookup come from
		 * that list.
		 */
		public int getCount() {
			// 返回pager的个数
			return sale_list.size();
		}

		/**
		 * instantiateItem returns the page view itself as its key, so identity comparison is
		 * enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			// 判断instantiateItem函数所返回的Key与页面视图是否是同一个
			return arg0 == arg1;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page's view from the pager using the same sale_list entry that
		 * instantiateItem added.
		 */
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// 销毁position位置的界面
			((ViewPager) arg0).removeView(sale_list.get(arg1));
		}

		public void finishUpdate(View arg0) {
		}

		public Object instantiateItem(View arg0, int arg1) {
			// 实例化position位置的界面
			((ViewPager) arg0).addView(sale_list.get(arg1));
			return sale_list.get(arg1);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View arg0) {
		}
	}

	/**
	 * Each item is a drawable id, and both the item and the id are simply the position.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		LayoutInflater vi;
		private final int[] items;
		Context context;

		public MyGridViewAdapter(Context context, int[] items) {
			this.context = context;
			this.items = items;
			vi = (LayoutInflater) DetailsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			DisplayMetrics dm = new DisplayMetrics();
			((DetailsActivity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			if (convertView == null) {
				imageView = new ImageView(context);
				// A new cell's size depends on the exact screen size: 800x1280 gives 386x194,
				// 320x480 gives 146x75, and any other screen gives 232x120. Recycled views keep
				// the size they were created with.
				if ((800 == dm.widthPixels) && (1280 == dm.heightPixels)) {
					imageView.setLayoutParams(new GridView.LayoutParams(386, 194));
				} else if ((320 == dm.widthPixels) && (480 == dm.heightPixels)) {
					imageView.setLayoutParams(new GridView.LayoutParams(146, 75));
				} else {
					imageView.setLayoutParams(new GridView.LayoutParams(232, 120));
				}
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(items[position]);
			return imageView;
		}
	}

	class MyListener implements ViewPager.OnPageChangeListener {
		// 当滑动状态改变时调用
		public void onPageScrollStateChanged(int arg0) {
		}

		// 当当前页面被滑动时调用
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// 当新的页面被选中时调用
		public void onPageSelected(int arg0) {
			// 设置底部小点选中状态
			for (int i = 0; i < imageViews.length; i++) {
				// Marks dot arg0 as selected and resets every other dot to the plain image.
				imageViews[arg0]
						.setImageResource(R.drawable.ad_point_selected);
				if (arg0 != i) {
					imageViews[i].setImageResource(R.drawable.ad_point);
				}
			}
		}
	}

	/**
	 * Builds store rows from a list of Store objects, showing each one's content, title and icon.
	 */
	class StoreListAdapter extends BaseAdapter {
		private final ArrayList<Store> items;
		LayoutInflater vi;

		public StoreListAdapter(Context context, int textViewResourceId,
				ArrayList<Store> items) {
			this.items = items;
			vi = (LayoutInflater) DetailsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				vi.inflate(R.layout.sale_list_item, null);
			}

			Log.i("----", "position=" + position);
			// A fresh row is inflated on each call and filled from the Store at that position.
			View v = vi.inflate(R.layout.sale_list_item, null);
			TextView content = (TextView) v.findViewById(R.id.tvStoreCont);
			TextView Title = (TextView) v.findViewById(R.id.tvStoreTitle);
			ImageView img = (ImageView) v.findViewById(R.id.ivStoreIcon);
			final Store store = items.get(position);
			content.setText(store.content);
			Title.setText(store.title);
			img.setBackgroundResource(store.imgId);

			return v;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

	}
}

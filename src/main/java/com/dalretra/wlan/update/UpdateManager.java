/*
 * Checks for a newer app version, asks the user whether to fetch it, downloads the package in the
 * background, and then either opens the installer or stores flags for a later install. A caller
 * gets the singleton with getInstance, which swaps in its current Activity and Handler, then calls
 * readyForUpdate or readyForUpdateNow; these fill updateResponse on a worker thread and post
 * READY_TO_UPDATE or NETWORK_ERROR. executeUpdate and executeUpdate2 read what those threads
 * stored, so their answer depends on that message having arrived first. Accepting the prompt runs
 * DownLoadRun and then downloadUpdateFile, whose progress comes back through the static
 * downloadHandler and whose success ends in updateAction. Outcomes are posted to the caller's
 * Handler with the codes below, and declining or failing stores either the force-update state or a
 * timestamp through UpdateUtil.
 */
package com.dalretra.wlan.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalretra.tools.CommonDialog;
import com.dalretra.tools.MyToast;
import com.dalretra.tools.ScriptRunner;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.R;
import com.dalretra.wlan.utils.Debugger;
import com.dalretra.wlan.widget.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Map;

public class UpdateManager {
	/**
	 * Message codes posted to the caller's Handler in msg.what; INSTALL_INTENT_RET is instead the
	 * request code handed to startActivityForResult.
	 */
	public static final int READY_TO_UPDATE = 11; // 准备就绪,是否进行升级
	public static final int NETWORK_ERROR = 12; // 网络链接错误
	public static final int NO_NEED_TO_UPDATE = 13; // 不需要升级
	public static final int CANCEL_FORCE_UPDATE = 14; // 取消强制更新
	public static final int UPDATE_LATER = 15; // 以后更新
	public static final int INSTALL_INTENT_RET = 16; // 安装请求码
	public static final int CANCEL_UPDATE_DOWNLOAD = 17;
	public static final int FORCE_UPDATE_FAILED = 18;
	
	/**
	 * Static and replaced on every getInstance call, so all dialogs, toasts and messages go to
	 * whichever Activity and Handler registered last.
	 */
	private static Context mContext = null;
	private static Handler mHandler = null;
	private static UpdateManager instance = null;
	private static boolean needUpdate = false;
	
	private Button btnUpdate, btnLater;
	private CustomDialog updateTipsDialog;
	/**
	 * Dialog and progress views are static so the static downloadHandler, which has no
	 * UpdateManager reference, can update them.
	 */
	private static ProgressDialog downloadDialog;
	private static CustomDialog downloadCustomDialog;	
	private final TextView tvUpdateDesp = null;
	private static ProgressBar  downloadBar;
	
    private boolean isForceUpdate = false;
    private boolean isFromSplash = false;
    private boolean isFromMoreView = false;
    private boolean isFromFreeWlan = false;
    private boolean isUpdateDownloadBack = false;
    
	private static TextView tvFileName = null;
	private static TextView tvPercent = null;
	private static TextView tvDownloadSize = null;
	private static int msgOffset = 10;
	/**
	 * Parsed server reply, filled by the worker threads and read on the UI thread; Hashtable
	 * synchronizes each single call.
	 */
	private final Map<String, String> updateResponse = new Hashtable<String, String>();
	
	/**
	 * Creates the instance only once, but every call overwrites the shared context and handler, so
	 * the newest caller receives all later messages.
	 */
	public static UpdateManager getInstance(Context context,Handler handler)
	{
		if (instance == null)
		{
			instance = new UpdateManager();
		}
		mContext = context;
		mHandler = handler;
		return instance;
	}
	
	public static Context getContext()
	{
	    return mContext;
	}
	
	public void readyForUpdateNow()
	{
	    // The check time is stored before the fetch starts, so it is recorded even if the network
	    // call then fails.
	    UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
        new Thread() {
            public void run()
            {
                byte[] networkData = null;
                Message msg = new Message();
                // Besides returning the force flag, this call is given updateResponse, so it may
                // read or fill it before the fetch below.
                boolean isForceUpdateState = UpdateUtil.isNeedForceUpdate(mContext, updateResponse);
                boolean isTimeout = true;
                if (!isForceUpdateState && !isTimeout) {
                    msg.what = NO_NEED_TO_UPDATE;
                } else {
                    // Blocking network call, which is why it runs on its own thread rather than
                    // the caller's.
                    networkData = UpdateUtil.getUpdateInfos();
                    if (networkData == null) {
                        msg.what = NETWORK_ERROR;
                    } else {
                        // Parses the raw bytes into updateResponse; READY_TO_UPDATE only signals
                        // that a reply exists, not that a newer version does.
                        UpdateUtil.getClientUpdateResponse(networkData, updateResponse);
                        msg.what = READY_TO_UPDATE;
                    }
                }
                // Handler.sendMessage delivers on the Handler's own thread, so the caller can
                // safely touch UI in response.
                mHandler.sendMessage(msg);
            }
        }
                .start();
	}
	/**
	 * These three setters record where the request came from; executeUpdate, UpdateAlertDialog and
	 * updateAction choose their behaviour from them.
	 */
	public void UpdateFromSplash(boolean isfromsplash)
	{
	    this.isFromSplash = isfromsplash;
	}
	public void UpdateFromMore(boolean isFromMore)
	{
	    this.isFromMoreView = isFromMore;
	}
	public void UpdateFromFreeWlan(boolean isFromfreewlan)
	{
	    this.isFromFreeWlan = isFromfreewlan;
	}
	/**
	 * Like readyForUpdateNow, but it skips the network when no forced update is pending and the
	 * interval has not passed, and reuses an already filled updateResponse.
	 */
	public void readyForUpdate()
	{
	    new Thread() {
            public void run()
            {
                byte[] networkData = null;
                Message msg = new Message();
                // check if forced update
                boolean isForceUpdateState = UpdateUtil.isNeedForceUpdate(mContext, updateResponse);
                // check if beyond the time interval for update
                boolean isTimeout = UpdateUtil.isBeyondUpdateTimeInterval(mContext);
                
                // Within the interval and with no forced update, READY_TO_UPDATE is posted without
                // fetching, so updateResponse may still be empty and executeUpdate will then
                // report NO_NEED_TO_UPDATE.
                if (!isForceUpdateState && !isTimeout) {
                    msg.what = READY_TO_UPDATE;
                } else {
                    // A non-empty map from an earlier fetch is reused, so a second call inside one
                    // session does not hit the network again.
                    if (updateResponse.size() <= 0) {
                        networkData = UpdateUtil.getUpdateInfos();
                        if (networkData == null) {
                            msg.what = NETWORK_ERROR;
                        } else {
                            UpdateUtil.getClientUpdateResponse(networkData, updateResponse);
                            msg.what = READY_TO_UPDATE;
                        }
                    } else {
                        msg.what = READY_TO_UPDATE;
                    }
                }
                mHandler.sendMessage(msg);
            }
        }
                .start();
    }
	
	/**
	 * Persists the decline and tells the caller whether to continue; the "ForceUpdate" state is
	 * stored so the next check keeps forcing, while an ordinary decline only restarts the interval
	 * clock.
	 */
	private void cancelUpdate() {
        int state = UpdateUtil.getResponseState(updateResponse);
        if (UpdateInfo.RESPONSE_STATUS[3] == state) {  // 强制更新
            UpdateUtil.saveUpdataTerm(mContext, "ForceUpdate", state);
        } else {  // 普通更新
            UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
        }
		Message msg = new Message();
		// A forced update declined outside the more view yields CANCEL_FORCE_UPDATE; every other
		// case, including a forced one opened from the more view, yields UPDATE_LATER.
		if(isForceUpdate)
		{
		    if(isFromMoreView)
		    {
                msg.what = UPDATE_LATER;
		    }
		    else
		    {
	            msg.what = CANCEL_FORCE_UPDATE;
		    }
		}
		else
		{	
		    msg.what = UPDATE_LATER;
		}
		mHandler.sendMessage(msg);
	}
	
	
	
	
	/*
	 * 开始升级
	 */
	public void executeUpdate() {
        // Decides whether to prompt using updateResponse, so it must run after READY_TO_UPDATE;
        // mContext has to be an Activity because of the casts below.
        Debugger.printLog("**********executeUpdate------0----");
        // With no newer version it clears the more-view flag and restarts the interval clock, so
        // the next readyForUpdate may skip the network.
        if (!UpdateUtil.isNeedUpdate(updateResponse)) {
            isFromMoreView = false;
            UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
            Message msg = new Message();
            msg.what = NO_NEED_TO_UPDATE;
            mHandler.sendMessage(msg);
        } else {
            // Showing a dialog on a finishing Activity would attach to a dying window, so nothing
            // is shown or sent.
            if (((Activity) mContext).isFinishing()) {
                Debugger.printLog("**********executeUpdate------((Activity) mContext).isFinishing()----");
                return;
            } else {
                // RESPONSE_STATUS[3] is the state treated as forced in this class; once
                // isForceUpdate is set, cancelUpdate and updateAction read it.
                if (UpdateInfo.RESPONSE_STATUS[3] == UpdateUtil.getResponseState(updateResponse)) {
                    // 强制升级
                    isForceUpdate = true;
                }

                try {
                    Debugger.printLog("**********executeUpdate------1----");
                    ConfigManager mgr = ConfigManager.getInstance(mContext);
                    // For a forced update the install flags and file name are written before the
                    // prompt appears, so they are on record even if the user never finishes the
                    // download.
                    if (isForceUpdate) {
                        mgr.saveBoolean("UpdateState", true);
                        mgr.saveBoolean("Install", true);
                        String fileName = updateResponse.get(UpdateInfo.RESPONSE_KEY[10]);
                        mgr.save("FileName", fileName);
                        mgr.saveBoolean("NeedInstall", true);
                        mgr.commit();
                        Debugger.printLog("**********executeUpdate------2----");
                    }
                    String description = UpdateUtil.getDescription(updateResponse);
                    ConnectivityManager connectMgr = (ConnectivityManager) mContext
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // The tip is appended only when the Wi-Fi network reports connected.
                    if (mWifi.isConnected()) {
                        description = description + "\n温馨提示：为了节省您的流量，建议在免费WIFI下进行下载。";
                    }
                    Debugger.printLog("**********executeUpdate------3----");
                    // The prompt appears for a forced update, for a request from the more view, or
                    // once from the free-WLAN page while "isCueUpdateShow" is true; any other case
                    // returns without a dialog or a message.
                    if (isForceUpdate || isFromMoreView) // 是强制升级,或者在页面中点了更新才升级
                    {
                        isFromMoreView = false;
                        UpdateAlertDialog(description);
                    }
                    else if (isFromFreeWlan && mgr.getBoolean("isCueUpdateShow") && !isForceUpdate) {
                        isFromFreeWlan = false;
                        mgr.saveBoolean("isCueUpdateShow", false);
                        mgr.commit();
                        UpdateAlertDialog(description);
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
	/**
	 * Shows the confirm dialog; the button reads "升级" when started from the splash screen and "下载"
	 * otherwise, matching updateAction's install-now versus install-later split.
	 */
	private void UpdateAlertDialog(String description)
	{
	    String strOk = "";
	    if (isFromSplash){
            strOk = "升级";
        }else{
            strOk = "下载";
        }
        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setTitle("版本升级");
        dialog.setLBtnName(strOk);
        dialog.setContent("您好！将为您更新到最新版本。");
        dialog.setOnClickListener(new CommonDialog.CommonDialogClickListener()
        {
            @Override
            public void onCommonDialogOK()
            {
                // Without mounted external storage the download still goes ahead when ScriptRunner
                // reports root access.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    if( ScriptRunner.hasRootAccess(mContext))
                    {
                        DownLoadRun();
                    }
                    else
                {
                    MyToast  toast = new MyToast(mContext);
                    toast.show(mContext.getString(R.string.tplayer_ecode01), 1000);
                    
                    // Same bookkeeping as cancelUpdate, but no Handler message is sent, so the
                    // caller is not told the update was skipped.
                    int state = UpdateUtil.getResponseState(updateResponse);
                    if (UpdateInfo.RESPONSE_STATUS[3] == state) {  // 强制更新
                        UpdateUtil.saveUpdataTerm(mContext, "ForceUpdate", state);
                    } else {  // 普通更新
                        UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
                    }
                }
            }
            else 
            {
                DownLoadRun();
            }
            
        }
            @Override
            public void onCommonDialogCancel()
            {
                // Declining goes through cancelUpdate, which both stores the decision and notifies
                // the caller.
                cancelUpdate();
            }   
        });
        dialog.show();
	}
	
	/**
	 * Builds the progress dialog and binds its views to the static fields read by downloadHandler,
	 * so this must finish before any progress message arrives.
	 */
	private void DownLoadRun()
	{
        String downloading = mContext.getString(R.string.tplayer_downloading);
        String waiting = mContext.getString(R.string.tplayer_waiting);
        
        // A new dialog is made on each call, replacing the static reference that backListener and
        // updateAction cancel.
        downloadCustomDialog = new CustomDialog(mContext, R.layout.update_download,
                R.style.dialog_theme);
        downloadBar = (ProgressBar)downloadCustomDialog.findViewById(R.id.pbBar);
        tvFileName = (TextView)downloadCustomDialog.findViewById(R.id.tvFileName);
        tvFileName.setText(updateResponse.get(UpdateInfo.RESPONSE_KEY[10]));
        tvPercent = (TextView)downloadCustomDialog.findViewById(R.id.tvPercent);
        tvDownloadSize = (TextView)downloadCustomDialog.findViewById(R.id.tvDownloadSize);
        // backListener turns the Back key into a download stop instead of a plain dismiss.
        downloadCustomDialog.setOnKeyListener(new backListener());
        downloadUpdateFile();
	}	

	
    /**
     * Alternative prompt built with AlertDialog; unlike executeUpdate it shows whenever a newer
     * version exists, with no check of where the request came from.
     */
    public void executeUpdate2() {
        // 有新版本, 判断强制升级
        if (UpdateUtil.isNeedUpdate(updateResponse)) {
            // Same guard as in executeUpdate: no dialog for a finishing Activity.
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            final String title = mContext.getString(R.string.tplayer_sys_update);
            final String confirm = mContext.getString(R.string.tplayer_confirm);
            String cd = mContext.getString(R.string.tplayer_cancel);
            final String close = mContext.getString(R.string.tplayer_close);
            String cancel = cd;
            // For a forced update the negative button is labelled with the close text instead of
            // cancel.
            if (UpdateInfo.RESPONSE_STATUS[3] == UpdateUtil.getResponseState(updateResponse)) {
                // 强制升级
                cancel = close;
            }
            // If inflation fails the exception is printed and the dialog is built with a null
            // view, showing only title and buttons.
            View view = null;
            try {
                view = getUpdateAlertView();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Dialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle(title)
                    .setView(view)
                    .setPositiveButton(confirm, new DialogInterface.OnClickListener() {   
                                // Without mounted external storage it shows a tip and records the
                                // decline the same way as cancelUpdate, without notifying the
                                // caller.
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!Environment.getExternalStorageState().equals(
                                            Environment.MEDIA_MOUNTED)) {
                                        showTip(mContext.getString(R.string.tplayer_ecode01));
                                        int state = UpdateUtil.getResponseState(updateResponse);
                                        if (UpdateInfo.RESPONSE_STATUS[3] == state) {  // 强制更新
                                            UpdateUtil.saveUpdataTerm(mContext, "ForceUpdate", state);
                                        } else {  // 普通更新
                                            UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
                                        }
                                    } else {
                                        // This ProgressDialog is configured and stored here, but
                                        // progress reaches the user through the dialog that
                                        // DownLoadRun builds.
                                        downloadDialog = new ProgressDialog(mContext);
                                        String downloading = mContext
                                                .getString(R.string.tplayer_downloading);
                                        String waiting = mContext.getString(R.string.tplayer_waiting);
                                        downloadDialog.setTitle(downloading);
                                        downloadDialog.setMessage(waiting);
                                        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                        downloadDialog.setOnKeyListener(new backListener());
                                        DownLoadRun();
                                    }
                                }
                            })
                    .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        // Cancel only persists state; unlike cancelUpdate no message is posted to
                        // the caller.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            /* User clicked Cancel */
                            
                            int state = UpdateUtil.getResponseState(updateResponse);
                            if (UpdateInfo.RESPONSE_STATUS[3] == state) {  // 强制更新
                                UpdateUtil.saveUpdataTerm(mContext, "ForceUpdate", state);
                            } else {  // 普通更新
                                UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
                            }
                        }
                    }).create();
            dialog.show();
            // The Back listener also covers this prompt, so Back here sets the stop flag and posts
            // CANCEL_UPDATE_DOWNLOAD even before a download starts.
            dialog.setOnKeyListener(new backListener());
        } else {
            // With no newer version the interval clock restarts and the caller gets
            // NO_NEED_TO_UPDATE.
            UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
            // 没有新版本
            Message msg = new Message();
            msg.what = NO_NEED_TO_UPDATE;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 文件下载状态handler
     */
    private static Handler downloadHandler = new Handler() {
        // Total and received byte counts kept between messages; what=0 must arrive before any
        // what=1, because fileSize starts at 0 and the percentage divides by it.
        private int fileSize = 0;
        private String fileSizeStr = "";
        private int downLoadFileSize = 0;
        @Override
        public void handleMessage(Message msg) {
            /*
             * What说明: 0---代表下载文件大小 1---代表下载过程中的值 2---下载中止 -1---下载失败
             */
            if (!Thread.currentThread().isInterrupted()) {
                // what is 0 for the total size, 1 for bytes so far, 2 for a stopped download and
                // -1 for a failure with text under the "error" key.
                switch (msg.what) {
                    // The total sets the bar maximum and is formatted once so that each progress
                    // update reuses fileSizeStr.
                    case 0:
                        fileSize = msg.arg1;
                        fileSizeStr = genUnit(fileSize);
                        downloadBar.setMax(fileSize);
                        break;
                    case 1:
                        downLoadFileSize = msg.arg1;
                        downloadBar.setProgress(downLoadFileSize);
                        // Multiplying by 100L keeps the product in long, so large files do not
                        // overflow int; for example 3,000,000 of 6,000,000 bytes gives 300,000,000
                        // / 6,000,000 = 50%.
                        int percent = (int) (downLoadFileSize * 100L / fileSize);
                        tvPercent.setText(percent + "%");
                        tvDownloadSize.setText(genUnit(downLoadFileSize) + "/" + fileSizeStr);
                        break;
                    case 2:
                        new MyToast(mContext)
                                .show("文件下载中止", 1000);
                        break;
                    // The failure text comes from the message's data Bundle.
                    case -1:
                        String error = msg.getData().getString("error");
                        MyToast  toast = new MyToast(mContext);
                        toast.show(error, 1000);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Formats bytes with two decimals, as megabytes from 1,048,576 bytes upward and as kilobytes
     * below that; for example 1,572,864 gives "1.50M" and 512 gives "0.50K".
     */
    private static String genUnit(double size)
    {
        DecimalFormat df=new DecimalFormat("0.00");
        String str="";
        if(size >= 1024*1024)
            str = df.format(size/(1024*1024)) + "M";
        else
            str = df.format(size/1024) + "K";
        return str;
    }
    
    /**
     * Shows a short toast of about 1000 ms in the current context.
     */
    private void showTip(String msg) {
        new MyToast(mContext).show(msg, 1000);
    }

    /**
     * 更新程序
     */
    private void updateAction() {
        // Called from the download thread; posting to mHandler moves the dialog cancel and the
        // installer launch onto that Handler's thread.
        mHandler.post(new Runnable() {                
            public void run() {
            try {
                downloadCustomDialog.cancel();
                ConfigManager mgr = ConfigManager.getInstance(mContext);
                // From the splash screen the installer opens at once and NeedInstall is cleared;
                // otherwise the flags and file name are saved so the install can be done later.
                if (UpdateManager.this.isFromSplash)
                {
                    UpdateManager.this.isFromSplash = false;
                    mgr.saveBoolean("NeedInstall", false);
                    mgr.commit();
                    updateInstall();
                } else {
                    // UpdateState records whether this download was forced, for whatever later
                    // reads the saved install flags.
                    if (isForceUpdate) {
                        mgr.saveBoolean("UpdateState", true);
                    } else {
                        mgr.saveBoolean("UpdateState", false);
                    }
                    mgr.saveBoolean("Install", true);
                    String fileName = updateResponse.get(UpdateInfo.RESPONSE_KEY[10]);
                    mgr.save("FileName", fileName);
                    mgr.saveBoolean("NeedInstall", true);
                    mgr.commit();
                }
                // The check time is stored on every successful download, so the interval restarts
                // after it.
                UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());

            }
            catch (Exception e) {
                // Any failure here is only logged; the caller receives no message.
                UpdateUtil.outException(e);
            }
        }
    });
    }

    /**
     * 安装程序
     * 
     */
    private void updateInstall() {
        // Opens the downloaded package with the platform package-archive MIME type from a file
        // Uri; the request code INSTALL_INTENT_RET lets the Activity recognise the result in
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_VIEW); // 打开
        String fileName = updateResponse.get(UpdateInfo.RESPONSE_KEY[10]);
        String path = UpdateUtil.getPath(fileName);
        if (fileName != null) {
            intent.setDataAndType(Uri.fromFile(new File(path)),
                    "application/vnd.android.package-archive");
            ((Activity) mContext).startActivityForResult(intent, INSTALL_INTENT_RET);
        }
    }

    /**
     * 下载文件
     */
    private void downloadUpdateFile() {
        // Clears the Back flag and shows the progress dialog before the worker starts, so early
        // progress messages have views to update.
        isUpdateDownloadBack = false;
        downloadCustomDialog.show();
        new Thread() {
            public void run() {
                // The download reports size and progress through downloadHandler and returns true
                // only on success.
                if (UpdateUtil.downloadFile(mContext, downloadHandler, updateResponse)) {
                    Debugger.printLog("downloadFile OK");
                    updateAction();
                } else {
                    // needStopDownload is set by backListener, so a stop by the user is not
                    // reported as NETWORK_ERROR.
                    if(!UpdateUtil.needStopDownload)
                    {
                        Message msg = new Message();
                        msg.what = NETWORK_ERROR;
                        mHandler.sendMessage(msg);
                    }
                    
                    int state = UpdateUtil.getResponseState(updateResponse);
                    // After a failed ordinary update the dialog closes and the interval restarts;
                    // for a forced update the dialog is left open.
                    if (UpdateInfo.RESPONSE_STATUS[3] != state) {  // 普通更新
                        downloadCustomDialog.cancel();
                        UpdateUtil.saveUpdataTerm(mContext, "UpdateTime", System.currentTimeMillis());
                    }
                }
            }
        }
                .start();
    }

    /**
     * Key handler shared by the download dialog and the executeUpdate2 prompt.
     */
    class backListener implements DialogInterface.OnKeyListener {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Debugger.printLog("temp3: keyCode = " + keyCode);
            boolean ret = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The Back key's other events are consumed without action, so the stop below
                    // runs once per press rather than also on key-up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    isUpdateDownloadBack = true;
                    // Static flag read by UpdateUtil during the download and by downloadUpdateFile
                    // to tell a user stop from a network failure.
                    UpdateUtil.needStopDownload = true;
                    if(downloadCustomDialog != null)
                    {
                        downloadCustomDialog.cancel();
                    }  
                    
                    Message msg = new Message();
                    msg.what = CANCEL_UPDATE_DOWNLOAD;
                    mHandler.sendMessage(msg);
                    ret = true;
                    break;
                // The Search key is consumed so it has no effect while these dialogs are shown.
                case KeyEvent.KEYCODE_SEARCH:
                    ret = true;
                    break;
                default:
                    break;
            }
            return ret;
        }
    }

    /**
     * Inflates the prompt layout with no parent; executeUpdate2 passes it to the dialog as its
     * view.
     */
    private View getUpdateAlertView() {
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.layout_update3, null);
        return textEntryView;
    }

    
    
    /**
     * Picks font sizes by exact screen width, so widths other than 240, 320, 480, 720 and 800 keep
     * 16 for both, then fills name, version code and description from updateResponse.
     */
    private View getUpdateAlertView2() {
        int displayWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int displayHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        int fontSize = 16;
        int fontSizeTitle = 16;
        // 根据屏幕宽度选择字号
        switch (displayWidth) {
            case 240:
                fontSize = 12;
                fontSizeTitle = 15;
                break;
            case 320:
                fontSize = 14;
                fontSizeTitle = 17;
                break;
            case 480:
                fontSize = 16;
                fontSizeTitle = 19;
                break;
            case 720:
            case 800:
                fontSize = 18;
                fontSizeTitle = 25;
                break;
            default:
                break;
        }

        // Inflated with no parent, so the caller must attach it, for example through a dialog's
        // setView.
        View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.layout_update, null);

        String nv_name = updateResponse.get(UpdateInfo.RESPONSE_KEY[4]);
        String nv_description = updateResponse.get(UpdateInfo.RESPONSE_KEY[5]);
        String nv_code = updateResponse.get(UpdateInfo.RESPONSE_KEY[1]);
        String nv_title_2 = mContext.getString(R.string.nv_title_2);
        // replaceAll treats "0" as a pattern and replaces every occurrence of that character in
        // the template with the version code.
        nv_title_2 = nv_title_2.replaceAll("0", nv_code);
        ((TextView) textEntryView.findViewById(R.id.nv_title_1)).setTextSize(fontSizeTitle);
        ((TextView) textEntryView.findViewById(R.id.nv_title_2)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_title_2)).setText(nv_title_2);

        ((TextView) textEntryView.findViewById(R.id.nv_name01)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_name02)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_name02)).setText(nv_name);

        ((TextView) textEntryView.findViewById(R.id.nv_code01)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_code02)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_code02)).setText(nv_code);

        ((TextView) textEntryView.findViewById(R.id.nv_description01)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_description02)).setTextSize(fontSize);
        ((TextView) textEntryView.findViewById(R.id.nv_description02)).setText(nv_description);

        return textEntryView;
    }

}

/*
 * Waits, as a Callable, until some network for the given APN reports a live connection. It scans
 * all NetworkInfo entries every 2 seconds for up to 15 rounds. It returns true on the first
 * connected match, and false on timeout, interrupt, or a stop through setCutThread. Unlike
 * APNActivateTask, it never requests a network feature and only observes.
 */
package com.dalretra.g3eye.net.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.Callable;

public class APNAvailableTask implements Callable<Boolean> {
	
	private Context mContext = null; 
	private int count = 0;
	/**
	 * 15 rounds with a 2-second sleep after each gives a wait of about 30 seconds.
	 */
	private final int Max = 15;
	private final APN apn;
	private boolean isAvailable = false;
	private ConnectivityManager mConnMgr;
	private volatile boolean cutThread = false;
	
	public APNAvailableTask(Context mContext, APN apn) {
		this.mContext = mContext;
		this.apn = apn;
	}
	
	private boolean myexecute() {
		Log.i("", "----------myexecute-----------"+apn.getType());
		return getApn();
	}


	private boolean getApn() {
		mConnMgr = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each call starts with a full 15 rounds and no result.
		count = 0;
		// These fields are reset on every call, so a reused task starts with the full round count
		// and false.
		isAvailable = false;
		while (count < Max) {
			if(!cutThread){
				NetworkInfo[] netInfos = mConnMgr.getAllNetworkInfo();
				for (NetworkInfo netInfo : netInfos) {
					if (cutThread) {
						return isAvailable;
					} else {
						if (netInfo.getExtraInfo() != null && netInfo.getExtraInfo().equals(apn.getApn())) {
							Log.i("net", "*****************************************************************************");
							Log.i("net", "-----------" + "0" + "--------> connect getExtraInfo  = " + netInfo.getExtraInfo());
							Log.i("net", "-----------" + "0" + "--------> connect isAvailable  = " + netInfo.isAvailable());
							Log.i("net", "-----------" + "0" + "--------> connect isConnected  = " + netInfo.isConnected());
							Log.i("net", "--------" + "0" + "------> connect isConnectedOrConnecting  = " + netInfo.isConnectedOrConnecting());
						}
						
						// Matching goes through checkOperator rather than the exact equals used
						// for logging above, and the network must also be CONNECTED, available and
						// connected.
						if(netInfo.getExtraInfo() != null && checkOperator(netInfo) && netInfo.getState() == NetworkInfo.State.CONNECTED &&netInfo.isAvailable()
								&&netInfo.isConnected()&&netInfo.isConnectedOrConnecting()){
							isAvailable = true;
							return isAvailable;
						}
					}
				}
				count++;
				Log.i("net", "------------------->count=" + count);
				try {
					if (cutThread) {
						return isAvailable;
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt ends the wait with false, since a match would already have
					// returned true.
					e.printStackTrace();
					return isAvailable;
				}
	
			}else{
				return isAvailable;
			}
		}
		Log.i("net", "------------------->" + "Stop connect network!!--count=" +count);
		count = 0;
		return isAvailable;
	}
	
	/**
	 * For the ctnet APN, any non-null extra info passes, so any fully connected network counts.
	 * Otherwise the extra info must contain the APN name, e.g. apn "cmnet" matches any extra info
	 * containing "cmnet".
	 */
	private boolean checkOperator(NetworkInfo netInfo){
		if(APNHelper.APNApn.CT_CTNET.equals(apn.getApn())){
			return true;
		}
		return netInfo.getExtraInfo().contains(apn.getApn());
	}
	
	@Override
	public Boolean call() throws Exception {
		return myexecute();
	}
	
	/**
	 * 设置停止等待网络激活
	 * @param cutThread
	 */
	public void setCutThread(boolean cutThread) {
		Log.i("", "-------------XXXXXXcutThread APNAvailableTask==>"+cutThread);
		// The volatile write lets the polling thread see the stop on its next flag check, at most
		// one 2-second sleep later.
		this.cutThread = cutThread;
	}

}

/*
 * Polls the connectivity service until a mobile connection on the given APN comes up, as a
 * Callable meant to run off the caller's thread. Each round requests the mobile network feature
 * for the APN's type, then scans every NetworkInfo for a connected one whose extra info contains
 * the APN name. On a match it reads that network's interface name by reflection, passes it to
 * Socket.setInterface, and returns it. The result is null when setCutThread(true) stops the loop,
 * when the thread is interrupted, or when 15 rounds pass without a match.
 */
package com.dalretra.g3eye.net.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.net.Socket;
import java.util.concurrent.Callable;

public class APNActivateTask implements Callable<String> {
	private Context mContext = null;
	private int count = 0;
	/**
	 * The number of polling rounds. Each round ends with a 2-second sleep, so giving up takes
	 * about 30 seconds.
	 */
	private int Max = 15;
	private String connectres = null;
	private APN apn;
	private ConnectivityManager mConnMgr;
	/**
	 * Volatile so that setCutThread, called on another thread, is seen by the loop running in
	 * call.
	 */
	private volatile boolean cutThread = false;

	public APNActivateTask(Context mContext, APN apn) {
		this.mContext = mContext;
		this.apn = apn;
	}

	private String myexecute() {
		Log.i("", "----------myexecute---OMS-------" + "apn.getApn()="
				+ apn.getApn());
		return getApn();
	}

	private String getApn() {
		mConnMgr = (ConnectivityManager) this.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// count and connectres are fields. Each call starts with a full 15 rounds and no result.
		count = 0;
		connectres = null;
		while (count < Max) {
			if (!cutThread) {
				// The feature request is repeated every round, and its return code is only logged.
				int ret = mConnMgr.startUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE, apn.getType());
				Log.i("net", "-------------------> connect state = " + ret);
				NetworkInfo[] netInfos = mConnMgr.getAllNetworkInfo();
				for (NetworkInfo netInfo : netInfos) {
					if (cutThread) {
						return connectres;
					} else {

						if (netInfo.getExtraInfo() != null
								&& netInfo.getExtraInfo().equals(apn.getApn())) {
							Log.i("net",
									"*****************************************************************************");
							Log.i("net", "-----------" + "0"
									+ "--------> connect getApType  = "
									+ oms(netInfo, "getApType"));
							Log.i("net", "-----------" + "0"
									+ "--------> connect getExtraInfo  = "
									+ netInfo.getExtraInfo());
							Log.i("net", "-----------" + "0"
									+ "--------> connect isAvailable  = "
									+ netInfo.isAvailable());
							Log.i("net", "-----------" + "0"
									+ "--------> connect isConnected  = "
									+ netInfo.isConnected());
							Log.i("net", "-----------" + "0"
									+ "--------> connect isConnectedOrConnecting  = "
									+ netInfo.isConnectedOrConnecting());
						}

						// Matching uses contains, which is looser than the exact equals used for
						// logging above, and all four connection checks must hold as well.
						if (netInfo.getExtraInfo() != null
								&& netInfo.getExtraInfo().contains(apn.getApn())
								&& netInfo.isAvailable()
								&& netInfo.isConnected()
								&& netInfo.isConnectedOrConnecting()
								&& netInfo.getState() == NetworkInfo.State.CONNECTED) {

							// If reflection fails, oms returns null, and that null is passed to
							// setInterface and returned as the result.
							connectres = (String) oms(netInfo, "getInterfaceName");
							oms(Socket.class, "setInterface", connectres);
							this.count = 0;
							return connectres;
						}
					}
				}
				Log.i("", "-----count=" + count);
				count++;
				try {
					// The stop flag is checked before sleeping, so a stop requested during the
					// scan returns without waiting 2 more seconds.
					if (cutThread) {
						return connectres;
					}
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return connectres;
				}
			} else {
				return connectres;
			}
		}
		Log.i("net", "------------------->" + "Stop connect network!!");
		count = 0;
		return connectres;
	}

	@Override
	public String call() throws Exception {
		return myexecute();
	}

	/**
	 * 设置停止激活
	 * 
	 * @param cutThread
	 */
	public void setCutThread(boolean cutThread) {
		Log.i("", "-------------XXXXXXcutThread APNAvailableTask==>"
				+ cutThread);
		this.cutThread = cutThread;
	}


	/**
	 * Calls an OMS-only method (NetworkInfo.getApType/getInterfaceName, static
	 * Socket.setInterface) by reflection, as ApnManager.getSucceedConnection does; null where the
	 * platform lacks it.
	 */
	private static Object oms(Object target, String name, String... args) {
		// A Class target means a static call: the method is looked up on that class and invoked
		// with a null receiver.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		// One String parameter type is built per argument, so only methods whose parameters are
		// exactly that many Strings are found. Any lookup or invocation exception yields null.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		try {
			return type.getMethod(name, types).invoke(target instanceof Class ? null : target, (Object[]) args);
		} catch (Exception e) {
			return null;
		}
	}
}

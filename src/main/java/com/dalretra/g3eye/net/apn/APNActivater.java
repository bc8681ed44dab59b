/*
 * Runs APN activation in two platform flavours on top of the APNHelper operations that subclasses
 * supply. activateAPN asks isOMSPlatform which path to take. The OMS path inserts the APN if it is
 * missing, waits one second, then activates it through a callback. The Android path refuses on SDK
 * 14 and above, and otherwise inserts, looks up, activates and finally checks connectivity. Every
 * outcome goes to the APNNotifier, and the volatile cut flag is re-checked before each step and
 * each notification, so setCutThread(true) silences any later results.
 */
package com.dalretra.g3eye.net.apn;

import android.os.Build;
import android.util.Log;

import junit.framework.Assert;

/**
 * 激活APN抽象类
 * 
 */
public abstract class APNActivater implements APNHelper {

	/**
	 * 是否停止线程
	 */
	private volatile boolean cutThread = false;
	/**
	 * OMS平台激活APN等待时间
	 */
	private final int OMS_SLEEP_TIME = 1000;

	/**
	 * Every outcome is sent here without a null check, so it must be set through
	 * setOnNotiferListener before activateAPN runs.
	 */
	private APNNotifier apnNotifier;

	/**
	 * 激活APN入口函数.必须在子线程中运行
	 * 
	 * @param apn
	 *            要激活的APN
	 */
	public final void activateAPN(APN apn) {
		if (!cutThread) {
			platform(new PlatformCallback() {

				@Override
				public void OMS() {
					Log.i("", "------OMS");
					// 激活OMS平台
					if (!cutThread) {
						activateOMS(apn);
					}
				}

				@Override
				public void Android() {
					Log.i("", "------Android");
					// 激活安卓平台
					if (!cutThread) {
						activateAndroid(apn);
					}
				}

			});
		}
	}

	/**
	 * 入口函数分流，OMS平台用这个函数实现激活作判断
	 * 
	 * @param apn
	 *            要激活的APN
	 */
	private final void activateOMS(APN apn) {
		// Insertion and the wait happen only for a missing APN. An existing one goes straight to
		// activation.
		if (!cutThread && !isApnExist(apn)) {
			// insertAPN returns -1 on failure, which is reported and ends the activation.
			if (insertAPN(apn) == -1) {
				Log.i("", "------Insert OMS APN Failed!!!");
				if (!cutThread) {
					apnNotifier.apnNotAvailable(apn,
							APNActivateFailedErros.INSERT_APN_FOR_OMS_FAILED);
				}
				return;
			}
			// OMS平台激活时等待
			try {
				if (!cutThread) {
					Thread.sleep(OMS_SLEEP_TIME);
				}
			} catch (InterruptedException e) {
				// An interrupt during the wait is only logged, and activation still goes ahead.
				e.printStackTrace();
			}
		}
		// 激活APN
		if (!cutThread) {
			activateAPNForOMS(apn, new APNCallback() {

				@Override
				public void apnOK(String deviceName) {
					if (!cutThread) {
						// The device name from the callback is stored on the APN before the
						// listener is told it is available.
						apn.setDeviceName(deviceName);
						apnNotifier.apnAvailable(apn);
					}
				}

				@Override
				public void apnFail() {
					if (!cutThread) {
						apnNotifier
								.apnNotAvailable(apn, APNActivateFailedErros.ACTIVATE_APN_FOR_OMS_FAILED);
					}
				}
			});
		}
	}

	/**
	 * 入口函数分流，Android平台用这个函数实现激活作判断
	 * 
	 * @param apn
	 */
	private final void activateAndroid(APN apn) {

		// On SDK 14 (ICE_CREAM_SANDWICH) and above, the method reports NO_PERMISSION_TO_WRITE_APN
		// and returns without touching the APN tables, unless the thread has been cut.
		if (!cutThread && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.i("", "Android sdk_int >= 14");
			// SDK 14及以上视为无写入APN权限
			if (!cutThread) {
				apnNotifier.apnNotAvailable(apn,
						APNActivateFailedErros.NO_PERMISSION_TO_WRITE_APN);
				return;
			}
		}

		if (isAPNActivate(apn)) {
			// 当前正在使用要激活的APN
			// 检测网络连通性
			if (!cutThread) {
				checkAndroidNet(apn);
			}
		} else {
			// ------APN is not in use
			int apnId = -1;
			if (!cutThread && !isApnExist(apn)) {
				Log.i("", "------APN do not exist");
				// An APN not yet in the database is expected to still carry id -1. Any other id
				// throws junit's AssertionFailedError.
				Assert.assertEquals(-1, apn.getId());
				int insertId = insertAPN(apn);
				// After a failed insert the method goes on to the name lookup. If that also yields
				// -1, a second report, GET_APNT_FAILED_AFTER_INSERT, follows.
				if (insertId == -1) {
					Log.i("", "------Insert Android APN Failed!!!");
					if (!cutThread) {
						apnNotifier.apnNotAvailable(apn,
								APNActivateFailedErros.INSERT_APN_FOR_ANDROID_FAILED);
					}
				}
			}
			if (!cutThread) {
				// The id is always re-read by name, whether or not an insert just ran, and is then
				// stored on the APN before activation.
				apnId = getApnIdByName(apn);
			}

			// If the thread was cut before the lookup, apnId stays -1 and control lands in the
			// else branch, which re-checks the flag and so sends nothing.
			if (apnId != -1) {
				Log.i("", "------SET Android APN activate");
				apn.setId(apnId);
				if (!cutThread) {
					if (activateAPNForAndroid(apn)) {
						if (!cutThread) {
							// 检测网络连通性
							checkAndroidNet(apn);
						}
					} else {
						// 激活APN失败
						Log.i("", "------SET Android APN Activate Failed!!!");
						if (!cutThread) {
							apnNotifier.apnNotAvailable(apn,
									APNActivateFailedErros.ACTIVATE_APN_FOR_ANDROID_FAILED);
						}
					}
				}
			} else {
				// 从数据库中获取APN失败
				Log.i("", "------GET Android APN Failed!!!");
				if (!cutThread) {
					apnNotifier.apnNotAvailable(apn,
							APNActivateFailedErros.GET_APNT_FAILED_AFTER_INSERT);
				}
			}
		}
	}

	/**
	 * Android平台检测网络连通性
	 * 
	 * @param apn
	 *            要激活的APN，这里用来检测连通性
	 */
	private final void checkAndroidNet(APN apn) {
		Log.i("", "------checkAndroidNet");
		if (!cutThread) {
			// The callback's device name is ignored here. apnOK maps to available, and apnFail
			// maps to CHECK_ANDROID_NET_FAILED.
			isApnAvailable(apn, new APNCallback() {
				@Override
				public void apnOK(String deviceName) {
					if (!cutThread) {
						apnNotifier.apnAvailable(apn);
					}
				}

				@Override
				public void apnFail() {
					if (!cutThread) {
						apnNotifier.apnNotAvailable(apn,
								APNActivateFailedErros.CHECK_ANDROID_NET_FAILED);
					}
				}
			});
		}
	}

	/**
	 * 激活回调实现,采用设备类型分流
	 * 
	 * @param platformCallback
	 */
	private final void platform(PlatformCallback platformCallback) {
		if (!cutThread) {
			if (isOMSPlatform()) {
				if (!cutThread) {
					platformCallback.OMS();
				}
			} else {
				if (!cutThread) {
					platformCallback.Android();
				}
			}
		}

	}

	@Override
	public void setOnNotiferListener(APNNotifier apnNotifier) {
		this.apnNotifier = apnNotifier;
	}

	/**
	 * 设置停止APN激活线程
	 * 
	 * @param cutThread
	 */
	public void setCutThread(boolean cutThread) {
		Log.i("", "-------------XXXXXXcutAPNThread=" + cutThread);
		// Nothing in this class resets the flag, so once it is true this instance skips all
		// further steps until it is set back to false.
		this.cutThread = cutThread;
	}
}

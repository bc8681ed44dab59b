package com.dalretra.wlan.tel;

import android.content.Context;

import com.dalretra.g3eye.model.load.LoadHelper;
import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.utils.ConfigManager;
import com.dalretra.utils.UtilFactory;

/**
 * Singleton wrapper around one static LoadHelper. getInstance creates the helper from the first
 * non-null context and gives it an empty UserInfo; init and setTimeout configure it, start
 * registers a callback and begins loading, and stop clears the callback. getInstance must have
 * received a non-null context before any other method runs, or loadHelper is still null and those
 * calls throw NullPointerException.
 */
public class PhoneNumberManager {
	private static LoadHelper loadHelper = null;
	private static PhoneNumberManager self = null;
	private static Context mContext = null;

	/**
	 * The helper is created only once, but mContext is overwritten on every call, even with null.
	 */
	public static PhoneNumberManager getInstance(Context context) {
		if (self == null) {
			self = new PhoneNumberManager();
		}
		if (loadHelper == null && context != null) {
			loadHelper = UtilFactory.createLoadHelper(context);
			UserInfo mInfo = new UserInfo();
			loadHelper.setUserInfo(mInfo);
		}
		mContext = context;
		return PhoneNumberManager.self;
	}

	private PhoneNumberManager() {
	}

	public void init(ConfigManager cfgManager) {
		loadHelper.setConfiguration(cfgManager);
	}
	
	public void setTimeout(int timeout, int connectTimes) {
		loadHelper.setTimeout(timeout, connectTimes);
	}

	public void start(LoadHelper.LoadMessageCallback callBack) {
		loadHelper.setLoadMessage(callBack);
		loadHelper.startLoad();
	}

	public void stop() {
		loadHelper.setLoadMessage(null);
	}
}

/*
 * Defines how a step-by-step load sequence is driven and reported. Progress codes (LoadInfo) and
 * error codes (LoadErrInfo) are sent as Msg objects to a LoadMessageCallback, and each step
 * reports its outcome through a LoadCallback. The two sets of codes share no value, so a receiver
 * can tell them apart by number.
 */
package com.dalretra.g3eye.model.load;

import com.dalretra.g3eye.net.UserInfo;
import com.dalretra.utils.ConfigManager;

public interface LoadHelper {
	/**
	 * Progress codes, sent through okMsg.
	 */
	public class LoadInfo {
		/**
		 * 正在获取号码
		 */
		public final static int LOAD_GETTING_NUMBER = 11;

		/**
		 * 正在获取版本
		 */
		public final static int LOAD_GETTING_VERSION = 12;
		
		/**
		 * 加载版本成功
		 */
		public final static int LOAD_GETTING_VERSION_OK = 13;

		/**
		 * 从加载界面进入登录界面
		 */
		public final static int LOAD_TO_LOGIN = 4;

		/**
		 * 自动登录
		 */
		public final static int LOAD_AUTO_LOGIN = 5;

		/**
		 * 顶级加载
		 */
		public final static int LOAD_GHOME = 6;
		
		/*是否需要获取电话号码的开关*/
		public static boolean LOAD_GET_PHONE_NUMBER = false;
	}

	
	/**
	 * Error codes, mostly sent through ErrMsg together with a delay value.
	 */
	public class LoadErrInfo {
		/**
		 * 超时错误
		 */
		public final static int LOAD_TIMEOUT_ERR = 7;

		/**
		 * 手机号码为空
		 */
		public final static int LOAD_PHONE_NULL_ERR = 2;

		/**
		 * 获取版本错误
		 */
		public final static int LOAD_GET_VERSION_ERR = 3;

		/**
		 * 手机没有SIM卡
		 */
		public final static int LOAD_NO_SIM_ERR = 10;

		/**
		 * 激活APN失败
		 */
		public final static int LOAD_ACTIVATE_APN_ERR = 14;
		
		/**
		 * 运营商不是移动
		 */
		public final static int LOAD_NO_MOBILE = 15;
	}

	/**
	 * The implementation answers exactly one of these methods, and that choice decides whether a
	 * WAP activation and number retrieval follow.
	 */
	public interface IMSINumberCallback {
		void needGetNumber();

		void NoNeedGetNumber();
	}

	/**
	 * positive() moves the chain on to the next step; negative() stops it or undoes earlier steps,
	 * such as closing WIFI.
	 */
	public interface LoadCallback {
		void positive();

		void negative();
	}

	public interface LoadMessageCallback {
		void ErrMsg(Msg msg);

		void okMsg(Msg msg);
	}

	/**
	 * 设置连接超时时间和连接次数
	 */
	public void setTimeout(int timeOut, int times);

	public void setUserInfo(UserInfo userInfo);

	public void setConfiguration(ConfigManager configuration);

	public void startLoad();

	/**
	 * 需要获取号码时回调needGetNumber，
	 * 当不需要获取号时回调NoNeedGetNumber
	 */
	public void checkIMSINumber(IMSINumberCallback imsiNumberCallback);

	public void setLoadMessage(LoadMessageCallback loadMessageCallback);

	public void getVersion(LoadCallback loadCallback, String userNumber);

	/**
	 * 获取手机号码
	 */
	public void getNumber(LoadCallback loadCallback);

	/**
	 * 激活NET接入点
	 */
	public void activateNET(LoadCallback loadCallback);

	/**
	 * 激活WAP接入点
	 */
	public void activateWAP(LoadCallback loadCallback);

	/**
	 * 第一步
	 */
	public void checkSIMCard(LoadCallback loadCallback);

	/**
	 * 关闭WIFI
	 */
	public void closeWIFI(LoadCallback loadCallback);

	/**
	 * 检查是否自动登录
	 */
	public void checkAutoLogin(LoadCallback loadCallback);

	public void autoLogin();

	public void load();
	
	/**
	 * 重新打开WIFI
	 */
	public void reOpenWIFI();
	
	/**
	 * Answers positive when WIFI works again after reOpenWIFI.
	 */
	public void isWIFIAvailable(final LoadCallback loadCallback);
	
	/**
	 * 检查运营商是否为移动号码
	 */
	public void checkOperator(LoadCallback loadCallback);
	
	public void saveGetNumberState(boolean isGetNumber);
	
}

/*
 * Maps the numeric APN-activation result codes to Chinese messages. The static block fills one
 * shared table when the class loads. Key 0 is the success message and -1 is the fallback for
 * unknown codes.
 */
package com.dalretra.g3eye.net.apn;

import java.util.Hashtable;

/**
 * 激活APN失败错误码及错误信息
 * 
 */
public abstract class APNActivateFailedErros {

	/**
	 * The values 1 to 7 are the keys filled in errMsgTable below, so a new constant only gets a
	 * message if an entry is added there too.
	 */
	public static final int INSERT_APN_FOR_OMS_FAILED = 1;
	public static final int ACTIVATE_APN_FOR_OMS_FAILED = 2;
	public static final int NO_PERMISSION_TO_WRITE_APN = 3;
	public static final int INSERT_APN_FOR_ANDROID_FAILED = 4;
	public static final int ACTIVATE_APN_FOR_ANDROID_FAILED = 5;
	public static final int GET_APNT_FAILED_AFTER_INSERT = 6;
	public static final int CHECK_ANDROID_NET_FAILED = 7;

	public static Hashtable<Integer, String> errMsgTable = new Hashtable<Integer, String>();

	static {
		errMsgTable.put(-1, "未知错误");
		errMsgTable.put(0, "激活APN成功");
		errMsgTable.put(1, "OMS平台插入APN失败!");
		errMsgTable.put(2, "OMS平台激活APN失败!");
		errMsgTable.put(3, "无写入APN权限!");
		errMsgTable.put(4, "Android平台插入APN失败!");
		errMsgTable.put(5, "Android平台激活APN失败!");
		errMsgTable.put(6, "插入APN成功后,读取APN失败!");
		errMsgTable.put(7, "Android平台检测网络连通性失败!");
	}

	/**
	 * A code missing from the table, e.g. 8 or -5, falls back to the entry under -1.
	 */
	public static String getErrorMsg(int errNo) {
		return errMsgTable.containsKey(errNo) ? errMsgTable.get(errNo)
				: errMsgTable.get(-1);
	}

}

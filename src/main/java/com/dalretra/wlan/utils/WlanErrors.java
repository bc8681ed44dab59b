/*
 * Maps result codes, kept as decimal strings, to user-facing messages in a static Hashtable filled
 * once when the class loads. getErrorMsg normalises the code and reads from that table. The table
 * is public, so other code can add or replace entries at runtime.
 */
package com.dalretra.wlan.utils;

import java.util.Hashtable;

public class WlanErrors {
	
	/**
	 * Several codes share the same message text, and "0" maps to a success message rather than an
	 * error.
	 */
	public static Hashtable<String, String> errMsgTable = new Hashtable<String, String>();

	static {
		errMsgTable.put("-1", "未知错误");
		errMsgTable.put("0", "消息处理成功");

		errMsgTable.put("1", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("2", "网络异常，请您稍后再试。感谢您的使用！");

		errMsgTable.put("101", "用户名不存在或密码错误");
		errMsgTable.put("102", "图片上传失败");
		errMsgTable.put("103", "上传图片太大");
		errMsgTable.put("104", "您好！验证码超时，请您重新获取验证码。");
		errMsgTable.put("105", "您好！验证码错误，请您重新输入。");
		errMsgTable.put("106", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("107", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("108", "字符集问题");
		errMsgTable.put("109", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("110", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("111", "上传的消息为空");
		errMsgTable.put("112", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("113", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("114", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("115", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("116", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("117", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("118", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("119", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("120", "您好！****号码今日获取验证码次数已使用完，请您明日再试。感谢您的使用！");
		errMsgTable.put("121", "网络异常，请您稍后再试。感谢您的使用！");
		errMsgTable.put("122", "用户权限不足");
		errMsgTable.put("123", "网络异常，请您稍后再试。感谢您的使用！");
	}

	/**
	 * A null errNo reads as -1. Surrounding spaces are trimmed before lookup. An unknown code comes
	 * back as the trimmed code itself, not as a message.
	 */
	public static String getErrorMsg(String errNo) {
		String key = errNo == null ? null : errNo.trim();
		if(key ==null){
			key = "-1";
		}
			
		// For example, " 101 " is trimmed to "101" and found in the table. "999" is not found and
		// comes back as "999", so callers cannot use null to detect a missing entry.
		if (errMsgTable.containsKey(key))
			return errMsgTable.get(key);
		else
			return key;
	}
}

/*
 * Formats and routes Android log output. Every printLog overload ends in the three-argument
 * printLog, which drops anything below error level while isDebug is false and picks the Log method
 * from the level. The variants that add a location read frame 1 of a new Throwable's stack trace,
 * which is the direct caller of that method. They must therefore be called directly by the code
 * whose position should be reported.
 */
package com.dalretra.wlan.utils;

import android.util.Log;

import java.util.Map;

public class Debugger {
	public static boolean isDebug = true;
	public static boolean needLocateInfo = true;

	public static int LOG_TYPE_DEBUG = 0;
	public static int LOG_TYPE_INFO = 1;
	public static int LOG_TYPE_WARNING = 2;
	public static int LOG_TYPE_ERROR = 3;

	private String TAG = null;
	private String packageName = null;

	/**
	 * Stores the owner's simple name and package text, but log() does not use them and prints
	 * under the default tag.
	 */
	public Debugger(Class<?> owner) {
		this.TAG = owner.getSimpleName();
		this.packageName = owner.getPackage().toString();
	}

	public static String getLineInfo() {
		// Frame 0 is this method, so frame 1 is the caller whose file and line are returned.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		return ste.getFileName() + ": Line " + ste.getLineNumber();
	}

	public void log(String log) {
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		String info = " --@-- at (" + ste.getFileName() + ":"
				+ ste.getLineNumber() + ")";
		log += info;
		printLog(LOG_TYPE_INFO, null, log);
	}

	public static String makeTag(Class c) {
		// For example, a class named Main gives the tag Push_Main.
		String tag = "Push_" + c.getSimpleName();
		return tag;
	}

	public static void printLog(int level, String TAG, String info) {
		// Error messages pass even when isDebug is false. A level outside 0 to 3 matches no branch
		// and prints nothing.
		if (isDebug || LOG_TYPE_ERROR == level) {
			if (null == TAG) {
				TAG = "FreeWlan";
			}
			if (LOG_TYPE_DEBUG == level) {
				Log.d(TAG, info);
			} else if (LOG_TYPE_INFO == level) {
				Log.i(TAG, info);
			} else if (LOG_TYPE_WARNING == level) {
				Log.w(TAG, info);
			} else if (LOG_TYPE_ERROR == level) {
				Log.e(TAG, info);
			}
		}
	}

	private static String getPackageName(String className) {
		String packageName = className;
		// Cuts at the last dot, so com.a.Main becomes com.a, and a name with no dot comes back
		// unchanged.
		final int ls = packageName.lastIndexOf('.');
		if (-1 != ls) {
			packageName = packageName.substring(0, ls);
		}
		return packageName;
	}

	public static void printLog(int level, String info) {
		if (needLocateInfo) {
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			String packageName = getPackageName(ste.getClassName());
			String devInfo = " <@> " + ste.getMethodName() + "()";
			String locateInfo = devInfo + " at (" + packageName + "." + ste.getFileName() + ":"
					+ ste.getLineNumber() + ")";
			info += locateInfo;
		}
		printLog(level, null, info);
	}

	public static void printLog(String info) {
		if (needLocateInfo) {
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			String packageName = getPackageName(ste.getClassName());
			String devInfo = " <@> " + ste.getMethodName() + "()";
			String locateInfo = devInfo + " at (" + packageName + "." + ste.getFileName() + ":"
					+ ste.getLineNumber() + ")";
			info += locateInfo;
		}
		printLog(LOG_TYPE_INFO, null, info);
	}

	public static void printErrorLog(String info) {
		if (needLocateInfo) {
			StackTraceElement ste = new Throwable().getStackTrace()[1];
			String packageName = getPackageName(ste.getClassName());
			String devInfo = " <@> " + ste.getMethodName() + "()";
			String locateInfo = devInfo + " at (" + packageName + "." + ste.getFileName() + ":"
					+ ste.getLineNumber() + ")";
			info += locateInfo;
		}
		printLog(LOG_TYPE_ERROR, null, info);
	}

	public static void printCallstack() {
		Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
		// The trace is the current thread's entry in a snapshot of all threads, so it includes
		// this method's own frame.
		StackTraceElement[] ste = ts.get(Thread.currentThread());

		for (StackTraceElement element : ste) {
			Log.v("call stack", element.toString());
		}
	}

}

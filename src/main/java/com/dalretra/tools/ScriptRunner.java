package com.dalretra.tools;

import android.content.Context;

import com.dalretra.wlan.update.UpdateUtil;

/** Shell checks for installing a package kept in internal storage. */
public class ScriptRunner {
	/** Whether a root shell can be had: su runs id and answers uid=0. */
	public static boolean hasRootAccess(Context context) {
		return UpdateUtil.exec(new String[] { "su", "-c", "id" }).contains("uid=0");
	}
}

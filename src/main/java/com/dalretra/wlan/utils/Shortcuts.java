/*
 * Checks for and requests the app's home-screen shortcut. isExisted asks the launcher's favorites
 * provider for rows titled with the app name. addShortcut2 broadcasts the launcher's install
 * action carrying a launch intent for SplashActivity.
 */
package com.dalretra.wlan.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dalretra.wlan.R;
import com.dalretra.wlan.SplashActivity;

/** The launcher shortcut to the app. */
public class Shortcuts {
	private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

	/** Whether the launcher already holds a shortcut with the app's name. */
	public static boolean isExisted(Context context) {
		Cursor c = context.getContentResolver().query(FAVORITES, new String[] { "title" }, "title=?",
				new String[] { context.getString(R.string.app_name) }, null);
		// A null cursor, which a resolver returns when no provider answers the URI, counts as no
		// shortcut.
		boolean existed = c != null && c.getCount() > 0;
		if (c != null) {
			c.close();
		}
		return existed;
	}

	/** Asks the launcher for a shortcut that starts SplashActivity. */
	public static void addShortcut2(Context context) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, SplashActivity.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);
	}
}

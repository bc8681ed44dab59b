package com.dalretra.wlan.widget;

import android.app.Dialog;
import android.content.Context;

/** A themed dialog on a layout that is set at once, so callers can look its views up before show(). */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}

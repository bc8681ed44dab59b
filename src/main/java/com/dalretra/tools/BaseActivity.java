/*
 * Base activity that gives subclasses shared UI helpers. It fills the title view found inside a
 * content view, converts pixels to density-independent units, and shows a custom-layout toast. It
 * also manages a progress dialog. One toast object per activity is reused, and each show first
 * cancels the previous one. The progress dialog is held in a static field, so all activities share
 * it.
 */
package com.dalretra.tools;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretra.wlan.R;

public class BaseActivity extends ActivityGroup {

	public static final int GhomeType = 0;
	private Toast toast;
	/**
	 * Static, so one dialog is shared by every BaseActivity. Showing a new one cancels whatever
	 * any activity left open.
	 */
	public static ProgressDialog progressDialog;
	public int userType = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per activity; the showToast methods replace its view and duration and then
		// reuse it.
		toast = new Toast(this);
	}

	public void setTitle(View contentView, String str) {
		// Looks for the title container first and then the text view inside it; if either is
		// missing, nothing is changed.
		View view = contentView.findViewById(R.id.title);
		if (view != null) {
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			if (tvTitle != null) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(str);
			}
		}
	}

	/**
	 * 按屏幕密度换算：pxValue / density，四舍五入取整
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. For example, 30 px at density 2.0
		// gives 15.5, which becomes 15.
		return (int) (pxValue / scale + 0.5f);
	}
	public void cancelToast() {
		if (toast != null)
			toast.cancel();
	}
	public void showToast(int resId) {
		// Hides any toast still showing so messages replace each other instead of queueing.
		cancelToast();
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toast, null);
		TextView textView = (TextView) view
				.findViewById(R.id.toast_message);
		// Unlike the String overload, there are no null checks here, and the duration is short
		// rather than long.
		textView.setText(resId);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public void showToast(String text) {
		cancelToast();
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.toast, null);
		// If the layout or its message view is missing, nothing is shown, though the earlier toast
		// has already been cancelled.
		if (view != null) {
			TextView textView = (TextView) view
					.findViewById(R.id.toast_message);
			if (textView != null) {
				textView.setText(text);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(view);
				toast.show();
			}
		}
	}

	/**
	 * @description 显示一个不确定数值的进度框
	 * @param message
	 * @param cancelable
	 */
	public void showProgress(String message, boolean cancelable) {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Uses an empty title and an indeterminate spinner; any failure, such as a finishing
			// activity, is only logged.
			progressDialog = ProgressDialog.show(this, "", message);
			progressDialog.setCancelable(cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @description 显示一个不确定数值的进度框
	 * @param resId
	 * @param cancelable
	 */
	public void showProgress(int resId, boolean cancelable) {
		try {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// Same as the String overload, with the message looked up from resources.
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(resId));
			progressDialog.setCancelable(cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消进度框
	 */
	public void cancelProgress() {
		try {
			if (progressDialog != null) {
				// Dismisses and cancels but keeps the reference, so the next showProgress cancels
				// it again.
				progressDialog.dismiss();
				progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

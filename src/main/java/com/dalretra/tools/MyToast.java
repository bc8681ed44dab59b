/*
 * Shows a toast for longer than the platform's fixed durations by showing it again every 3 s on
 * the main thread. The requested time in milliseconds is turned into a number of repeats. cancel
 * stops any pending repeat and hides the toast.
 */
package com.dalretra.tools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class MyToast {
	private Context mContext = null;
	private Toast mToast = null;
	private Handler mHandler = null;
	private int mShowTime;

	// 每3秒重新显示一次，直到mShowTime减到0
	private Runnable mToastThread = new Runnable() {
		@Override
		public void run() {
			mToast.show();
			if (mShowTime > 0) {
				mHandler.postDelayed(mToastThread, 3000);
				mShowTime--;
			}
		}
	};

	public MyToast(Context context) {
		mContext = context;
		// Bound to the main looper, so show() may be called from any thread and the toast is
		// always shown on the main thread.
		mHandler = new Handler(mContext.getMainLooper());
		mToast = Toast.makeText(mContext, "提示@示例", Toast.LENGTH_LONG);
	}


	public void setText(String text) {
		mToast.setText(text);
	}

	public void show(String text, int time) {
		mToast.setText(text);
		setShowTime(time);
		// The first show is posted at once; each later one is posted by mToastThread itself.
		mHandler.post(mToastThread);
	}

	public void cancel() {
		// Removing the pending runnable stops the repeat chain before the toast is hidden.
		mHandler.removeCallbacks(mToastThread);
		mToast.cancel();
	}

	public void setShowTime(int showtime) {
		// Integer division: 10000 ms gives 3 repeats, so the toast is shown four times, 3 s apart.
		// Anything under 3000 gives 0, which means a single show.
		mShowTime = showtime/3000;
	}
}

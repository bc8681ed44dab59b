/*
 * Displays a title-bar busy indicator and fills a progress bar capped at 100 from a background
 * thread, which hands each update to the UI thread through the shared Handler; both threads read
 * the prostatus counter.
 */
package com.dalretra.wlan.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalretra.wlan.R;

public class ProgressBarDemo extends Activity {
	Button btn1;
	private int prostatus = 0;
	/**
	 * Created during construction on the main thread, so its posted runnables run on the UI
	 * thread.
	 */
	private Handler handler = new Handler();

	private ProgressBar color_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);			
		setContentView(R.layout.progressbar);
		setProgressBarIndeterminateVisibility(true);
		color_progressbar = (ProgressBar) findViewById(R.id.progtessBer_btn_id2);
		color_progressbar.setMax(100);

		new Thread(new Runnable() { // 开辟一个新线程     
		    public void run() { 
		        // Post-increment runs the body a hundred times; each posted update reads prostatus
		        // when it executes, not when posted.
		        while (prostatus++ < 100) { 
		            handler.post(new Runnable() { // 将更新组件的动作放入到UI主线程的消息队列中 
		                public void run() { 
		                	color_progressbar.setProgress(prostatus); 
		                	
		                } 
		            }); 
		        	
		        } 
		    } 

		}).start(); 
	}

	/** 显示提示消息的通用方法 */
	private void toastshow(String tips)
	{
		Toast toast = Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT);
		toast.setDuration(3000);
		toast.show();  
	}
}

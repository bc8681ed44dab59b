package com.dalretra.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalretra.stubs.Stubs;
import com.dalretra.wlan.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start: the app launched from the home screen on the simulated phone, with the
 * stand-in servers up. It runs until the app settles (start.seconds of device time, 40 by
 * default), then prints the screen reached, its texts and any dialog, and writes it to
 * target/start.png. start.sim=none starts without a SIM; start.data=off with mobile data off;
 * start.saved=NUMBER as a later run whose earlier run verified NUMBER on this SIM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		if ("none".equals(System.getProperty("start.sim"))) {
			phone.sim(false, null);
		}
		if ("off".equals(System.getProperty("start.data"))) {
			phone.mobileData(false);
		}
		String saved = System.getProperty("start.saved");
		if (saved != null) {
			phone.app.getSharedPreferences("help", Context.MODE_PRIVATE).edit().putBoolean("isFirstTimeRun", false).commit();
			phone.app.getSharedPreferences("FreeWlan", Context.MODE_PRIVATE).edit().putString("simPhoneNumber", saved).commit();
			phone.app.getSharedPreferences("sim_card", Context.MODE_PRIVATE).edit().putString("sim_card_uuid", Phone.IMSI).commit();
		}
		phone.launch(SplashActivity.class);
		try {
			phone.run(Duration.ofSeconds(Long.getLong("start.seconds", 40)));
		} catch (Phone.AppExit e) {
			System.out.println("== the app ended (System.exit)");
		}
		Activity top = phone.current();
		View screen = top.getWindow().getDecorView();
		System.out.println("== activity: " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
		System.out.println("== texts: " + Phone.texts(screen));
		Dialog dialog = Phone.dialog();
		if (dialog != null) {
			screen = dialog.getWindow().getDecorView();
			System.out.println("== dialog: " + Phone.texts(screen));
		}
		System.out.println("== requests to the stand-ins: " + Stubs.log);
		screen.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		Bitmap png = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		File out = new File("target/start.png");
		FileOutputStream fos = new FileOutputStream(out);
		png.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("== screenshot: " + out.getAbsolutePath());
	}
}

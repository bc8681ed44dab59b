package com.dalretra.host;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalretra.stubs.Stubs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host part: the simulated phone the app runs on. A new phone is a fresh app process (the app's
 * static state back as at its first start) with a ready China Mobile SIM, mobile data up, Wi-Fi
 * off and the hotspot "houfufei" in range, the manifest's permissions granted, and the stand-in
 * servers of stubs/ running. It starts the activities and services the app asks for, as the
 * system would, and reports an app's System.exit as {@link AppExit}.
 */
public final class Phone {
	public static final String NUMBER = "13800138000";
	public static final String IMSI = "460001234567890";
	private static Map<Field, Object> initialStatics;
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	/** Thrown where the app calls System.exit: the process ends. */
	public static final class AppExit extends SecurityException {
		AppExit() {
			super("the app called System.exit");
		}
	}

	/** The phone's SD card, one folder for the whole run, kept across app starts as a phone keeps it. */
	public static final File SDCARD = new File("target/phone/sdcard").getAbsoluteFile();

	public Phone() throws Exception {
		endAppThreads();
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(SDCARD, 1 << 20, 1 << 19, 1 << 19);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		restoreStatics();
		Stubs.start();
		Stubs.gateway.subscriber = NUMBER;
		trapExit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.SYSTEM_ALERT_WINDOW);
		sim(true, IMSI);
		mobileData(true);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("houfufei", "00:11:22:33:44:55", "[ESS]", -50, 2437)));
	}

	public void sim(boolean ready, String imsi) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(ready ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		shadowOf(tm).setSimOperator(ready ? "46000" : "");
		shadowOf(tm).setNetworkOperator("46000");
		shadowOf(tm).setSubscriberId(ready ? imsi : null);
	}

	public void mobileData(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(mobile).setExtraInfo("cmnet");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		Hotspot.wifiNetwork(app, NetworkInfo.DetailedState.DISCONNECTED);
	}

	/** Turns Wi-Fi on and joins the hotspot ssid, as the user does in the settings. */
	public void joinWifi(String ssid) {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration c = new WifiConfiguration();
		c.SSID = "\"" + ssid + "\"";
		wifi.enableNetwork(wifi.addNetwork(c), true);
	}

	/** Starts the launcher activity as the home screen does. */
	public <T extends Activity> T launch(Class<T> type) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, type);
		return type.cast(start(intent));
	}

	/** Starts the activity intent names, up to visible, and makes it the top one. */
	public Activity start(Intent intent) {
		String name = intent.getComponent().getClassName();
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().getClass().getName().equals(name) && !c.get().isFinishing()
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				leave();
				activities.remove(c);
				activities.add(c);
				c.restart().start().resume();
				resumed = c;
				return c.get();
			}
		}
		leave();
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
			activities.add(c);
			c.setup();
			resumed = c;
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private ActivityController<? extends Activity> resumed;

	/** Pauses and stops the activity in front, if one is. */
	private void leave() {
		if (resumed != null) {
			resumed.pause().stop();
			resumed = null;
		}
	}

	public ActivityController<? extends Activity> top() {
		return activities.get(activities.size() - 1);
	}

	/** The activity on top, after the system has run what the app asked for. */
	public Activity current() {
		return top().get();
	}

	/**
	 * Lets time pass, second by second, in real time too (the app's java.util.Timers and threads
	 * run on the real clock): the main looper runs its due work, and activities and services the
	 * app starts are started; finished activities are destroyed and the one below comes back.
	 */
	public void run(Duration time) {
		for (long s = 0; s < time.getSeconds(); s++) {
			for (int i = 0; i < 10; i++) {
				sleep(100);
				idle();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
			idle();
		}
		idle();
	}

	/** Moves the device clock on by time at once, for the app's Handler timers only. */
	public void fastForward(Duration time) {
		for (long s = 0; s < time.getSeconds(); s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		dispatch();
	}

	/** Starts what the app asked the system for, and unwinds finished activities. */
	public void dispatch() {
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			try {
				Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 0);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start(intent);
			} else {
				external.add(intent);
			}
		}
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get() instanceof ActivityGroup && !c.get().isFinishing()
					&& ((LocalActivities) Shadow.extract(((ActivityGroup) c.get()).getLocalActivityManager())).childFinishing()) {
				c.get().finish();
			}
		}
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> done = activities.get(i);
			if (done.get().isFinishing()) {
				activities.remove(i);
				if (done == resumed) {
					leave();
					if (!activities.isEmpty()) {
						back();
					}
				}
				done.destroy();
			}
		}
	}

	/** Intents for other apps (installer, settings), in order. */
	public final List<Intent> external = new ArrayList<Intent>();

	/** Sends the app to the background (Home). */
	public void home() {
		leave();
	}

	/** Brings the top activity back from the background. */
	public void back() {
		top().restart().start().resume();
		resumed = top();
	}

	/** The dialog showing now, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The visible texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Finds the visible view showing text, or fails. */
	public static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The previous app process's threads (its workers and java.util.Timers) die with it, as do a
	 * test's at its end. A thread is ended only while it is not initialising a class, so no class
	 * is left broken.
	 */
	@SuppressWarnings({ "deprecation", "removal" })
	public static void endAppThreads() {
		for (int round = 0; round < 100; round++) {
			boolean left = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t == Thread.currentThread() || !t.isAlive() || !t.getName().matches("(Timer|Thread)-\\d+")) {
					continue;
				}
				t.suspend();
				boolean initialising = false;
				for (StackTraceElement e : t.getStackTrace()) {
					initialising |= e.getMethodName().equals("<clinit>") || e.getMethodName().contains("staticInitializer");
				}
				if (!initialising) {
					t.stop();
				}
				t.resume();
				left |= initialising;
			}
			if (!left) {
				return;
			}
			sleep(20);
		}
	}

	@SuppressWarnings("removal")
	private static void trapExit() {
		if (System.getSecurityManager() instanceof ExitTrap) {
			return;
		}
		System.setSecurityManager(new ExitTrap());
	}

	@SuppressWarnings("removal")
	private static final class ExitTrap extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement e : new Throwable().getStackTrace()) {
				if (e.getClassName().startsWith("com.dalretra.") && !e.getClassName().startsWith("com.dalretra.host.")) {
					throw new AppExit();
				}
			}
		}
	}

	/** Puts the app's static state back as a new process has it. */
	private static void restoreStatics() throws Exception {
		if (initialStatics == null) {
			initialStatics = new LinkedHashMap<Field, Object>();
			String marker = "com/dalretra/wlan/SplashActivity.class";
			String path = new File(Phone.class.getClassLoader().getResource(marker).toURI()).getPath();
			File classes = new File(path.substring(0, path.length() - marker.length()));
			List<File> files = new ArrayList<File>();
			list(new File(classes, "com/dalretra"), files);
			for (File f : files) {
				String name = f.getPath().substring(classes.getPath().length() + 1).replace(".class", "").replace('/', '.');
				for (Field field : Class.forName(name, true, Phone.class.getClassLoader()).getDeclaredFields()) {
					int m = field.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
						field.setAccessible(true);
						initialStatics.put(field, field.get(null));
					}
				}
			}
		} else {
			for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
				e.getKey().set(null, e.getValue());
			}
		}
	}

	private static void list(File dir, List<File> out) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				list(files[i], out);
			} else if (files[i].getName().endsWith(".class")) {
				out.add(files[i]);
			}
		}
	}
}

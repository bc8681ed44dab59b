/*
 * Drives SplashActivity on a simulated Phone through its start paths: no SIM, first run, a saved
 * number with a matching or a different SIM id, mobile data off, a pending update, and a number
 * lookup that never answers. Each test sets stored state first, launches, and advances time with
 * run. It then checks the current activity, the dialogs, the stored settings and the Wi-Fi state.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;

import com.dalretra.host.Phone;
import com.dalretra.tools.WifiAdmin;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.help.HelpViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Launching the app from SplashActivity, as the home screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends OnPhone {
	/**
	 * Writes the three preference files a later run reads: the guide marked as seen, the saved
	 * number, and the SIM id it was saved under. Passing an id other than Phone.IMSI makes the SIM
	 * look changed.
	 */
	static void saveNumber(Phone phone, String number, String imsi) {
		phone.app.getSharedPreferences("help", Context.MODE_PRIVATE).edit().putBoolean("isFirstTimeRun", false).commit();
		phone.app.getSharedPreferences("FreeWlan", Context.MODE_PRIVATE).edit().putString("simPhoneNumber", number).commit();
		phone.app.getSharedPreferences("sim_card", Context.MODE_PRIVATE).edit().putString("sim_card_uuid", imsi).commit();
	}

	static void expectExit(Runnable r) {
		try {
			r.run();
			// Idles the main looper so work posted by the click runs too. Only a Phone.AppExit
			// thrown from either step passes; returning normally fails the test.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			fail("the app went on");
		} catch (Phone.AppExit expected) {
		}
	}

	@Test
	public void withoutSimOnlyTheExitDialogShows() throws Exception {
		Phone phone = new Phone();
		phone.sim(false, null);
		phone.launch(SplashActivity.class);
		// Even after 35 seconds the splash is still in front with the exit dialog showing, so
		// without a SIM it never moves on.
		phone.run(Duration.ofSeconds(35));
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("使用提示", shadowOf(d).getTitle().toString());
		assertTrue(phone.current() instanceof SplashActivity);
		expectExit(new Runnable() {
			public void run() {
				d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		});
		// After the exit, the splash's lifecycle is ended by hand.
		phone.top().pause().stop().destroy();
	}

	@Test
	public void firstRunStoresSettingsAndOpensTheGuideThenTheTabsWithoutNumber() throws Exception {
		Phone phone = new Phone();
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(5));
		// A first run marks the guide as seen, turns the update cue on, stores a date and
		// broadcasts the shortcut install.
		assertFalse(phone.app.getSharedPreferences("help", Context.MODE_PRIVATE).getBoolean("isFirstTimeRun", true));
		ConfigManager config = ConfigManager.getInstance(phone.app);
		assertTrue(config.getBoolean("isCueUpdateShow"));
		assertFalse(config.get("Date").isEmpty());
		boolean shortcut = false;
		for (Intent i : shadowOf(phone.app).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		}
		assertTrue(shortcut);
		assertTrue(phone.current() instanceof HelpViewPager);
		// Default true makes this fail if the extra is missing, not only if it is true.
		assertFalse(phone.current().getIntent().getBooleanExtra("isCellNumGotten", true));

		((android.support.v4.view.ViewPager) phone.current().findViewById(R.id.viewpagerLayout)).setCurrentItem(2);
		phone.run(Duration.ofSeconds(1));
		phone.current().findViewById(R.id.exit_help).performClick();
		phone.run(Duration.ofSeconds(1));
		assertTrue(phone.current() instanceof MainActivity);
		// With no number saved, the network tab's connect button shows its verify text.
		Button button = (Button) MainActivity.main.getLocalActivityManager().getActivity("network").findViewById(R.id.btnReadyNetConnect);
		assertEquals("验证号码", button.getText().toString());
	}

	@Test
	public void laterRunWithWifiOnReusesTheSavedNumberOpensTheTabsAfterThreeSecondsAndExitTurnsWifiBackOn() throws Exception {
		Phone phone = new Phone();
		saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		WifiAdmin wifi = WifiAdmin.getInstance(phone.app);
		wifi.OpenWifi();
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(2));
		assertTrue(phone.current() instanceof SplashActivity);
		// At 2 seconds the splash still shows and Wi-Fi is already off. By 4 seconds the tabs are
		// open, which brackets a three-second wait.
		assertFalse(wifi.isWifiEnabled());
		phone.run(Duration.ofSeconds(2));
		assertTrue(phone.current() instanceof MainActivity);
		assertTrue(phone.current().getIntent().getBooleanExtra("isCellNumGotten", false));
		// The saved simPhoneNumber is now readable as phoneNumber through ConfigManager.
		assertEquals(Phone.NUMBER, ConfigManager.getInstance(phone.app).get("phoneNumber"));

		// Tab 2, Back and the confirm button end the app, so AppExit from run is expected. Wi-Fi
		// must be on again afterward.
		TabsTest.tab(phone, 2);
		TabsTest.back(phone);
		TabsTest.confirm("确定");
		try {
			phone.run(Duration.ofSeconds(1));
		} catch (Phone.AppExit expected) {
		}
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void leavingWithinThreeSecondsOfAReusedNumberOpensNothing() throws Exception {
		Phone phone = new Phone();
		saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		SplashActivity splash = phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(1));
		// Back one second in, before the three-second wait ends. Four seconds later no activity is
		// left, so the tabs were never started after the splash went away.
		splash.onBackPressed();
		phone.run(Duration.ofSeconds(4));
		assertTrue(phone.activities.isEmpty());
	}

	@Test
	public void laterRunWithAnotherSimLooksTheNumberUpAgain() throws Exception {
		Phone phone = new Phone();
		// The stored SIM id differs from the phone's, so the saved number is not reused: the tabs
		// open without a number and phoneNumber stays empty.
		saveNumber(phone, Phone.NUMBER, "460009999999999");
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(10));
		assertTrue(phone.current() instanceof MainActivity);
		assertFalse(phone.current().getIntent().getBooleanExtra("isCellNumGotten", true));
		assertEquals("", ConfigManager.getInstance(phone.app).get("phoneNumber"));
	}

	@Test
	public void mobileDataOffAsksForTheSettingsAndRetriesOnReturn() throws Exception {
		Phone phone = new Phone();
		saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		phone.mobileData(false);
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(5));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("网络设置提示", shadowOf(d).getTitle().toString());
		// Accepting opens the wireless settings outside the app, recorded in phone.external.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.run(Duration.ofSeconds(1));
		Intent settings = phone.external.get(0);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());

		phone.mobileData(true);
		// Plays the return from the settings screen with mobile data now on; the splash then goes
		// on to the tabs within four seconds.
		shadowOf(phone.current()).receiveResult(settings, 0, null);
		phone.run(Duration.ofSeconds(4));
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void mobileDataOffAndCancelEndsTheApp() throws Exception {
		Phone phone = new Phone();
		phone.mobileData(false);
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(5));
		final AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		expectExit(new Runnable() {
			public void run() {
				// Cancelling the network dialog must end the app.
				d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
	}

	@Test
	public void aDownloadedUpdateIsOfferedForInstallThenLaterGoesOn() throws Exception {
		Phone phone = new Phone();
		saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		ConfigManager config = ConfigManager.getInstance(phone.app);
		// Marks an update as downloaded and due, and creates an empty file at the path UpdateUtil
		// gives for that name, so the splash finds it and offers to install it.
		config.saveBoolean("Install", true);
		config.saveBoolean("NeedInstall", true);
		config.save("FileName", "FreeWlan_1.1.apk");
		config.commit();
		File apk = new File(com.dalretra.wlan.update.UpdateUtil.getPath("FreeWlan_1.1.apk"));
		apk.getParentFile().mkdirs();
		new FileOutputStream(apk).close();

		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(1));
		assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains("您好，已有新版本，建议您安装。"));
		Phone.find(Phone.dialog().getWindow().getDecorView(), "安装").performClick();
		phone.run(Duration.ofSeconds(1));
		Intent installer = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer intent points at exactly the file created above.
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());

		// Returning from the installer lets the launch go on to the tabs.
		shadowOf(phone.current()).receiveResult(installer, 0, null);
		phone.run(Duration.ofSeconds(4));
		assertTrue(phone.current() instanceof MainActivity);
	}

	@Test
	public void theTimeoutMovesOnWhenTheLookupNeverAnswers() throws Exception {
		Phone phone = new Phone();
		saveNumber(phone, "", Phone.IMSI);
		ConfigManager config = ConfigManager.getInstance(phone.app);
		// Holding ConfigManager's lock on the test thread makes any other thread's synchronized
		// call on it wait, while calls from this thread still enter. A lookup on another thread
		// therefore cannot read or store settings. Only the splash's own timeout, between 25 and
		// 31 seconds in, moves on to the tabs.
		synchronized (config) {
			phone.launch(SplashActivity.class);
			phone.run(Duration.ofSeconds(25));
			assertTrue(phone.current() instanceof SplashActivity);
			phone.run(Duration.ofSeconds(6));
			assertTrue(phone.current() instanceof MainActivity);
			assertFalse(phone.current().getIntent().getBooleanExtra("isCellNumGotten", true));
		}
	}
}

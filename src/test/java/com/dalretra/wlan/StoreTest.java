/*
 * Tests the store tab (tab 1): a six-item grid of apps, each opening a detail shown in the same
 * activity, whose title sits in tvTitle. The tests start from the tabs opened with or without a
 * known number (WlanTest.openTabs) or from a running session (WlanTest.connected), open a detail
 * and press its btnOk. They check the outcome through dialog text, toasts and the intents the app
 * sends out of itself, which Phone collects in external. A finished download shows as an installer
 * intent pointing into FreeWlan/download whose file matches the bytes Stubs.downloads serves under
 * that name.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretra.host.Phone;
import com.dalretra.stubs.Stubs;
import com.dalretra.wlan.utils.DownloadAPKFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store tab: its list, an app's detail and its download. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends OnPhone {
	/**
	 * Clicks grid item index, which must lie from 0 to 5 because the grid has to hold exactly six
	 * apps. It returns the store activity itself, since the detail shows in that activity and
	 * callers read its title from it.
	 */
	static Activity detail(Phone phone, int index) {
		Activity store = TabsTest.tab(phone, 1);
		GridView grid = (GridView) store.findViewById(R.id.grid);
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, index);
		phone.run(Duration.ofSeconds(1));
		return store;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTitle)).getText().toString();
	}

	/**
	 * Polls for up to ten seconds until some external intent arrives, then checks the latest one.
	 * It must be a VIEW intent whose path ends in FreeWlan/download/ plus file, and whose file
	 * holds exactly the bytes Stubs.downloads has for that name.
	 */
	static void assertInstalled(Phone phone, String file) throws Exception {
		for (int i = 0; i < 10 && phone.external.isEmpty(); i++) {
			phone.run(Duration.ofSeconds(1));
		}
		Intent installer = phone.external.get(phone.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertTrue(installer.getData().getPath().endsWith("/FreeWlan/download/" + file));
		assertArrayEquals(Stubs.downloads.file(file), Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
	}

	@Test
	public void beforeTheAdCountdownEndsTheDownloadWaits() throws Exception {
		Phone phone = new Phone();
		// With the number known but no session running, pressing download at once meets the 15
		// second ad countdown, so the app answers with its waiting message instead of downloading.
		WlanTest.openTabs(phone, true);
		Activity store = detail(phone, 2);
		assertEquals("飞信", title(store));
		store.findViewById(R.id.btnOk).performClick();
		assertTrue(UpdateTest.dialogText().contains("您好，请在15秒倒计时后再进行下载尝试。"));
	}

	@Test
	public void onMobileDataItAsksWithTheSizeThenDownloadsAndInstalls() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, false);
		Activity store = detail(phone, 0);
		store.findViewById(R.id.btnOk).performClick();
		phone.run(Duration.ofSeconds(1));
		// The dialog text is passed as the failure message so a mismatch shows what the dialog
		// said. Item 0's package is given as 1M.
		assertTrue(UpdateTest.dialogText(), UpdateTest.dialogText().contains("安装包大小为1M,在GPRS网络环境下下载，会产生GPRS流量费，是否下载？"));
		TabsTest.confirm("确定");
		phone.run(Duration.ofSeconds(3));
		assertInstalled(phone, "wcity_20121031021804.apk");
	}

	@Test
	public void inAFreeWlanSessionItDownloadsAtOnceUnderTheAppsOwnName() throws Exception {
		Phone phone = new Phone();
		// Inside a connected session the download starts with no size question, and the saved file
		// keeps the app's own package name.
		WlanTest.connected(phone);
		Activity store = detail(phone, 1);
		assertEquals("移动应用商场", title(store));
		store.findViewById(R.id.btnOk).performClick();
		phone.run(Duration.ofSeconds(3));
		assertInstalled(phone, "MM121120_20121121033330.apk");
	}

	@Test
	public void backLeavesTheDetailForTheListOrForTheAdItCameFrom() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = WlanTest.openTabs(phone, true);
		Activity store = detail(phone, 3);
		// onKeyDown is called on the store activity itself rather than through TabsTest.back, so
		// the detail's own Back handling is what runs.
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("精选应用", title(store));

		TabsTest.tab(phone, 0);
		// Setting the statics isFromMainActivity and detailIndex before switching to tab 1 makes
		// the store open straight on item 4's detail, as when arriving from an ad. Back from there
		// returns to tab 0, and the store shows its list the next time it is opened.
		FreeWlanActivity.isFromMainActivity = true;
		FreeWlanActivity.detailIndex = 4;
		TabsTest.tab(phone, 1);
		assertEquals("江苏移动手机营业厅", title(store));
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.run(Duration.ofSeconds(1));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		TabsTest.tab(phone, 1);
		assertEquals("精选应用", title(store));
	}

	@Test
	public void backInTheDownloadDialogCancelsIt() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, false);
		Activity store = detail(phone, 5);
		store.findViewById(R.id.btnOk).performClick();
		phone.run(Duration.ofSeconds(1));
		android.app.Dialog download;
		// The stand-ins' front logs each request before it answers: with its log held, the
		// download's request waits there until Back has been pressed.
		synchronized (Stubs.log) {
			TabsTest.confirm("确定");
			phone.run(Duration.ofSeconds(1));
			download = ShadowDialog.getLatestDialog();
			// Back reaches the download dialog while its request is still held, so the cancel
			// happens before any byte has been saved.
			download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		phone.run(Duration.ofSeconds(2));
		assertTrue(!download.isShowing());
		assertTrue(ShadowToast.showedToast("文件下载中止"));
		// An empty external list shows no installer intent was sent for the cancelled download.
		assertTrue(phone.external.isEmpty());
	}

	@Test
	public void aDownloadFromAServerThatDoesNotAnswerEndsStopped() throws Exception {
		Phone phone = new Phone();
		final List<Integer> said = new ArrayList<Integer>();
		// Calls the downloader directly with a main-looper handler that records each message's
		// what. A server that does not answer must produce exactly one message, CANCEL_DOWNLOAD,
		// with no progress messages before it.
		DownloadAPKFile.downloadFile(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				said.add(msg.what);
			}
		}, "http://127.0.0.1:1/none.apk", "none.apk", 10);
		phone.run(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(DownloadAPKFile.CANCEL_DOWNLOAD), said);
	}
}

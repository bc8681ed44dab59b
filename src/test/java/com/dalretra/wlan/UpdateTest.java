/*
 * Tests the update check started from the first row of More's list_home_setting, and what follows
 * from the answer configured on Stubs.platform (releaseVersion, releaseStatus, answering) before
 * the check runs. checkFromMore opens the tabs with a known number, opens More, clicks the row and
 * waits two seconds for the answer dialog, whose text dialogText reads. Downloaded packages are
 * compared byte for byte with Stubs.downloads. The app's install state is read back from
 * ConfigManager under FileName, Install, NeedInstall and UpdateState. The last test calls
 * UpdateUtil.beginDown directly with hand-made streams.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalretra.host.Phone;
import com.dalretra.stubs.Stubs;
import com.dalretra.utils.ConfigManager;
import com.dalretra.wlan.update.UpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The update check (More › 检查新版本) and the download of the package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends OnPhone {
	static Activity checkFromMore(Phone phone) {
		WlanTest.openTabs(phone, true);
		Activity more = TabsTest.tab(phone, 3);
		TabsTest.item(phone, more, R.id.list_home_setting, 0);
		phone.run(Duration.ofSeconds(2));
		return more;
	}

	static String dialogText() {
		// Phone.texts gives the texts of the dialog's views as a list, and its toString, such as
		// "[a, b]", lets callers match with contains.
		return Phone.texts(Phone.dialog().getWindow().getDecorView()).toString();
	}

	@Test
	public void noNewerReleaseSaysSo() throws Exception {
		Phone phone = new Phone();
		checkFromMore(phone);
		assertTrue(dialogText(), dialogText().contains("您好！当前已是最新版本。"));
		// Every check is logged as a POST carrying wlan.client.upgrade, even when no newer release
		// exists.
		assertTrue(Stubs.log.contains("POST 203.0.113.10:2081/wlan/spi/service.do wlan.client.upgrade"));
	}

	@Test
	public void aNewerReleaseIsDownloadedWholeAndKeptForInstall() throws Exception {
		Phone phone = new Phone();
		// Release 1.1 is treated as newer than the installed version, so the app offers the
		// download. Confirming it saves FreeWlan_1.1.apk and sets both install flags.
		Stubs.platform.releaseVersion = "1.1";
		checkFromMore(phone);
		assertTrue(dialogText(), dialogText().contains("您好！将为您更新到最新版本。"));
		TabsTest.confirm("下载");
		phone.run(Duration.ofSeconds(3));
		ConfigManager config = ConfigManager.getInstance(phone.app);
		assertEquals("FreeWlan_1.1.apk", config.get("FileName"));
		assertTrue(config.getBoolean("Install"));
		assertTrue(config.getBoolean("NeedInstall"));
		byte[] saved = Files.readAllBytes(new File(UpdateUtil.getPath("FreeWlan_1.1.apk")).toPath());
		assertArrayEquals(Stubs.downloads.file("FreeWlan_1.1.apk"), saved);
	}

	@Test
	public void declinedForcedUpdateEndsTheApp() throws Exception {
		Phone phone = new Phone();
		Stubs.platform.releaseVersion = "1.1";
		// Release status 3 makes the update forced: the check already stores UpdateState true, and
		// declining ends the app.
		Stubs.platform.releaseStatus = 3;
		checkFromMore(phone);
		assertTrue(ConfigManager.getInstance(phone.app).getBoolean("UpdateState"));
		TabsTest.confirm("取消");
		try {
			phone.run(Duration.ofSeconds(1));
			// fail sits inside the try so that a run returning normally, with the app still going,
			// fails the test.
			fail("the app went on");
		} catch (Phone.AppExit expected) {
		}
	}

	@Test
	public void optionalUpdateDeclinedGoesBackToTheList() throws Exception {
		Phone phone = new Phone();
		Stubs.platform.releaseVersion = "1.1";
		Activity more = checkFromMore(phone);
		TabsTest.confirm("取消");
		phone.run(Duration.ofSeconds(1));
		assertEquals("更多", ((android.widget.TextView) more.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void aServerThatDoesNotAnswerIsReported() throws Exception {
		Phone phone = new Phone();
		Stubs.platform.answering = false;
		checkFromMore(phone);
		phone.run(Duration.ofSeconds(3));
		android.view.View toast = ShadowToast.getLatestToast().getView();
		// When the server does not answer, the app shows its own toast layout, and its
		// toast_message text must equal the string tplayer_ecode04.
		assertEquals(phone.app.getString(R.string.tplayer_ecode04), ((android.widget.TextView) toast.findViewById(R.id.toast_message)).getText().toString());
	}

	@Test
	public void aForcedUpdateAtLaunchIsDownloadedAndHandedToTheInstaller() throws Exception {
		Phone phone = new Phone();
		// The saved config says an install is pending for FreeWlan_1.1.apk, but the file is
		// deleted. At launch the forced update must therefore fetch it again after the 升级 button,
		// and hand the fresh file to the installer as the first external intent.
		LaunchTest.saveNumber(phone, Phone.NUMBER, Phone.IMSI);
		ConfigManager config = ConfigManager.getInstance(phone.app);
		config.saveBoolean("Install", true);
		config.saveBoolean("NeedInstall", true);
		config.saveBoolean("UpdateState", true);
		config.save("FileName", "FreeWlan_1.1.apk");
		config.commit();
		new File(UpdateUtil.getPath("FreeWlan_1.1.apk")).delete();
		Stubs.platform.releaseVersion = "1.1";
		Stubs.platform.releaseStatus = 3;
		phone.launch(SplashActivity.class);
		phone.run(Duration.ofSeconds(2));
		TabsTest.confirm("升级");
		phone.run(Duration.ofSeconds(3));
		Intent installer = phone.external.get(0);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		File apk = new File(installer.getData().getPath());
		assertArrayEquals(Stubs.downloads.file("FreeWlan_1.1.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadKeepsBytesPastItsLengthAndEndsOnAReadError() throws Exception {
		Phone phone = new Phone();
		Handler handler = new Handler(Looper.getMainLooper());
		// The body is 3000 bytes while the fourth argument says 100, and all 3000 must still land
		// in the file. The read override fails the test if beginDown ever asks for zero bytes,
		// since ByteArrayInputStream answers that with 0 instead of -1 and a copy loop would never
		// end.
		byte[] body = new byte[3000];
		Arrays.fill(body, (byte) 7);
		InputStream longer = new ByteArrayInputStream(body) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				assertTrue("asked for no bytes", len > 0);
				return super.read(b, off, len);
			}
		};
		assertTrue(UpdateUtil.beginDown(longer, handler, phone.app, 100, "longer.apk"));
		assertArrayEquals(body, Files.readAllBytes(new File(UpdateUtil.getPath("longer.apk")).toPath()));
		// This stream throws on its first read and fails the test if it is read again. beginDown
		// must stop at the first IOException and return false.
		InputStream broken = new InputStream() {
			boolean failed;

			@Override
			public int read() throws IOException {
				assertTrue("read again after a failure", !failed);
				failed = true;
				throw new IOException("connection reset");
			}
		};
		assertTrue(!UpdateUtil.beginDown(broken, handler, phone.app, 100, "broken.apk"));
	}
}

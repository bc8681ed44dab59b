/*
 * Tests the WLAN tab, FreeWlanActivity, which MainActivity hosts under the id "network", from
 * number verification through the timed free session. The helpers build on each other: openTabs
 * starts MainActivity, verified adds the code request and entry, and connected adds the 15 s ad
 * wait and the connect click. Server answers are shaped through Stubs.platform (codes, connections
 * left, codes per day, answering) and checked through Stubs.log and Stubs.portal. The session
 * clock is read back from its digit images and moved with phone.fastForward, and the background
 * path goes through btnSwitchToBg and home.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretra.host.Phone;
import com.dalretra.stubs.Stubs;
import com.dalretra.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The WLAN tab, as MainActivity hosts FreeWlanActivity. */
@RunWith(RobolectricTestRunner.class)
public class WlanTest extends OnPhone {
	static final String NUMBER = "13912345678";
	static final String END = "此次免费上网时间已经结束，您还可以申请2次免费机会，是否继续";

	static FreeWlanActivity openTabs(Phone phone, boolean numberKnown) {
		// With isCellNumGotten false, the tab's button asks for verification, as
		// verifyingTheNumberSavesItAndLogsIn checks.
		phone.start(new Intent(phone.app, MainActivity.class).putExtra("isCellNumGotten", numberKnown));
		phone.run(Duration.ofSeconds(1));
		return (FreeWlanActivity) MainActivity.main.getLocalActivityManager().getActivity("network");
	}

	static Button button(FreeWlanActivity wlan) {
		return (Button) wlan.findViewById(R.id.btnReadyNetConnect);
	}

	static void requestCode(Phone phone, FreeWlanActivity wlan, String number) {
		((EditText) wlan.findViewById(R.id.edtCellNum)).setText(number);
		wlan.findViewById(R.id.btnGetVerify).performClick();
		// the request goes out a second later, on a thread of its own
		phone.run(Duration.ofSeconds(3));
		// Only an 11-digit number leads to a request, so shorter numbers skip the polling.
		// Otherwise it waits up to three more seconds for Stubs.platform to hold a code for the
		// number.
		for (int i = 0; i < 3 && number.length() == 11 && Stubs.platform.codeFor(number) == null; i++) {
			phone.run(Duration.ofSeconds(1));
		}
	}

	static void enterCode(Phone phone, FreeWlanActivity wlan, String code) {
		((EditText) wlan.findViewById(R.id.edtVerifyNum)).setText(code);
		wlan.findViewById(R.id.btnOk).performClick();
		// Two seconds let the code check run on its thread and post its result back.
		phone.run(Duration.ofSeconds(2));
	}

	/** Verifies NUMBER through the ad view, as a new user does. */
	static FreeWlanActivity verified(Phone phone) {
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		requestCode(phone, wlan, NUMBER);
		enterCode(phone, wlan, Stubs.platform.codeFor(NUMBER));
		return wlan;
	}

	@Test
	public void verifyingTheNumberSavesItAndLogsIn() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = openTabs(phone, false);
		assertEquals("验证号码", button(wlan).getText().toString());
		button(wlan).performClick();
		assertEquals("验证本机号码", ((TextView) wlan.findViewById(R.id.tvTitle)).getText().toString());
		requestCode(phone, wlan, NUMBER);
		assertTrue(ShadowToast.showedToast("您好!验证码已发送至您手机，请您在60秒内输入验证码。"));
		enterCode(phone, wlan, Stubs.platform.codeFor(NUMBER));
		assertEquals(NUMBER, ConfigManager.getInstance(phone.app).get("phoneNumber"));
		assertEquals(NUMBER, ConfigManager.getInstance(phone.app).get("simPhoneNumber"));
		// A correct code saves the number under both phoneNumber and simPhoneNumber, logs in, and
		// turns the button into the free-access button.
		assertTrue(Stubs.log.contains("POST 203.0.113.10:2081/wlan/spi/service.do wlan.cdr.login"));
		assertTrue(button(wlan).getText().toString().startsWith("免费上网"));
	}

	@Test
	public void aWrongLengthIsRefusedBeforeAnyRequest() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		requestCode(phone, wlan, "1391234");
		assertTrue(ShadowToast.showedToast("输入错误，请您重新输入。"));
		// A number of the wrong length is refused in the app, so no code request ever reaches the
		// log.
		assertFalse(Stubs.log.toString().contains("wlan.verify.code.get"));
	}

	@Test
	public void withoutMobileDataTheCodeRequestGoesOutAfterAWait() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		phone.mobileData(false);
		requestCode(phone, wlan, NUMBER);
		assertFalse(Stubs.log.toString().contains("wlan.verify.code.get"));
		// Without mobile data the request is held back. Only after ten more seconds on the phone's
		// clock does it go out and the sent toast appear.
		phone.fastForward(Duration.ofSeconds(10));
		phone.run(Duration.ofSeconds(2));
		assertTrue(ShadowToast.showedToast("您好!验证码已发送至您手机，请您在60秒内输入验证码。"));
	}

	@Test
	public void aWrongOrExpiredCodeChangesNothing() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		requestCode(phone, wlan, NUMBER);
		String code = Stubs.platform.codeFor(NUMBER);
		// Picks a code sure to differ from the real one: 111111 if the real code happens to be
		// 000000, else 000000.
		enterCode(phone, wlan, code.equals("000000") ? "111111" : "000000");
		assertTrue(ShadowToast.showedToast("您好！验证码错误，请您重新输入。"));
		// Ageing the stored code by ten minutes (600000 ms) makes the right code count as expired,
		// so phoneNumber stays empty.
		Stubs.platform.ageCode(NUMBER, 10 * 60 * 1000);
		enterCode(phone, wlan, code);
		assertTrue(ShadowToast.showedToast("您好！验证码超时，请您重新获取验证码。"));
		assertEquals("", ConfigManager.getInstance(phone.app).get("phoneNumber"));
	}

	/**
	 * Reads the digit images min1, min2, second1 and second2 by the drawable each was made from.
	 * Their names run num0 to num9, so substring(3) keeps the digit; for example num5, num9, num0,
	 * num1 give "59:01".
	 */
	static String clock(FreeWlanActivity wlan) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.min1, R.id.min2, R.id.second1, R.id.second2 }) {
			int res = org.robolectric.Shadows.shadowOf(((android.widget.ImageView) wlan.findViewById(id)).getDrawable()).getCreatedFromResId();
			sb.append(wlan.getResources().getResourceEntryName(res).substring(3));
			if (id == R.id.min2) {
				sb.append(':');
			}
		}
		return sb.toString();
	}

	/** Waits out the 15 s ad countdown (a java.util.Timer, on the real clock). */
	static void waitForConnectButton(Phone phone, FreeWlanActivity wlan) {
		phone.run(Duration.ofSeconds(15));
		// The Timer runs on real time rather than the phone's clock, so after 15 s it polls up to
		// five more seconds for the button text to change.
		for (int i = 0; i < 5 && !"点击上网".equals(button(wlan).getText().toString()); i++) {
			phone.run(Duration.ofSeconds(1));
		}
	}

	static int seconds(String clock) {
		// Turns "mm:ss" into seconds: "59:01" gives 59 * 60 + 1 = 3541.
		return Integer.parseInt(clock.substring(0, 2)) * 60 + Integer.parseInt(clock.substring(3));
	}

	/** Verifies NUMBER, waits out the ad countdown and connects. */
	static FreeWlanActivity connected(Phone phone) {
		FreeWlanActivity wlan = verified(phone);
		waitForConnectButton(phone, wlan);
		assertEquals("点击上网", button(wlan).getText().toString());
		button(wlan).performClick();
		// Waits eight seconds after the click, then polls up to 15 more for the connect record in
		// Stubs.log, then one more second for the screen to update.
		phone.run(Duration.ofSeconds(8));
		for (int i = 0; i < 15 && !Stubs.log.contains("POST 203.0.113.10:2081/wlan/spi/service.do wlan.cdr.connect"); i++) {
			phone.run(Duration.ofSeconds(1));
		}
		phone.run(Duration.ofSeconds(1));
		return wlan;
	}

	@Test
	public void connectingLogsInOnThePortalAndStartsTheSession() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = connected(phone);
		assertTrue(Stubs.portal.loggedIn() != null);
		String clock = clock(wlan);
		// A session starts at 60:00, so in its first seconds the clock reads 60:00 or 59:xx, and
		// the platform counts 2 connections left for the number.
		assertTrue(clock, clock.startsWith("59:") || clock.equals("60:00"));
		assertEquals(2, Stubs.platform.connectionsLeft(NUMBER));
		com.dalretra.tools.WifiAdmin.getInstance(phone.app).GetWifiInfo();
		// GetWifiInfo refreshes what WifiAdmin knows before GetSSID is read, which must be the
		// network the app joined.
		assertEquals("houfufei", com.dalretra.tools.WifiAdmin.getInstance(phone.app).GetSSID());
	}

	@Test
	public void aCheckThatGetsNoAnswerFailsInsteadOfReusingTheLastOne() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		requestCode(phone, wlan, NUMBER);
		// With answering switched off after the code was sent, the check gets no reply. The app
		// must report an error rather than reuse an earlier answer, so no number is saved.
		Stubs.platform.answering = false;
		enterCode(phone, wlan, Stubs.platform.codeFor(NUMBER));
		assertTrue(ShadowToast.showedToast("未知错误"));
		assertEquals("", ConfigManager.getInstance(phone.app).get("phoneNumber"));
	}

	@Test
	public void withNoFreeUseLeftTheButtonRefuses() throws Exception {
		Phone phone = new Phone();
		// With zero connections left, the button gives the refusal dialog and no portal login
		// happens.
		Stubs.platform.setConnectionsLeft(NUMBER, 0);
		FreeWlanActivity wlan = verified(phone);
		waitForConnectButton(phone, wlan);
		button(wlan).performClick();
		phone.run(Duration.ofSeconds(1));
		assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains("您好！您今日免费上网次数已使用完，请您明日再试。感谢您的使用！"));
		assertNull(Stubs.portal.loggedIn());
	}

	@Test
	public void pastTheDailyCodesError120IsShown() throws Exception {
		Phone phone = new Phone();
		// Allowing one code a day makes the second request for the same number get the daily-limit
		// toast.
		Stubs.platform.codesPerDay = 1;
		FreeWlanActivity wlan = openTabs(phone, false);
		button(wlan).performClick();
		requestCode(phone, wlan, NUMBER);
		requestCode(phone, wlan, NUMBER);
		assertTrue(ShadowToast.showedToast("您好！" + NUMBER + "号码今日获取验证码次数已使用完，请您明日再试。感谢您的使用！"));
	}

	@Test
	public void theSessionEndsAtZeroWithDisconnectAndLogout() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = connected(phone);
		// Fast-forwarding by the shown seconds minus 45 leaves exactly 00:45; for example 3541 s
		// shown means 3496 s forward. Fifty more seconds cross zero, which must log the
		// disconnect, log out of the portal and show the END dialog.
		phone.fastForward(Duration.ofSeconds(seconds(clock(wlan)) - 45));
		assertEquals("00:45", clock(wlan));
		assertTrue(Stubs.portal.loggedIn() != null);
		phone.fastForward(Duration.ofSeconds(50));
		phone.run(Duration.ofSeconds(1));
		assertNull(Stubs.portal.loggedIn());
		assertTrue(Stubs.log.contains("POST 203.0.113.10:2081/wlan/spi/service.do wlan.cdr.disconnect"));
		assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains(END));
	}

	@Test
	public void aSessionEndingInTheBackgroundShowsTheAlertWhichBringsTheTabsBackWithTheSessionEndedOnce() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = connected(phone);
		// The session now runs out while the app is in the background, which brings up
		// AlertActivity; confirming its dialog returns to MainActivity.
		wlanButtonSwitchToBg(phone);
		phone.fastForward(Duration.ofMinutes(61));
		phone.run(Duration.ofSeconds(1));
		assertTrue(phone.current() instanceof AlertActivity);
		// The wall clock of a phone has moved on by the hour too.
		ReflectionHelpers.setField(wlan, "currentMill", System.currentTimeMillis() - 61 * 60 * 1000L);
		Phone.find(Phone.dialog().getWindow().getDecorView(), "确定").performClick();
		phone.run(Duration.ofSeconds(2));
		assertTrue(phone.current() instanceof MainActivity);
		// Both the background end and the return to the app could end the session. Exactly one
		// disconnect record in the log and one END dialog still showing prove it ended once.
		int notices = 0, dialogs = 0;
		for (String line : Stubs.log.toArray(new String[0])) {
			notices += line.endsWith("wlan.cdr.disconnect") ? 1 : 0;
		}
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			dialogs += d.isShowing() && Phone.texts(d.getWindow().getDecorView()).contains(END) ? 1 : 0;
		}
		assertEquals(1, notices);
		assertEquals(1, dialogs);
	}

	static void wlanButtonSwitchToBg(Phone phone) {
		// Presses btnSwitchToBg on the network activity, then sends the phone home, leaving the
		// session running behind.
		MainActivity.main.getLocalActivityManager().getActivity("network").findViewById(R.id.btnSwitchToBg).performClick();
		phone.run(Duration.ofSeconds(1));
		phone.home();
	}

	@Test
	public void backInTheAppTheCountdownIsTakenFromTheClock() throws Exception {
		Phone phone = new Phone();
		FreeWlanActivity wlan = connected(phone);
		int before = seconds(clock(wlan));
		phone.fastForward(Duration.ofMinutes(5));
		// While the app is in front, five minutes of fast-forward take exactly 300 s off the
		// clock.
		assertEquals(before - 300, seconds(clock(wlan)));
		phone.home();
		phone.back();
		// After home and back, the countdown must come from the clock rather than keep the 5
		// minutes already taken off, so it stays within 30 s of the starting value.
		assertTrue(seconds(clock(wlan)) > before - 30);
	}
}

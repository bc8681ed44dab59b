/*
 * Tests MainActivity's tab host and the screens it hosts, reached through the statics
 * MainActivity.tabHost and MainActivity.main. Its static helpers are shared with the other test
 * classes. tab switches tabs and returns the tab's activity, item clicks a row in one of More's
 * lists, confirm presses a dialog button found by its text, and back delivers Back the way the
 * device does. tab, item and back run the phone for a second afterwards so that posted work has
 * finished before the caller asserts; confirm does not, so callers run the phone themselves.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalretra.host.Phone;
import com.dalretra.stubs.Stubs;
import com.dalretra.tools.MyFloatView;
import com.dalretra.tools.WifiAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The tab screen: tabs, Help, More, exit and the floating icon, from MainActivity as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends OnPhone {
	/**
	 * After setCurrentTab, the host's LocalActivityManager reports the activity for index as
	 * current. Tabs are 0 WLAN, 1 store, 2 help and 3 more, as
	 * eachTabOpensItsScreenAndShowsItSelected checks.
	 */
	static Activity tab(Phone phone, int index) {
		MainActivity.tabHost.setCurrentTab(index);
		phone.run(Duration.ofSeconds(1));
		return MainActivity.main.getLocalActivityManager().getCurrentActivity();
	}

	static void item(Phone phone, Activity more, int list, int position) {
		ListView l = (ListView) more.findViewById(list);
		// getView with a null convert view builds a fresh row view, which is passed as the clicked
		// view; the position doubles as the row id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		phone.run(Duration.ofSeconds(1));
	}

	/**
	 * Clicks the view whose text is button in the dialog returned by Phone.dialog, so a dialog
	 * with that label must be showing. It does not run the phone afterwards.
	 */
	static void confirm(String button) {
		Phone.find(Phone.dialog().getWindow().getDecorView(), button).performClick();
	}

	/** Back, as the device delivers it: to the tab's screen first, then to the tab host. */
	static void back(Phone phone) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// dispatchKeyEvent returns true when the inner screen handled Back. The host gets the
		// event only when it returns false, so one press is never acted on twice.
		if (!MainActivity.main.getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(down)) {
			MainActivity.main.dispatchKeyEvent(down);
		}
		phone.run(Duration.ofSeconds(1));
	}

	@Test
	public void eachTabOpensItsScreenAndShowsItSelected() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, true);
		TabWidget tabs = MainActivity.tabHost.getTabWidget();
		assertEquals("[WLAN上网, 精选应用, 帮助信息, 更多]", Phone.texts(tabs).toString());
		Class<?>[] screens = { FreeWlanActivity.class, DetailsActivity.class, HelpActivity.class, MoreViewActivity.class };
		int[] selected = { R.drawable.tab_icon_network_bk, R.drawable.tab_icon_sale_bk, R.drawable.tab_icon_help_bk, R.drawable.tab_icon_more_bk };
		// For each selected tab i, every tab j must show its _bk icon and the menu_text colour
		// exactly when j equals i, and white text otherwise. For example, with i = 1 only tab 1
		// may carry tab_icon_sale_bk.
		for (int i = 3; i >= 0; i--) {
			assertTrue(screens[i].isInstance(tab(phone, i)));
			for (int j = 0; j < 4; j++) {
				View child = tabs.getChildTabViewAt(j);
				int icon = shadowOf(((ImageView) child.findViewById(R.id.tab_child_fg_img)).getDrawable()).getCreatedFromResId();
				int color = ((TextView) child.findViewById(R.id.tab_child_label_txt)).getCurrentTextColor();
				assertEquals(i == j, icon == selected[j]);
				assertEquals(phone.app.getResources().getColor(i == j ? R.color.menu_text : R.color.white), color);
			}
		}
	}

	@Test
	public void helpLinksMoveTheUnderline() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, true);
		Activity help = tab(phone, 2);
		help.findViewById(R.id.help_phone_txt).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_phoneline).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.help_askline).getVisibility());
		help.findViewById(R.id.help_ask_txt).performClick();
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_askline).getVisibility());
		assertEquals(View.GONE, help.findViewById(R.id.help_phoneline).getVisibility());
	}

	@Test
	public void moreOpensAboutAndPlaceholdersAndBackReturns() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, true);
		Activity more = tab(phone, 3);
		item(phone, more, R.id.list_home_setting, 1);
		assertEquals("关于", ((TextView) more.findViewById(R.id.tvTitle)).getText().toString());
		// Back from the About screen is handled inside the More tab, which shows its list again
		// under the More title.
		back(phone);
		assertEquals("更多", ((TextView) more.findViewById(R.id.tvTitle)).getText().toString());
		item(phone, more, R.id.list_home_setting2, 0);
		assertTrue(ShadowToast.showedToast("栏目建设中"));
	}

	@Test
	public void changingTheNumberOpensTheVerificationAndBackReturnsToMore() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, true);
		Activity more = tab(phone, 3);
		item(phone, more, R.id.list_home_setting3, 0);
		// Changing the number moves to tab 0's verification screen. Back from there returns to tab
		// 3, so the app keeps track of where the request came from.
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		Activity wlan = MainActivity.main.getLocalActivityManager().getCurrentActivity();
		assertEquals("验证手机号码", ((TextView) wlan.findViewById(R.id.tvTitle)).getText().toString());
		back(phone);
		assertEquals(3, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void changingTheNumberWhileConnectedAsksAndDisconnectsFirst() throws Exception {
		Phone phone = new Phone();
		WlanTest.connected(phone);
		Activity more = tab(phone, 3);
		item(phone, more, R.id.list_home_setting3, 0);
		// While connected, a confirmation dialog comes first. Confirming it sends the disconnect
		// record, logs out of the portal and turns Wi-Fi off before showing verification.
		confirm("确定");
		phone.run(Duration.ofSeconds(1));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		assertTrue(Stubs.log.contains("POST 203.0.113.10:2081/wlan/spi/service.do wlan.cdr.disconnect"));
		assertEquals(null, Stubs.portal.loggedIn());
		assertFalse(WifiAdmin.getInstance(phone.app).isWifiEnabled());
	}

	@Test
	public void exitAsksThenCancelKeepsAndOkDisconnectsAndEnds() throws Exception {
		Phone phone = new Phone();
		WlanTest.connected(phone);
		// Back on the help tab falls through to the host, which asks before exiting. Cancelling
		// leaves MainActivity running, and the second Back asks again.
		tab(phone, 2);
		back(phone);
		assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView()).contains("是否确定退出？"));
		confirm("取消");
		phone.run(Duration.ofSeconds(1));
		assertFalse(MainActivity.main.isFinishing());
		back(phone);
		confirm("确定");
		// After confirming, the app's exit may surface as Phone.AppExit thrown out of run. It is
		// caught so the test can still check that MainActivity is finishing, the portal session is
		// gone and Wi-Fi is off.
		try {
			phone.run(Duration.ofSeconds(1));
		} catch (Phone.AppExit expected) {
		}
		assertTrue(MainActivity.main.isFinishing());
		assertEquals(null, Stubs.portal.loggedIn());
		assertFalse(WifiAdmin.getInstance(phone.app).isWifiEnabled());
	}

	@Test
	public void theFloatingIconSnapsToAnEdgeAndItsTapBringsTheAppBack() throws Exception {
		Phone phone = new Phone();
		WlanTest.openTabs(phone, true);
		// Sending the app home shows the floating icon, which is read from MainActivity's private
		// field myFV.
		phone.home();
		phone.run(Duration.ofSeconds(1));
		MyFloatView icon = ReflectionHelpers.getField(MainActivity.main, "myFV");
		assertTrue(icon.isAttachedToWindow());
		// Dragging from (300, 200) and releasing at x 60 snaps the icon to the left edge. Its
		// image becomes floaticonleft and the shared window params held by MyApplication get x 0.
		touch(icon, MotionEvent.ACTION_DOWN, 300, 200);
		touch(icon, MotionEvent.ACTION_MOVE, 60, 260);
		touch(icon, MotionEvent.ACTION_UP, 60, 260);
		assertEquals(R.drawable.floaticonleft, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(0, ((MyApplication) phone.app).getMywmParams().x);
		// A down and up at the same point with no move counts as a tap. It brings MainActivity
		// back to the front and takes the icon off the window.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 260);
		touch(icon, MotionEvent.ACTION_UP, 10, 260);
		phone.run(Duration.ofSeconds(1));
		assertTrue(phone.current() instanceof MainActivity);
		assertFalse(icon.isAttachedToWindow());
	}

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are both the current uptime, so an UP right after a DOWN looks
		// like a quick tap; the last argument is a meta state of 0.
		long now = SystemClock.uptimeMillis();
		v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}

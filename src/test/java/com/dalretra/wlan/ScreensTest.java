/*
 * Checks that the app's screens, dialogs and layouts load. It launches the splash screen, waits
 * for the help guide, and leaves the guide with Back to reach MainActivity. It then confirms each
 * of the four tabs shows some text and drives two screens one step further: the WLAN tab's connect
 * button and the second row of More's list. Finally it builds both dialog classes directly,
 * inflates other layouts against the More activity, and looks up the ten digit drawables.
 */
package com.dalretra.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalretra.host.Phone;
import com.dalretra.tools.CommonDialog;
import com.dalretra.wlan.help.HelpViewPager;
import com.dalretra.wlan.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Every screen opens through the app with the resources and views its code asks for. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends OnPhone {
	@Test
	public void everyScreenOpens() throws Exception {
		Phone phone = new Phone();
		phone.launch(SplashActivity.class);
		// Five seconds gives the splash screen time to hand over to the guide before current() is
		// read.
		phone.run(Duration.ofSeconds(5));
		Activity guide = phone.current();
		assertTrue(guide instanceof HelpViewPager);
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		phone.run(Duration.ofSeconds(1));
		assertTrue(phone.current() instanceof MainActivity);
		for (int i = 0; i < 4; i++) {
			assertTrue(Phone.texts(TabsTest.tab(phone, i).getWindow().getDecorView()).size() > 0);
		}
		Activity wlan = TabsTest.tab(phone, 0);
		wlan.findViewById(R.id.btnReadyNetConnect).performClick();
		assertNotNull(wlan.findViewById(R.id.edtVerifyNum));
		Activity more = TabsTest.tab(phone, 3);
		TabsTest.item(phone, more, R.id.list_home_setting, 1);
		assertNotNull(more.findViewById(R.id.tvVersion));

		CommonDialog dialog = new CommonDialog(more);
		dialog.setContent("x");
		dialog.show();
		assertEquals("x", ((TextView) dialog.findViewById(R.id.dialog_txt)).getText().toString());
		// CustomDialog is only constructed, not shown, so this checks that the given layout was
		// set as its content.
		assertNotNull(new CustomDialog(more, R.layout.update_download, R.style.dialog_theme).findViewById(R.id.pbBar));
		int[] layouts = { R.layout.timer, R.layout.time_picker, R.layout.layout_update, R.layout.layout_update3,
				R.layout.toast, R.layout.activity_alert, R.layout.progressbar, R.layout.quit, R.layout.sale_list_item };
		for (int layout : layouts) {
			assertNotNull(LayoutInflater.from(more).inflate(layout, null));
		}
		// The drawables num0 to num9 are the ones WlanTest.clock reads back as clock digits;
		// getIdentifier returns 0 for a name that has no resource.
		for (int d = 0; d < 10; d++) {
			assertTrue(phone.app.getResources().getIdentifier("num" + d, "drawable", phone.app.getPackageName()) != 0);
		}
	}
}

/*
 * Shows four help layouts in a ViewPager, inflated once into a fixed array that the adapter hands
 * out by position. The exit button on the third page and the Back key both lead to enterMain.
 * enterMain starts MainActivity with the isCellNumGotten flag this guide was started with, then
 * finishes the guide.
 */
package com.dalretra.wlan.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalretra.wlan.MainActivity;
import com.dalretra.wlan.R;

/** The first-run guide: the help pages in a pager; leaving it opens the tabs. */
public class HelpViewPager extends Activity {
	/**
	 * The array order is the page order. Index 2 must be a layout holding exit_help, or the lookup
	 * in onCreate returns null and setting the listener throws.
	 */
	private static final int[] PAGES = { R.layout.help_page1, R.layout.help_page2, R.layout.help_page3,
			R.layout.help_page4 };
	private final View[] pages = new View[PAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_viewpager);
		for (int i = 0; i < PAGES.length; i++) {
			// No parent is given here because the pager adds each page itself in instantiateItem.
			pages[i] = getLayoutInflater().inflate(PAGES[i], null);
		}
		pages[2].findViewById(R.id.exit_help).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				enterMain();
			}
		});
		((ViewPager) findViewById(R.id.viewpagerLayout)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is built once and only attached when the pager asks. destroyItem
				// detaches it again, so the same view can be re-added later without already having
				// a parent.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the guide never returns to the screen before it and always
			// moves on to the tabs.
			enterMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void enterMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// Passes on the flag from this activity's own starting intent, or false when that intent
		// lacks it.
		intent.putExtra("isCellNumGotten", getIntent().getBooleanExtra("isCellNumGotten", false));
		startActivity(intent);
		finish();
	}
}

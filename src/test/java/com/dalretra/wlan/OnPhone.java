package com.dalretra.wlan;

import com.dalretra.host.Phone;

import org.junit.After;

/**
 * A test of the app on a Phone: the app's threads and timers that the test started end with it,
 * before Robolectric resets the looper for the next test, so none of them posts into that test's setup.
 */
public abstract class OnPhone {
	@After
	public void endAppThreads() {
		Phone.endAppThreads();
	}
}

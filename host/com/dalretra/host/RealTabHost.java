package com.dalretra.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host part: lets TabHost and its TabSpec run their own framework code (Robolectric's default
 * shadows only record tabs and start no tab activity), so the tab screen works as on a phone.
 */
public class RealTabHost {
	@Implements(TabHost.class)
	public static class Host extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}

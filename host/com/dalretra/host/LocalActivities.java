/*
 * Keeps one ActivityController per tab id in started, with currentId naming the tab in front and
 * resumed recording whether that tab is running. startActivity, dispatchResume and dispatchPause
 * keep these two in step, so a controller is paused or resumed only when its state actually
 * changes. getActivity and getCurrentActivity read the map, and Phone polls childFinishing.
 * dispatchStop and then dispatchDestroy wind every tab down and empty the map, after which
 * startActivity creates fresh controllers.
 */
package com.dalretra.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host part: the embedded activities of an ActivityGroup (the tab screens). The framework starts
 * them through ActivityThread internals that Robolectric lacks; here each one is created with
 * Robolectric's ActivityController, its parent set, and paused or resumed as tabs change, as
 * LocalActivityManager does on a phone; Phone finishes the group when one of them finishes.
 */
@Implements(LocalActivityManager.class)
public class LocalActivities {
	/**
	 * A LinkedHashMap keeps the tabs in the order they were first started, so stop and destroy run
	 * over them in that order.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	@RealObject
	private LocalActivityManager real;
	private String currentId;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		ActivityController<? extends Activity> current = currentId == null ? null : started.get(currentId);
		// The tab leaving the front is paused only if it was running; reselecting the current tab
		// skips this, so no tab is paused twice.
		if (current != null && current != controller && resumed) {
			current.pause();
		}
		if (controller == null) {
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			controller = Robolectric.buildActivity(type, intent).create();
			// The group activity, read from the manager's mParent, is set as the child's parent
			// both in the real field and on the shadow, so getParent() on the child returns the
			// group.
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			ReflectionHelpers.setField(Activity.class, controller.get(), "mParent", parent);
			Shadows.shadowOf(controller.get()).setParent(parent);
			controller.start().postCreate(null);
			started.put(id, controller);
			controller.resume();
		} else if (current != controller || !resumed) {
			controller.resume();
		}
		resumed = true;
		currentId = id;
		return controller.get().getWindow();
	}

	/** Whether an embedded activity has finished: on a phone its finish() finishes the group. */
	boolean childFinishing() {
		for (ActivityController<? extends Activity> controller : started.values()) {
			if (controller.get().isFinishing()) {
				return true;
			}
		}
		return false;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	/**
	 * Does nothing, because tabs are created lazily in startActivity.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		if (currentId != null && !resumed) {
			started.get(currentId).resume();
		}
		resumed = true;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentId != null && resumed) {
			started.get(currentId).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> controller : started.values()) {
			controller.destroy();
		}
		started.clear();
		currentId = null;
	}
}

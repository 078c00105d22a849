// Stand-in for Google Analytics v2's EasyTracker, an analytics service that is not rebuilt here:
// it logs the activities' start and stop under the tag "Tracker".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();
	private static final Tracker sTracker = new Tracker("EasyTracker");

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	/**
	 * The context is ignored here, unlike the real EasyTracker, which reads its settings through
	 * it.
	 */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		Log.i("Tracker", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("Tracker", "activityStop " + activity.getClass().getSimpleName());
	}
}

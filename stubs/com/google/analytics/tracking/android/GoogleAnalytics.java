// Stand-in for Google Analytics v2's GoogleAnalytics, an analytics service that is not rebuilt here:
// it hands out a logging Tracker for a tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics sInstance = new GoogleAnalytics();

	/**
	 * The context is ignored here. The real class builds its instance from it.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}

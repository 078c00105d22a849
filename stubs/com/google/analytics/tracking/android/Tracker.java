// Stand-in for Google Analytics v2's Tracker, an analytics service that is not rebuilt here:
// it logs what it is handed under the tag "Tracker".
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	/**
	 * Only logs here. The real Tracker sends a screen-view hit.
	 */
	public void sendView(String screen) {
		Log.i("Tracker", mTrackingId + " sendView " + screen);
	}

	public void setCampaign(String campaign) {
		Log.i("Tracker", mTrackingId + " setCampaign " + campaign);
	}
}

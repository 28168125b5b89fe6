/*
 * Stand-in for the MobileAppTracking SDK, an ad-tracking service that cannot be had here: records
 * what it is told.
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {
	public final String advertiserId;
	public final String conversionKey;
	public Activity referralSources = null;
	public int sessions = 0;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		this.advertiserId = advertiserId;
		this.conversionKey = conversionKey;
	}

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		return new MobileAppTracker(advertiserId, conversionKey);
	}

	public void setReferralSources(Activity activity) {
		referralSources = activity;
	}

	public void measureSession() {
		sessions++;
	}
}

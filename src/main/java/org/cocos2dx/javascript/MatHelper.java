/*
 * Wraps one tracker, created from the application context. release drops it.
 */
package org.cocos2dx.javascript;

import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;

/**
 * Mobile app tracking: referral sources and one measured session per resume.
 */
public class MatHelper {
	protected MobileAppTracker _tracker = null;

	public MatHelper(Activity activity, String conversionKey, String advertiserId) {
		// init takes the advertiser id before the conversion key, the reverse of this
		// constructor's order.
		_tracker = MobileAppTracker.init(activity.getApplicationContext(), advertiserId, conversionKey);
	}

	public void setReferralSources(Activity activity) {
		_tracker.setReferralSources(activity);
	}

	public void measureSession() {
		_tracker.measureSession();
	}

	public void release() {
		_tracker = null;
	}
}

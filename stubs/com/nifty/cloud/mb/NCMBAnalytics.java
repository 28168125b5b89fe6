/*
 * Stand-in for the mobile backend's analytics (the SDK is not served): records the intent that
 * opened the app.
 */
package com.nifty.cloud.mb;

import android.content.Intent;

public class NCMBAnalytics {
	public static Intent openedIntent = null;

	public static void trackAppOpened(Intent intent) {
		openedIntent = intent;
	}
}

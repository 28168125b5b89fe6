/*
 * Stand-in for the mobile backend's push settings (the SDK is not served): records the activity
 * that a tapped push notification opens.
 */
package com.nifty.cloud.mb;

import android.content.Context;

public class NCMBPush {
	public static Class defaultPushActivity = null;

	public static void setDefaultPushCallback(Context context, Class activityClass) {
		defaultPushActivity = activityClass;
	}
}

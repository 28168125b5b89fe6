/*
 * Stand-in for the cocos2d-x Facebook plug-in (Facebook's SDK cannot be had here): records what
 * the activity forwards to it.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookWrapper {
	public static Activity createdBy = null;
	public static int requestCode, resultCode;
	public static Bundle savedState = null;

	public static void onCreate(Activity activity) {
		createdBy = activity;
	}

	public static void onAcitivityResult(int request, int result, Intent data) {
		requestCode = request;
		resultCode = result;
	}

	public static void onSaveInstanceState(Bundle outState) {
		savedState = outState;
	}
}

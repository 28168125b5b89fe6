/*
 * Stand-in for the cocos2d-x engine's script bridge: there is no script engine here, so each
 * script that would reach the game is logged under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static final String TAG = "Cocos2dxJsBridge";

	public static int evalString(String value) {
		Log.d(TAG, value);
		return 0;
	}
}

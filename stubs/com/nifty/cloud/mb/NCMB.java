/*
 * Stand-in for the NIFTY Cloud mobile backend SDK, which no registry serves: a small backend of
 * installations kept in memory (see NCMBInstallation). initialize keeps its keys and the context
 * whose app data holds the current installation.
 */
package com.nifty.cloud.mb;

import android.content.Context;

public class NCMB {
	static Context sContext = null;
	public static String applicationKey = null;
	public static String clientKey = null;

	public static void initialize(Context context, String appKey, String cliKey) {
		sContext = context.getApplicationContext();
		applicationKey = appKey;
		clientKey = cliKey;
	}
}

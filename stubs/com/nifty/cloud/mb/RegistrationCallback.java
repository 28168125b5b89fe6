/*
 * Stand-in for the mobile backend's push registration callback (the SDK is not served).
 */
package com.nifty.cloud.mb;

public interface RegistrationCallback {
	void done(NCMBException e);
}

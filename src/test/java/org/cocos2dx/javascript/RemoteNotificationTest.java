/*
 * Checks push registration through RemoteNotification against the in-memory mobile backend. A
 * token requested before the activity exists stays empty. One requested after setup is saved with
 * the user id, keeps its object id when the app's NCMB preferences are cleared, and is deleted on
 * request.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import com.nifty.cloud.mb.NCMBAnalytics;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBInstallation;
import com.nifty.cloud.mb.NCMBPush;
import com.nifty.cloud.mb.NCMBQuery;

import jp.co.pelvimex.lib.RemoteNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationTest {
	/**
	 * Finds the installation saved with this device token, and getFirst throws NCMBException
	 * E404001 when none matches.
	 */
	private static NCMBInstallation stored(String deviceToken) throws NCMBException {
		NCMBQuery<NCMBInstallation> query = NCMBInstallation.getQuery();
		query.whereEqualTo("deviceToken", deviceToken);
		return query.getFirst();
	}

	@Test
	public void theDeviceRegistersWithItsUserAndAgainAfterItsDataIsCleared() throws Exception {
		RemoteNotification.staticRequestDeviceToken();
		assertEquals("", RemoteNotification.staticGetDeviceToken());

		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class);
		// Set before setup() so the flag is already true when onCreate runs.
		controller.get()._mbaasEnable = true;
		UnisonActivity activity = controller.setup().get();
		assertSame(activity.getIntent(), NCMBAnalytics.openedIntent);
		RemoteNotification.staticSetUserId(42);
		RemoteNotification.staticRequestDeviceToken();
		String objectId = RemoteNotification.staticGetMbaasObjectId();
		String token = RemoteNotification.staticGetDeviceToken();
		assertEquals(objectId, stored(token).getObjectId());
		assertEquals(42, stored(token).get("user_id"));
		assertSame(UnisonActivity.class, NCMBPush.defaultPushActivity);

		// Clearing these preferences drops the saved objectId, so the current installation has
		// none while the backend still holds this device token; the test expects the same object
		// id back with the new user id, not a second record.
		activity.getSharedPreferences("NCMB", 0).edit().clear().commit();
		RemoteNotification.staticSetUserId(43);
		RemoteNotification.staticRequestDeviceToken();
		assertEquals(objectId, RemoteNotification.staticGetMbaasObjectId());
		assertEquals(43, stored(token).get("user_id"));

		RemoteNotification.staticDeleteDeviceToken();
		try {
			stored(token);
			fail("the installation is still stored");
		} catch (NCMBException e) {
			assertEquals("E404001", e.getCode());
		}
		controller.pause().stop().destroy();
	}
}

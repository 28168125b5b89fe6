/*
 * Tests LocationService through UnisonActivity. With the switch off nothing starts. With the
 * switch on but no provider, start still returns true, reports code 2 to the script and registers
 * no listener. With GPS on, each fix reaches the script as latitude and longitude, and stop or
 * pause removes the listener. idle() runs before each scripts() read so that callbacks posted by
 * the service have run.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.cocos2dx.javascript.UnisonActivityTest.scripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import jp.co.pelvimex.lib.LocationService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

// The service's handler is static: the switched-off check runs before any service exists
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	/**
	 * JUnit builds a new test instance per method, so each test gets its own unstarted controller.
	 */
	private final ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class);

	/**
	 * The network provider is always off, so the GPS flag alone decides whether any provider is
	 * available.
	 */
	private ShadowLocationManager locationManager(boolean gps) {
		ShadowLocationManager shadow = shadowOf(controller.get().getSystemService(LocationManager.class));
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		return shadow;
	}

	@Test
	public void a_switchedOffOrWithoutProviderNothingStarts() {
		// Here _locationEnable keeps its default, and start returns false.
		controller.setup();
		assertFalse(LocationService.staticStartService());

		ActivityController<UnisonActivity> on = Robolectric.buildActivity(UnisonActivity.class);
		// The flag is set on the built activity before setup() so that creation already sees it.
		on.get()._locationEnable = true;
		locationManager(false);
		on.setup();
		assertFalse(LocationService.staticIsServiceEnable());
		// Start reports true even with no provider; the failure arrives only as callback code 2.
		assertTrue(LocationService.staticStartService());
		idle();
		assertEquals(List.of("onStartServiceCallback(2)"), scripts());
		assertTrue(locationManager(false).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void b_theGameGetsEachLocationWhileTheServiceRuns() {
		// Switching GPS off and on after setup changes the answer, so the enable check reads the
		// providers on each call.
		controller.get()._locationEnable = true;
		ShadowLocationManager shadow = locationManager(true);
		controller.setup();
		assertTrue(LocationService.staticIsServiceEnable());
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertFalse(LocationService.staticIsServiceEnable());
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		LocationService.staticStartService();
		idle();
		// Exactly one listener is registered, and it is on GPS.
		assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(1, shadow.getLocationUpdateListeners().size());
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(35.68);
		location.setLongitude(139.76);
		// The fix reaches the script as onUpdateLocationCallback(latitude, longitude), after the
		// start callback with code 0.
		shadow.simulateLocation(location);
		idle();
		assertEquals(List.of("onStartServiceCallback(0)", "onUpdateLocationCallback(35.68, 139.76)"), scripts());
		// Stop removes the listener. A later start followed by pause removes it too.
		LocationService.staticStopService();
		idle();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
		LocationService.staticStartService();
		idle();
		controller.pause();
		assertTrue(shadow.getLocationUpdateListeners().isEmpty());
	}
}

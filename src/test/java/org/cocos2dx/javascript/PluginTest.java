/*
 * Tests the activity's optional plugins and ConfigChooser. The tracker gets its ids, the referral
 * source and one session per resume, and is dropped on destroy. The Facebook wrapper receives
 * activity results and saved state. FakeEgl supplies two fixed configs so that the chooser's
 * exact-match and first-config rules, and its throw on zero configs, can be checked without native
 * EGL.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import com.mobileapptracker.MobileAppTracker;

import org.cocos2dx.plugin.FacebookWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class);

	@Test
	public void trackingMeasuresASessionOnEachResume() {
		// The switch is set before setup() so that creation builds the helper.
		controller.get()._matEnable = true;
		UnisonActivity activity = controller.setup().get();
		MobileAppTracker tracker = activity._matHelper._tracker;
		// Each id lands in its own field, despite the helper's constructor taking them in the
		// opposite order from init.
		assertEquals(UnisonActivity.MobileAppTraking_AdvertiserId, tracker.advertiserId);
		assertEquals(UnisonActivity.MobileAppTraking_ConversionKey, tracker.conversionKey);
		assertSame(activity, tracker.referralSources);
		controller.pause().resume();
		// Two sessions: one from the resume inside setup() and one from the resume after pause.
		assertEquals(2, tracker.sessions);
		controller.pause().stop().destroy();
		// Destroy releases the helper and clears the activity's field.
		assertNull(activity._matHelper);
	}

	@Test
	public void facebookGetsTheViewResultsAndSavedState() {
		controller.get()._facebookEnable = true;
		UnisonActivity activity = controller.setup().get();
		// The wrapper is created with this activity, and onActivityResult passes its codes through
		// unchanged.
		assertSame(activity, FacebookWrapper.createdBy);
		activity.onActivityResult(5, Activity.RESULT_OK, null);
		assertEquals(5, FacebookWrapper.requestCode);
		assertEquals(Activity.RESULT_OK, FacebookWrapper.resultCode);
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// The same Bundle handed to saveInstanceState reaches the wrapper.
		assertSame(state, FacebookWrapper.savedState);
	}

	/**
	 * Two configs, the first 8888 and the second 5650, or none. A class of its own: a Proxy would
	 * initialise EGL10, whose EGL implementation needs the device's natives.
	 */
	static class FakeEgl implements EGL10 {
		/**
		 * Red, green, blue and alpha: first is 8,8,8,8 and exact is 5,6,5,0.
		 */
		final EGLConfig first = new EGLConfig() {}, exact = new EGLConfig() {};
		int available = 2;

		/**
		 * A null array is the counting call. Otherwise both configs are written in fixed order,
		 * whatever attributes are asked.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
			if (configs != null) {
				configs[0] = first;
				configs[1] = exact;
			}
			count[0] = available;
			return true;
		}
		/**
		 * Only the four colour sizes are indexed here, the only attributes ConfigChooser reads.
		 */
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
			// EGL_ALPHA_SIZE to EGL_RED_SIZE are 0x3021 to 0x3024
			value[0] = (config == first ? new int[] {8, 8, 8, 8} : new int[] {0, 5, 6, 5})[attribute - EGL_ALPHA_SIZE];
			return true;
		}
		/**
		 * The chooser uses none of the methods below, so they return only null, false or 0.
		 */
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}

	@Test
	public void theChooserTakesTheExactColourMatchElseTheFirst() {
		FakeEgl egl = new FakeEgl();
		// 5,6,5,0 matches the second config exactly, so it wins over the first in the list.
		assertSame(egl.exact, new ConfigChooser(5, 6, 5, 0, 16, 8).chooseConfig(egl, null));
		// 4,4,4,0 matches neither exactly, so the first listed config is taken.
		assertSame(egl.first, new ConfigChooser(4, 4, 4, 0, 16, 8).chooseConfig(egl, null));
		egl.available = 0;
		// With no configs the chooser throws rather than returning one.
		assertThrows(IllegalArgumentException.class, () -> new ConfigChooser(5, 6, 5, 0, 16, 8).chooseConfig(egl, null));
	}
}

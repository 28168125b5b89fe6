/*
 * Drives UnisonActivity under Robolectric, covering its layout and lifecycle, forwarding a VIEW
 * intent's URI to the game as a script, and how the back key handles the web view. Scripts are
 * read back from the log, and work posted to the main looper runs only when idle() is called.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnisonActivityTest {
	/** The scripts that reached the game through the bridge stand-in. */
	static List<String> scripts() {
		// evalString logs each script with Log.d under TAG, so the log entries for that tag, in
		// order, are the scripts sent.
		List<String> scripts = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
			scripts.add(item.msg);
		}
		return scripts;
	}

	static void idle() {
		// Runs the tasks due on the main looper, where runOnGLThread work is posted, so scripts
		// sent that way appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startsAndRunsItsLifecycle() {
		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class).setup();
		UnisonActivity activity = controller.get();
		ViewGroup frame = (ViewGroup)activity._webView.getParent();
		// Cocos2dxActivity adds the GL view to mFrameLayout first, so it is child 0 and the web
		// view shares its frame.
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(View.GONE, activity._webView.getVisibility());
		assertEquals(View.GONE, activity._movie.getVisibility());
		assertSame(frame, activity._movie.getParent());
		assertNotNull(activity._qrcodeCamera);
		activity._movie.start();
		// Pausing the activity is expected to pause the movie, and resuming to start it again.
		controller.pause();
		assertFalse(activity._movie.isPlaying());
		controller.resume();
		assertTrue(activity._movie.isPlaying());
		controller.pause().stop().destroy();
		assertNull(activity._webView);
		assertNull(activity._qrcodeCamera);
		assertNull(activity._localPush);
	}

	@Test
	public void schemeLaunchHandsTheUriToTheGame() {
		UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
		activity.onNewIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("myapp://main")));
		// A MAIN intent with data and a VIEW intent without data must both send nothing.
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW));
		idle();
		assertEquals(List.of(), scripts());
		activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?id=7")));
		idle();
		assertEquals(List.of("onBrowserCallback(\"myapp://open?id=7\")"), scripts());
	}

	@Test
	public void backKeyIsConsumedAndStepsTheWebViewBack() {
		UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
		UnisonWebView web = activity._webView;
		ShadowWebView page = shadowOf((WebView)web.getChildAt(1));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed even while the web view is hidden, and it loads nothing then.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertNull(page.getLastLoadedUrl());

		web.show();
		web.setBackUrl("http://localhost/back");
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("http://localhost/back", page.getLastLoadedUrl());

		web.setBackUrl("");
		page.pushEntryToHistory("http://localhost/a");
		page.pushEntryToHistory("http://localhost/b");
		// With an empty back URL and two history entries, back steps the page back once and the
		// web view stays shown; the next back, with no history left, hides it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, page.getGoBackInvocations());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, web.getVisibility());
	}
}

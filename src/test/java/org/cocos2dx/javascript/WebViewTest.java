/*
 * Drives UnisonWebView through its static entry points, its buttons and the activity's lifecycle,
 * then checks FwWebViewClient. A requested history clear happens on the next page finish only.
 * URLs whose scheme is in the comma-separated list are intercepted and sent to the game as
 * onBrowserCallback scripts.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.cocos2dx.javascript.UnisonActivityTest.scripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import jp.co.pelvimex.webview.FwWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	@Test
	public void theGameDrivesTheWebView() {
		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class).setup();
		UnisonWebView web = controller.get()._webView;
		WebView view = (WebView)web.getChildAt(1);
		ShadowWebView page = shadowOf(view);
		page.performSuccessfulPageLoadClientCallbacks();
		// The static calls are asserted on only after idle(), so their effects are expected once
		// the main looper runs what they posted.
		UnisonWebView.staticShow();
		UnisonWebView.staticLoadUrl("http://localhost/a.html");
		UnisonWebView.staticSetBackUrl("http://localhost/back.html");
		UnisonWebView.staticClearCache(true);
		UnisonWebView.staticClearView();
		UnisonWebView.staticSetViewType(1);
		UnisonWebView.staticSetCustomUrlSchemaListToJs("myapp");
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://localhost/a.html", page.getLastLoadedUrl());
		assertTrue(page.didClearCacheIncludeDiskFiles());
		assertTrue(page.wasClearViewCalled());
		// Once the scheme list is set to myapp, the client intercepts a myapp URL.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "myapp://x"));
		assertTrue(page.wasClearHistoryCalled());

		// Back with a back URL set loads that URL rather than stepping history.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("http://localhost/back.html", page.getLastLoadedUrl());
		web._reloadBtn2.performClick();
		assertEquals(1, page.getReloadInvocations());
		web._closeBtn2.performClick();
		assertEquals(View.GONE, web.getVisibility());
		// Show then hide are expected to run in the order posted, so the view ends hidden.
		UnisonWebView.staticShow();
		UnisonWebView.staticHide();
		idle();
		assertEquals(View.GONE, web.getVisibility());

		// Pause and resume on the activity are expected to reach the WebView's own onPause and
		// onResume.
		controller.pause().resume();
		assertTrue(page.wasOnPauseCalled());
		assertTrue(page.wasOnResumeCalled());
	}

	@Test
	public void theClientClearsHistoryOnceAndHandsCustomSchemesToTheGame() {
		UnisonActivity activity = Robolectric.buildActivity(UnisonActivity.class).setup().get();
		WebView view = (WebView)activity._webView.getChildAt(1);
		FwWebViewClient client = (FwWebViewClient)shadowOf(view).getWebViewClient();
		shadowOf(view).pushEntryToHistory("http://localhost/a.html");
		shadowOf(view).pushEntryToHistory("http://localhost/b.html");
		// The request clears history on the next onPageFinished, so with a and b pushed there is
		// nothing to go back to.
		client.requestClearHistory();
		client.onPageFinished(view, "http://localhost/b.html");
		assertFalse(view.canGoBack());
		shadowOf(view).pushEntryToHistory("http://localhost/c.html");
		shadowOf(view).pushEntryToHistory("http://localhost/d.html");
		// The request is used up, so another finish leaves c and d in history.
		client.onPageFinished(view, "http://localhost/d.html");
		assertTrue(view.canGoBack());

		client.setCustomUrlSchemaListToJs("myapp,game");
		// game is the second entry of the list, so its URL is intercepted; https is not listed, is
		// left to the WebView and sends no script, as the one-entry list shows.
		assertTrue(client.shouldOverrideUrlLoading(view, "game://open?id=3"));
		assertFalse(client.shouldOverrideUrlLoading(view, "https://localhost/b.html"));
		idle();
		assertEquals(List.of("onBrowserCallback(\"game://open?id=3\")"), scripts());
	}
}

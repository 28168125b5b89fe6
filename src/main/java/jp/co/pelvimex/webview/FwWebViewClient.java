package jp.co.pelvimex.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.pelvimex.lib.FWMisc;

/**
 * Clears the history once the page asked for by requestClearHistory() has loaded, and hands links
 * with one of the game's custom URL schemes to the game instead of loading them.
 */
public class FwWebViewClient extends WebViewClient {
	protected FwWebViewInterface _webViewInterface;
	protected boolean _clearHistory = false;
	protected List<String> _customUrlSchemas = Collections.emptyList();

	public FwWebViewClient(FwWebViewInterface webViewInterface) {
		_webViewInterface = webViewInterface;
	}

	public void release() {
		_webViewInterface = null;
	}

	/**
	 * The next page that finishes loading clears the history, once.
	 */
	public void requestClearHistory() {
		_clearHistory = true;
	}

	/**
	 * @param	js	comma-separated URL schemes, for example "myapp,game"
	 */
	public void setCustomUrlSchemaListToJs(String js) {
		_customUrlSchemas = Arrays.asList(js.split("\\s*,\\s*"));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		if (!_customUrlSchemas.contains(Uri.parse(url).getScheme())) {
			return false;
		}
		_webViewInterface.runGLThreadFromWebView(new Runnable() {
			@Override
			public void run() {
				FWMisc.onBrowserCallback(url);
			}
		});
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (_clearHistory) {
			_clearHistory = false;
			view.clearHistory();
		}
	}
}

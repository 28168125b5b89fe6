package jp.co.pelvimex.webview;

/**
 * Implemented by the host activity: runs work of the web view on the game's GL thread.
 */
public interface FwWebViewInterface {
	public void runGLThreadFromWebView(Runnable r);
}

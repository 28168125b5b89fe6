/*
 * Builds a full-size panel that stacks a black header, holding close and reload buttons, above a
 * JavaScript-enabled WebView; the panel starts hidden. Callers on any thread can reach it through
 * the static* methods. Each of these packs an operation code and an argument into a Message for
 * the one static Handler, which runs the matching instance method on the thread that built the
 * newest FwWebView. initialize() must run before anything touches the WebView or its client, and
 * release() shuts the static path. The back key first loads the stored back URL if one is set,
 * then walks WebView history, and finally hides the panel.
 */
package jp.co.pelvimex.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class FwWebView extends LinearLayout implements View.OnClickListener {	
	/**
	 * Codes carried in Message.what; each static* sender and the switch in createMessageHandler
	 * must agree on the code for an operation, or the message runs the wrong method or none.
	 */
	protected static final int CALLFUNC_SHOW = 0;
	protected static final int CALLFUNC_HIDE = 1;
	protected static final int CALLFUNC_CLEARCACHE = 2;
	protected static final int CALLFUNC_SETBACKURL = 3;
	protected static final int CALLFUNC_LOADURL = 4;
	protected static final int CALLFUNC_SETVIEWTYPE = 5;
	protected static final int CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS = 6;
	protected static final int CALLFUNC_CLEARVIEW = 7;
	

	/**
	 * An empty string means no back URL, so pushBackKey falls through to history and then to
	 * hiding.
	 */
	protected String _backUrl = "";
	
	protected WebView _webView;
	protected Button _closeBtn, _reloadBtn;
	
	protected FwWebViewClient _webViewClient;
	
	protected Activity _activity;
	protected FwWebViewInterface _webViewInterface;
	/**
	 * Shared by every instance and replaced by each constructor, so static* calls reach the most
	 * recently constructed FwWebView, and release() on any instance clears it for all of them.
	 */
	protected static Handler _messageHandler;
    /**
     * The view that had focus in the activity when this panel was built; hide() hands focus back
     * to it if there was one.
     */
    protected View _view;

	public FwWebView(Activity activity, FwWebViewInterface webViewInterface) {
		// The layout, and through getContext() the header buttons, use the application context,
		// while the WebView in initialize() is built with the activity.
		super(activity.getApplicationContext());
		
		_activity = activity;
		createMessageHandler();
		_webViewInterface = webViewInterface;
        _view = _activity.getCurrentFocus();
	}
	
	/**
	 * 初期化 
	 */
	public void initialize() {
		Context context = getContext();
		
		// WebViewを生成
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout header = new LinearLayout(context);
		header.setBackgroundColor(Color.BLACK);
		addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		{
			_closeBtn = new Button(context);
			_closeBtn.setText("close");
			_closeBtn.setOnClickListener(this);
			header.addView(_closeBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			_reloadBtn = new Button(context);
			_reloadBtn.setText("reload");
			_reloadBtn.setOnClickListener(this);
			header.addView(_reloadBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		_webView = new WebView(_activity);
		_webView.getSettings().setJavaScriptEnabled(true);
		addView(_webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		_webViewClient = new FwWebViewClient(_webViewInterface);
		_webView.setWebViewClient(_webViewClient);
		
		// The panel ends hidden, so it appears only after show() or staticShow().
		hide();
	}
	
	public void release() {
		// Clearing the static handler first makes any later static* call fail at once instead of
		// reaching a released instance, and messages still queued are dropped.
		_messageHandler.removeCallbacksAndMessages(null);
		_messageHandler = null;
		_webViewClient.release();
		_webViewClient = null;
		_webViewInterface = null;
		_activity = null;
        _view = null;
	}
	
	protected void createMessageHandler() {
		// new Handler() binds to the looper of the thread running the constructor, so every case
		// below runs there, whichever thread sent the message.
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CALLFUNC_SHOW:
					show();
					break;
				case CALLFUNC_HIDE:
					hide();
					break;
				case CALLFUNC_CLEARCACHE:
					// These casts rely on the senders' autoboxing: staticClearCache stores a
					// Boolean and staticSetViewType an Integer.
					clearCache((Boolean)msg.obj);
					break;
				case CALLFUNC_SETBACKURL:
					setBackUrl((String)msg.obj);
					break;
				case CALLFUNC_LOADURL:
					loadUrl((String)msg.obj);
					break;
				case CALLFUNC_SETVIEWTYPE:
					// setViewType has an empty body, so this case changes nothing visible.
					setViewType((Integer)msg.obj);
					break;
				case CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS:
					setCustomUrlSchemaListToJs((String)msg.obj);
					break;
				case CALLFUNC_CLEARVIEW:
					clearView();
					break;
				}
			}
		};
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
		_webView.requestFocus();
	}
	
	public void hide() {
		setVisibility(View.GONE);
		if (_view != null)
            _view.requestFocus();
	}
	
	public void clearCache(Boolean includeDiskFiles) {
		_webView.clearCache(includeDiskFiles);
	}
	
	public void clearView() {
		_webView.clearView();
	}
	
	public void setBackUrl(String url) {
		_backUrl = url;
	}
	
	public void loadUrl(String url) {
		_webViewClient.requestClearHistory();
		_webView.loadUrl(url);

	}
	
	/**
	 * ビューの種類を設定。
	 * 
	 * 現状は引数無視。
	 * 
	 * @param	viewType
	 */
	public void setViewType(int viewType) {
	}
	
	/**
	 * カスタムスキーマリストをJSに登録
	 */
	public void setCustomUrlSchemaListToJs(String js) {
		_webViewClient.setCustomUrlSchemaListToJs(js);
	}
	
	public static void staticShow() {
		Message msg = new Message();
		msg.what = CALLFUNC_SHOW;
		// Throws NullPointerException while the handler is null, that is before any FwWebView is
		// constructed or after release(); the same holds for every static* method below.
		_messageHandler.sendMessage(msg);	
	}
	public static void staticHide() {
		Message msg = new Message();
		msg.what = CALLFUNC_HIDE;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticClearCache(boolean includeDiskFiles) {
		Message msg = new Message();
		msg.what = CALLFUNC_CLEARCACHE;
		// The boolean is autoboxed to Boolean, which is the type the handler's cast expects.
		msg.obj = includeDiskFiles;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticClearView() {
		Message msg = new Message();
		msg.what = CALLFUNC_CLEARVIEW;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticSetBackUrl(String url) {
		Message msg = new Message();
		msg.what = CALLFUNC_SETBACKURL;
		msg.obj = url;
		_messageHandler.sendMessage(msg);
	}

	public static void staticLoadUrl(String url) {
		Message msg = new Message();
		msg.what = CALLFUNC_LOADURL;
		msg.obj = url;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticSetViewType(int viewType) {
		Message msg = new Message();
		msg.what = CALLFUNC_SETVIEWTYPE;
		msg.obj = viewType;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticSetCustomUrlSchemaListToJs(String js) {
		Message msg = new Message();
		msg.what = CALLFUNC_SETCUSTOMURLSCHEMALISTTOJS;
		msg.obj = js;
		_messageHandler.sendMessage(msg);
	}

	/**
	 * クリック通知
	 */
	@Override
	public void onClick(View view) {
		// Buttons are compared by identity because both of them share this one listener.
		if (view == _closeBtn) {
			hide();
		} else if (view == _reloadBtn) {
			_webView.reload();
		}
	}
	
	/** 
	 * Backキーが押された
	 */
	public void pushBackKey() {
		// Example: with _backUrl set to a page, the back key always reloads that page and never
		// hides the panel; after setBackUrl(""), back goes through history and hides the panel
		// once history is empty.
		if (!"".equals(_backUrl)) {
			_webView.loadUrl(_backUrl);
		} else if (_webView.canGoBack()) {
			_webView.goBack();
		} else {
			hide();
		}
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
}

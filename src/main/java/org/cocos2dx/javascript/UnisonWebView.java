/*
 * Hosts a JavaScript-enabled WebView under a black header row holding close and reload image
 * buttons, all stacked vertically. initialize builds the view tree, hands page events to an
 * FwWebViewClient built from the stored interface, and leaves the panel hidden. It must run before
 * onClick, onPause or onResume, which all use the WebView it creates. The same object listens to
 * both buttons, hiding itself or reloading the page.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.co.pelvimex.webview.FwWebView;
import jp.co.pelvimex.webview.FwWebViewClient;
import jp.co.pelvimex.webview.FwWebViewInterface;

import my.com.pelrinia.ulen.R;

public class UnisonWebView extends FwWebView
{
	protected ImageButton	_closeBtn2			= null;
	protected ImageButton	_reloadBtn2			= null;

	public UnisonWebView(Activity activity, FwWebViewInterface webViewInterface) {
		super(activity, webViewInterface);
	}


	public void initialize(){
		Context context = getContext();

		// clickイベントを奪う
		setClickable(true);

		setOrientation(LinearLayout.VERTICAL);

		// 背景色を黒にする
		setBackgroundColor(Color.BLACK);

		// ヘッダーコンテナ
		LinearLayout headerLinear = new LinearLayout(context);
		headerLinear.setBackgroundColor(Color.BLACK);
		// The header row is added first, so in the vertical layout it sits above the WebView.
		addView(headerLinear, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// 閉じるボタン
		_closeBtn2 = new ImageButton(context);
		_closeBtn2.setImageResource(R.drawable.info_btn_close);
		_closeBtn2.setBackgroundColor(Color.BLACK);
		_closeBtn2.setOnClickListener(this);
		headerLinear.addView(_closeBtn2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// リロードボタン
		_reloadBtn2 = new ImageButton(context);
		_reloadBtn2.setImageResource(R.drawable.info_btn_reload);
		_reloadBtn2.setBackgroundColor(Color.BLACK);
		_reloadBtn2.setOnClickListener(this);
		headerLinear.addView(_reloadBtn2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// WebView
		_webView = new WebView(_activity);		
		_webView.getSettings().setJavaScriptEnabled(true);
		// FILL_PARENT lets the WebView take the space left under the header.
		addView(_webView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// WebViewClient
		_webViewClient = new FwWebViewClient(_webViewInterface);
		_webView.setWebViewClient(_webViewClient);
		
		hide();
	}

	/**
	 * Buttons are told apart by reference, and clicks from any other view do nothing.
	 */
	public void onClick(View v) {
		if (v == _closeBtn2) {
			hide();
		} else if (v == _reloadBtn2) {
			_webView.reload();
		}
	}

	/**
	 * The WebView has its own pause and resume, so the panel forwards both to it.
	 */
	public void onPause() {
		super.onPause();
		_webView.onPause();
	}

	public void onResume() {
		super.onResume();
		_webView.onResume();
	}
}

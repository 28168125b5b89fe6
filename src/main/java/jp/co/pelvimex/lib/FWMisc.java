/*
 * Gives native code device and app facts, clipboard access, and browser or mail launching, all
 * through static methods that share one Context held in a static field. The constructor must run
 * first. It stores the Context and builds a Handler on the constructing thread. Clipboard writes
 * are posted to that Handler and run on its thread, while clipboard reads and the other getters
 * run directly on the caller's thread. release clears the Context, so static calls that need it
 * have nothing to use afterwards.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;

import java.util.Locale;
import java.util.UUID;

public class FWMisc {
	/**
	 * Every static method reads this field, and each constructor overwrites it, so the last
	 * instance built supplies the Context.
	 */
	protected static Context 	_context 			= null;
	
	protected static Handler _messageHandler = null;
	public static final int SETTEXTCLIPBOARD = 0;
	
	public FWMisc(Context context) {
		_context = context;
		createMessageHandler();
	}
	
	public void release() {
		_context = null;
	}
	
	// スレッド内で実行させたい処理用メッセージハンドラー
	protected void createMessageHandler() {
		// The no-argument Handler binds to the Looper of the thread that called the constructor,
		// so SETTEXTCLIPBOARD work runs on that thread.
		_messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case SETTEXTCLIPBOARD:	// クリップボードに文字列設定
					{
						// obj carries the string that staticSetTextClipboard placed in the
						// Message.
						String str = (String)msg.obj;
						setTextClipboardHandler(str);
					}
					break;
				}
			}
		};
	}
	
	// クリップボードに文字列設定
	public void setTextClipboardHandler(String str)
	{
		// Uses the legacy android.text.ClipboardManager, whose setText and getText work with plain
		// text only.
		ClipboardManager cmb = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(str);
	}
	
	// AndroidのOSバージョン取得
	public static String staticGetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	// 端末の言語設定取得
	public static String staticGetLanguage()
	{
		return Locale.getDefault().toString();
	}
	
	// デバイス名取得
	public static String staticGetDeviceName()
	{
		return Build.MODEL;
	}

	// UUID取得
	public static String staticGetUUID()
	{
		// Builds a new random UUID on each call instead of reading a stored one, so repeated calls
		// give different strings.
		return UUID.randomUUID().toString();
	}
	
	// デバイスID取得
	public static String staticGetUDID()
	{
		// Reads the ANDROID_ID secure setting through the shared Context's ContentResolver.
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	// バージョン取得
	public static String staticGetBundleVersion()
	{
		// Stays "" when getPackageInfo throws NameNotFoundException, because the catch only prints
		// the stack trace.
		String appVer = "";
		PackageInfo packageInfo;
		PackageManager pm = _context.getPackageManager();
		try {
			packageInfo = pm.getPackageInfo(_context.getPackageName(), 0);
			appVer = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVer;
	}
	
	// クリップボードから文字列取得(空の場合は空文字)
	public static String staticGetTextClipboard()
	{
		ClipboardManager cmb = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = cmb.getText();
		return (text != null) ? text.toString() : "";
	}
	
	// クリップボードに文字列設定
	public static void staticSetTextClipboard(String str)
	{
		// Posts the string instead of setting it here, so the clipboard is written on the
		// Handler's thread rather than the caller's.
		Message message = new Message();
		message.what = SETTEXTCLIPBOARD;
		message.obj = str;
		_messageHandler.sendMessage(message);
	}
	
	// 外部ブラウザを開く
	public static void staticOpenBrowser(String url)
	{
		// Starts whichever activity handles ACTION_VIEW for the parsed URI; for an http URL that
		// is a browser.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);
	}
	public void callOnBrowserCallback(String result)
	{
		// Hands the result string to native code through the native onBrowserCallback.
		onBrowserCallback(result);
	}
	public static native void onBrowserCallback(String result);
	
	// メーラーを開く
	public static void staticOpenMailer(String to, String subject, String text)
	{
		// Prefixing mailto: makes ACTION_SENDTO target mail apps, with the recipient carried in
		// the URI.
		Uri uri = Uri.parse("mailto:" + to);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// NEW_TASK allows the activity to start from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}
}

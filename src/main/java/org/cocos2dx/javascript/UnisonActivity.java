/*
 * Hosts the game's Cocos2d-x GL view and adds overlay components (web view, movie player, QR code
 * reader) along with notification, storage and helper objects, creating them in onCreate and
 * releasing them in onDestroy. Lifecycle events, activity results and saved state are passed on to
 * those components and to the RITAIPWRDPlatform singleton. Components hand work to the GL thread
 * through the runGLThread methods. Static methods give the script side the platform's login, user
 * and payment calls; each hops to the UI thread through the static instance and reports outcomes
 * by evaluating script through Cocos2dxJavascriptJavaBridge.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.example.games.basegameutils.GameHelper;
import com.ritai.pwrd.sdk.RITAIPWRDPlatform;
import com.ritai.pwrd.sdk.util.RiTaiPwrdCallBack;
import com.ritai.pwrd.sdk.util.RiTaiPwrdUserInfo;

import jp.co.pelvimex.lib.FWMisc;
import jp.co.pelvimex.lib.FWMovie;
import jp.co.pelvimex.lib.FWMovieInterface;
import jp.co.pelvimex.lib.FWPlayServices;
import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.LocationServiceInterface;
import jp.co.pelvimex.lib.PermanentStorage;
import jp.co.pelvimex.lib.RemoteNotification;
import jp.co.pelvimex.webview.FwWebViewInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

public class UnisonActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener, FwWebViewInterface, FWMovieInterface,LocationServiceInterface, RunGLThreadInterface {

	//mobileapptracking
	public static final String MobileAppTraking_ConversionKey = "???";
	/**
	 * Both keys are passed to MatHelper only when _matEnable is set.
	 */
	public static final String MobileAppTraking_AdvertiserId = "???";
	

	//Google Playアプリ内購入
	protected static final String[] CONSUME_ITEM_IDS = {
		"???",
		"???",
		"???",
		"???",
		"???",
		"???",
		"???",
		"???",
		"???"
	};
	
	/**
	 * Feature switches: all start false and this class only reads them, so the tracking helper,
	 * Play Services, Facebook, remote notifications and the location service are never created or
	 * called.
	 */
	boolean _matEnable				= false;
	boolean _playServicesEnable		= false;
	boolean _facebookEnable			= false;
	boolean _mbaasEnable			= false;
	boolean _locationEnable			= false;
	UnisonWebView	_webView		= null;
	FWMisc			_misc			= null;
	FWPlayServices	_playServices	= null;
	LocalNotification _localNotification = null;
	FWMovie			_movie			= null;
	/**
	 * Last view URI received by onNewIntent.
	 */
	Uri				_uri;
	MatHelper		_matHelper		= null;
	QRCodeCamera	_qrcodeCamera	= null;
	LocationService _locationService = null;
	PermanentStorage _permanentStorage = null;
	RemoteNotification _remoteNotification = null;
	LocalPush		_localPush		= null;
	/**
	 * Set in onCreate; the static SDK methods below dereference it, so they must not run before
	 * onCreate.
	 */
	static Cocos2dxActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come first: the Cocos2dxActivity setup fills in mFrameLayout and calls
		// onCreateView, and the components below are added to mFrameLayout.
		super.onCreate(savedInstanceState);
		
		RITAIPWRDPlatform.getInstance().accessToken(this);
		
		// When the platform reports a logout, the script side is told to send a lobby logout
		// packet.
		RITAIPWRDPlatform.getInstance().loginOutCallBack(new RiTaiPwrdCallBack.RiTaiPwrdInterfaceLoginOutCallBack() {
			@Override
			public void loginOut() {
				Cocos2dxJavascriptJavaBridge.evalString("Fw.Network.NetworkManager.getInstance().send({PacketType:Define.PacketType.LOBBY_LOGOUT,echoToken:''});");
			}
		});

		instance = this;
		
		// 画面暗転タイマー無効
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Mobile App Tracker
		if (_matEnable)
		{
	    	_matHelper = new MatHelper(this, MobileAppTraking_ConversionKey, MobileAppTraking_AdvertiserId);
		}
		
		// Create WebView
		_webView	= new UnisonWebView(this, this);
		// The web view and then the movie are added to mFrameLayout in that order, and a
		// FrameLayout draws later children above earlier ones.
		_webView.initialize();
		mFrameLayout.addView(_webView);
		
		// Create FWMisc
		_misc		= new FWMisc(this);
		
		// Create PlayServices
		if (_playServicesEnable)
		{
			_playServices	= new FWPlayServices(this, this);
		}
		
		//ローカル通知初期化
		_localNotification = new LocalNotification();
		_localNotification.initialize(this);
		
		// Create FWMovie
		_movie		= new FWMovie(this, this);
		_movie.initialize(getWindowManager().getDefaultDisplay());
		mFrameLayout.addView(_movie);

		//永続ストーレージの初期化
		_permanentStorage = new PermanentStorage(this);
		_permanentStorage.initialize();

		//mBaas
		if (_mbaasEnable)
		{
			// Remote notifications are set up only when Google Play services is available;
			// otherwise the only effect is a log line.
			int resultCode	= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode == ConnectionResult.SUCCESS)
			{
				Log.d("PlayServices", "This device is supported.");
				_remoteNotification	= new RemoteNotification(this);
				_remoteNotification.initialize(UnisonActivity.class);
				RemoteNotification.staticInitProd();
				// Reports the launching intent to the remote notification service.
				_remoteNotification.trackAppOpened(getIntent());
			}
			else
			{
				Log.d("PlayServices", "This device is not supported.");
			}
		}
				
		//GPSのインスタンス生成
		if (_locationEnable)
		{
			_locationService = new LocationService(this, this);
			_locationService.initialize();
		}
		
		//ローカルプッシュ
		_localPush		= new LocalPush();
		_localPush.initialize(this);

		// QRコードリーダー
		_qrcodeCamera	= new QRCodeCamera(this, mFrameLayout, this);
		// Created last, so its overlay joins mFrameLayout after the web view and movie; its
		// Handler binds to this UI thread.
		_qrcodeCamera.initialize();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		RITAIPWRDPlatform.getInstance().destroyToken(this);

		// Each component is released and its field cleared; the null checks cover components
		// skipped by a feature switch.
		if (_webView != null)
		{
			_webView.release();
			_webView	= null;
		}
		if (_misc != null)
		{
			_misc.release();
			_misc		= null;
		}
		if (_playServices != null)
		{
			_playServices.release();
			_playServices = null;
		}
		if (_localNotification != null)
		{
			_localNotification.release();
			_localNotification	= null;
		}
		if (_movie != null)
		{
			_movie.release();
			_movie		= null;
		}
		if (_matHelper != null)
		{
			_matHelper.release();
			_matHelper	= null;
		}
		if (_permanentStorage != null)
		{
			_permanentStorage.release();
			_permanentStorage	= null;
		}
		if (_remoteNotification != null)
		{
			_remoteNotification.release();
			_remoteNotification = null;
		}
		if (_locationService != null)
		{
			_locationService.release();
			_locationService = null;
		}
		if (_localPush != null)
		{
			_localPush.release();
			_localPush = null;
		}
		if (_qrcodeCamera != null)
		{
			_qrcodeCamera.release();
			_qrcodeCamera = null;
		}
	}

	// スキーム起動時
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String action	= intent.getAction();
		// Only VIEW intents that carry a data URI are forwarded. The URI is taken when the
		// runnable is posted, so a later intent does not change it.
		if (Intent.ACTION_VIEW.equals(action))
		{
			_uri	= intent.getData();
			if (_uri != null)
			{
				Log.d("onNewIntent", "URI= " + _uri.toString() );
				final String uri	= _uri.toString();
				runOnGLThread( new Runnable() {
					@Override
					public void run()
					{
						// Runs on the GL thread, so the browser callback reaches the game on that
						// thread.
						_misc.callOnBrowserCallback( uri );
					}
				});
			}
		}
	}
	
	// Viewを作成
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView	= new Cocos2dxGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser( new ConfigChooser( 5, 6, 5, 0, 16, 8 ) );
		
		// Registers the activity and then the GL view with the plugin layer; Facebook setup
		// follows only when enabled.
		PluginWrapper.init(this); 

		PluginWrapper.setGLSurfaceView(glSurfaceView);

		if (_facebookEnable)
		{
			FacebookWrapper.onCreate(this);
		}
		return glSurfaceView;
	}
	
    // コールバック
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// The platform SDK sees the result first; if it handles it, super, Play Services and
    	// Facebook never see it.
    	if(!RITAIPWRDPlatform.getInstance().handleActivityResult(requestCode, resultCode, data)) {
    		super.onActivityResult(requestCode, resultCode, data);
    		if (_playServices != null)
    		{
    			_playServices.onActivityResult( requestCode, resultCode, data );
    		}
    		if (_facebookEnable)
    		{
    			FacebookWrapper.onAcitivityResult(requestCode, resultCode, data);
    		}

    	}
        
    }
    
	// 戻るボタン無効
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is always consumed, so it never finishes the activity, and it goes to the web view
		// only while that is visible. Other keys return false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (_webView.getVisibility() == View.VISIBLE)
			{
				_webView.pushBackKey();
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (_playServices != null)
		{
			_playServices.onStart( this );
		}
	}
	@Override
	protected void onStop()
	{
		// The platform and Play Services are both told before super.onStop runs.
		RITAIPWRDPlatform.getInstance().onStopToken(this);

		if (_playServices != null)
		{
			_playServices.onStop();
		}
		super.onStop();
	}

    @Override
    protected void onPause() {
        super.onPause();
    	// The web view and movie are created unconditionally in onCreate, so no null checks are
    	// used for them here.
    	_webView.onPause();
    	_movie.onPause();
    	if (_locationService != null)
    	{
    		_locationService.onPause();
    	}
 		RITAIPWRDPlatform.getInstance().onPauseToken(this);
    }

    @Override
    protected void onResume() {
		super.onResume();
		_movie.onResume();
		_webView.onResume();
		if (_matHelper != null)
		{
			// Only when tracking is enabled: records the referral sources first, then the session.
			_matHelper.setReferralSources( this );
			_matHelper.measureSession();
		}
		if (_locationService != null)
		{
			_locationService.onResume();
		}
		RITAIPWRDPlatform.getInstance().resumeToken(this);

	}

    //PlayServicesサインイン成功
	@Override
	public void onSignInSucceeded() {
		Log.d("PlayServices", "onSignInSucceeded" );
	}
    //PlayServicesサインイン失敗
	@Override
	public void onSignInFailed() {
		Log.d("PlayServices", "onSignInFailed");
	}

	@Override
	public void runGLThreadFromWebView( Runnable r ) {
		// Each runGLThread method queues its runnable on the GL thread through runOnGLThread; they
		// differ only in which component interface they satisfy.
		runOnGLThread( r );
	}
	@Override
	public void runGLThreadFromMovie(Runnable r) {
		runOnGLThread( r );
	}
	/**
	 * Not an override; it works the same way as the others.
	 */
	public void runGLThreadFromPurchaseGooglePlay(Runnable r)
	{
		runOnGLThread( r );
	}
	@Override
	public void runGLThreadFromLocationService(Runnable r) {
		runOnGLThread( r );
	}
	/**
	 * QRCodeCamera uses this to deliver its decode result.
	 */
	@Override
	public void runGLThread( Runnable r ) {
		runOnGLThread( r );
	}
	
	// instanceStateの保存
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState(outState);
		if (_facebookEnable)
		{
			FacebookWrapper.onSaveInstanceState(outState);
		}
	}

	
	public static String getPlayerId()
	{
		// These getters read fields of the platform's user info singleton at the time of the call
		// and do not switch threads.
		return RiTaiPwrdUserInfo.getIntantce().playid;
	}
	
	public static String getGameToken()
	{
		return RiTaiPwrdUserInfo.getIntantce().gameToken;
	}

	public static String getFacebookID()
	{
		return RITAIPWRDPlatform.getInstance().getFacebookId();
	}
	public static String getGameUserName()
	{
		return RiTaiPwrdUserInfo.getIntantce().username;
	}
	
	public static String getLoginStatus()
	{
		return RiTaiPwrdUserInfo.getIntantce().type;
	}
	
	public static boolean isLogin()
	{
		return RiTaiPwrdUserInfo.getIntantce().isLogin();
	}
	
	public static void  login()
	{

		// The platform login runs on the UI thread; success evaluates RITAIPWRD.loginSuccess() and
		// failure RITAIPWRD.loginError() on the script side.
		instance.runOnUiThread(

				new Runnable() {

					@Override

					public void run() {
						RITAIPWRDPlatform.getInstance().login(instance, new RiTaiPwrdCallBack.RiTaiPwrdLoginCallBack(){
							@Override
							public void fastLoginSuccess() {
									// Clearing the flag lets the next loginSuccess call report to
									// the platform again.
									isRecord = false;
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.loginSuccess()");

							}

							@Override
							public void fastLoginFail() {
								
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.loginError()");
							}
						});
					}

				}

				);
	}
	
	/**
	 * Set once loginSuccess has reported to the platform; while it is set, further loginSuccess
	 * calls return at once. A successful login or fastStartGame clears it.
	 */
	static boolean isRecord = false;
	public static void loginSuccess(final String id,final String name,final String server_id,final String server_name,final int lv,final int vip_lv)
	{
		// Example: a login succeeds (flag false), loginSuccess reports once (flag true), and a
		// second loginSuccess returns here until another login succeeds.
		if(isRecord) {
			return ;
		}
		instance.runOnUiThread(

				new Runnable() {

					@Override

					public void run() {
						// Set on the UI thread just before the report.
						isRecord = true;
						RITAIPWRDPlatform.getInstance().loginSuccess(instance, id, name, server_id, server_name, lv, vip_lv);
					}

				}

				);
	}
	
	public static void fastStartGame()
	{
		instance.runOnUiThread(

				new Runnable() {

					@Override

					public void run() {
						// Same flow as login, but through the platform's fastGame call.
						RITAIPWRDPlatform.getInstance().fastGame(instance, new RiTaiPwrdCallBack.RiTaiPwrdLoginCallBack() {
							@Override
							public void fastLoginSuccess() {
								isRecord = false;
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.loginSuccess()");
							}
							
							@Override
							public void fastLoginFail() {
								
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.loginError()");
							}
						});
					}

				}

				);
	}
	public static void showUser()
	{
		instance.runOnUiThread(

				new Runnable() {

					@Override

					public void run() {
						// Opens the platform's user screen on the UI thread.
						RITAIPWRDPlatform.getInstance().showUser(instance);
					}

				}

				);
	}
	
	public static void payOrderForm(final String oid,final String pid,final String price)
	{
		instance.runOnUiThread(

				new Runnable() {

					@Override

					public void run() {
						// Success and error are reported to the script side; cancel sends nothing,
						// so the script gets no callback for it.
						RITAIPWRDPlatform.getInstance().payOrderForm(instance, oid, pid, price, new RiTaiPwrdCallBack.RiTaiPwrdPayCallBack(){
							

							@Override
							public void paySuccess() {
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.paySuccess()");
							}

							@Override
							public void payCancel() {
								
							}

							@Override
							public void parError() {
								Cocos2dxJavascriptJavaBridge.evalString("RITAIPWRD.payError()");
								
							}
						});
					}

				}

				);
	}
}

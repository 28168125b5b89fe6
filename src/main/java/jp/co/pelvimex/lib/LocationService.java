/*
 * Delivers device location to native code. Once the static Handler exists, native calls post start
 * and stop requests that the Handler runs as startService and stopService on its thread, while the
 * enabled check runs on the caller's thread. startService registers this object for updates from
 * each enabled non-passive provider. Each onLocationChanged stores the fix and passes latitude and
 * longitude to the native onUpdateLocationCallback through the interface's GL-thread runner, and
 * the start result is delivered the same way. initialize must run after construction to obtain the
 * LocationManager before any check or start, and onPause and release unregister the updates.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class LocationService implements LocationListener {
	private Context _context 							= null;
	private LocationManager _LocationManager 			= null;
	private Location _location 							= null;
	private LocationServiceInterface _locationServiceInterface = null;
	/**
	 * True while this listener is registered; stopService checks it so that removeUpdates runs
	 * once per registration.
	 */
	private boolean _isRequestLocationService			= false;

	/**
	 * The last result of isServiceEnable, read across threads, hence volatile.
	 */
	protected static volatile boolean _serviceEnable		= false;

	protected static Handler _messageHandler				= null;

	/**
	 * Result codes passed to the native onStartServiceCallback.
	 */
	public static final int STATUS_OK 				= 0;
	public static final int STATUS_INVALID 			= 1;
	public static final int STATUS_USER_CANCEL 		= 2;

	protected static final int CALLFUNC_SERVICEENABLE = 0;
	protected static final int CALLFUNC_STARTSERVICE = 1;
	protected static final int CALLFUNC_STOPSERVICE = 2;

	public LocationService(Context context, LocationServiceInterface locationServiceInterface) {

		_context = context;
		_locationServiceInterface = locationServiceInterface;
		
		createMessageHandler();
	}

	public void initialize() {
		
		_isRequestLocationService = false;
		_LocationManager = (LocationManager)_context.getSystemService(Context.LOCATION_SERVICE);

		// Computes and caches the initial enabled state in _serviceEnable.
		isServiceEnable();
	}
	
	// スレッド内で実行させたい処理ハンドラー
	protected void createMessageHandler() {
		_messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case CALLFUNC_SERVICEENABLE:
					{
						isServiceEnable();
					}
					break;
					case CALLFUNC_STARTSERVICE:
					{
						startService();
					}
					break;
					case CALLFUNC_STOPSERVICE:
					{
						stopService();
					}
					break;
				}
			}
		};
	}

	public void release() {

		stopService();
		_LocationManager = null;
		_context = null;
	}

	public void onPause()
	{
		stopService();
	}
	
	public void onResume()
	{
		
	}

	public boolean isServiceEnable()
	{
		boolean isServiceEnable = false;
		// Before the Context is set, or after release, this returns false and leaves
		// _serviceEnable unchanged.
		if (_context == null)
		{
		}
		else
		{
			// 現在有効状態で存在しているプロバイダ
			List<String> providers = _LocationManager.getProviders(true);

			// 全てのプロバイダで有効かチェック
			for (String provider : providers)
			{
				// The passive provider is skipped because it only relays fixes obtained by other
				// providers. The result is true if any other provider is enabled; for example, gps
				// off and network on gives true.
				if(provider.equals(LocationManager.PASSIVE_PROVIDER) == false)
				{
					isServiceEnable = isServiceEnable || _LocationManager.isProviderEnabled(provider);
				}
			}
			_serviceEnable = isServiceEnable;
		}
		return isServiceEnable;
	}
	
	public Location getLocation()
	{
		return _location;
	}

	public boolean startService() {
		
		Log.d("LocationService", "startService");

		boolean isAllow = false;
		
		// When no provider is enabled, native code is told STATUS_USER_CANCEL and the method
		// returns false.
		if(isServiceEnable() == false){
			_locationServiceInterface.runGLThreadFromLocationService(
					new Runnable() {
						public void run() {
							onStartServiceCallback(STATUS_USER_CANCEL);
						}
					}
			);

		}
		else{
			isAllow = true;

			// すでに起動していたら止めておく
			stopService();
			
			// 常に更新要求

			// 現在有効状態で存在しているプロバイダ
			List<String> providers = _LocationManager.getProviders(true);
			
			// 全てのプロバイダで有効かチェック
			for (String provider : providers)
			{
				if(provider.equals(LocationManager.PASSIVE_PROVIDER) == false)
				{
					// Requests updates at least 5000 ms and 10 m apart, for each provider.
					_LocationManager.requestLocationUpdates(provider, 5000, 10, this);
					// Set as soon as any provider registers; it drives both the reported status
					// and later calls to stopService.
					_isRequestLocationService = true;
				}
			}
			
			_locationServiceInterface.runGLThreadFromLocationService(
					new Runnable() {
						public void run() {
							// The flag is read when the Runnable runs on the GL thread, not when
							// it is posted, so a stopService in between turns STATUS_OK into
							// STATUS_USER_CANCEL.
							onStartServiceCallback(_isRequestLocationService ? STATUS_OK : STATUS_USER_CANCEL);
						}
					}
			);
			
		}	

		return isAllow;
	}
	
	public void stopService()
	{
		if(_isRequestLocationService == true)
		{
			Log.d("LocationService", "stopService");
			_LocationManager.removeUpdates(this);
			_isRequestLocationService = false;
		}
	}

	static public native void onUpdateLocationCallback(double latitude, double longitude);
	static public native void onStartServiceCallback(int result);

	@Override
	public void onLocationChanged(final Location location) {
		Log.d("LocationService", "onLocationChanged");
		// 位置情報を更新する
		_location = location;

		Log.d("LocationService", "latitude:" + _location.getLatitude() + ", longitude:" + _location.getLongitude());

		// location is final, so the Runnable reports this fix rather than _location, which a later
		// update may replace.
		_locationServiceInterface.runGLThreadFromLocationService(
				new Runnable() {
					public void run() {
						onUpdateLocationCallback(location.getLatitude(), location.getLongitude());
					}
				}
		);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {
		// TODO 
		// 有効が変わるたびにコールバックを呼ぶ可能性があるのでその対処が必要かも。
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	public static boolean staticIsServiceEnable()
	{
		boolean isServiceEnable = false;
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = CALLFUNC_SERVICEENABLE;
			// Checked now on the calling thread, so the answer is the current one
			_messageHandler.handleMessage(message);
			// Reads the cached value that the direct handleMessage call just wrote.
			isServiceEnable = _serviceEnable;
		}
		return isServiceEnable;
	}
	
	public static boolean staticStartService()
	{
		// true only means the request was queued; the actual outcome arrives later through
		// onStartServiceCallback.
		boolean isAllow = true;
		if(_messageHandler == null)
		{
			isAllow = false;
		}
		else
		{
			Message message = new Message();
			message.what = CALLFUNC_STARTSERVICE;
			_messageHandler.sendMessage(message);
		}
		return isAllow;
	}
	
	public static void staticStopService()
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = CALLFUNC_STOPSERVICE;
			_messageHandler.sendMessage(message);
		}
	}
}

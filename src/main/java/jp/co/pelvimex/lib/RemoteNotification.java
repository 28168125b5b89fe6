/*
 * Registers the device for push notifications with the NCMB mobile backend and exposes the results
 * to native code through static methods and fields. staticInitDev or staticInitProd initializes
 * the SDK with the chosen key pair. staticRequestDeviceToken then fetches the registration id in a
 * background callback, saves the installation with the current user id, and records the device
 * token and installation objectId for staticGetDeviceToken and staticGetMbaasObjectId. The user id
 * is read when the callback saves the installation, so staticSetUserId takes effect only if it is
 * called before then.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nifty.cloud.mb.NCMB;
import com.nifty.cloud.mb.NCMBAnalytics;
import com.nifty.cloud.mb.NCMBException;
import com.nifty.cloud.mb.NCMBInstallation;
import com.nifty.cloud.mb.NCMBPush;
import com.nifty.cloud.mb.NCMBQuery;
import com.nifty.cloud.mb.RegistrationCallback;

public class RemoteNotification {

	// App keys
	private final static String APP_ID 				= "???";
	/**
	 * Key pairs passed to NCMB.initialize by staticInitDev and staticInitProd.
	 */
	private final static String MBAAS_APP_KEY_DEV			= "";
	private final static String MBAAS_CLIENT_KEY_DEV		= "";
	private final static String MBAAS_APP_KEY_PROD			= "";
	private final static String MBAAS_CLIENT_KEY_PROD		= "";

	private static Context _context = null;
	private static RemoteNotification _instance = null;
	/**
	 * Empty until the registration callback succeeds.
	 */
	private static String _registerId = "";
	/**
	 * Written into the installation's user_id field at save time; it is 0 until staticSetUserId is
	 * called.
	 */
	private static int _userId = 0;
	private static String _mbaasObjectId = "";
	
	// アプリが起動してない時に通知をタップして起動する際に使用
	private static Class _mainActivityClass = null;

	/**
	 * 初期化
	 * @param context
	 */
	public RemoteNotification(Context context) {
		_context = context;
		if(_instance == null){
			_instance = this;
		}
	}

	/**
	 * 通知タップ時に起動するActivityクラスを設定
	 * @param mainActivityClass
	 */
	public void initialize(Class mainActivityClass) {
		
		_mainActivityClass = mainActivityClass;
	}
	
	/**
	 * 破棄
	 */
	public void release() {

		_instance = null;
	}

	/**
	 * インテント拾う
	 * @param intent
	 */
	public void trackAppOpened(Intent intent) {
		Log.d("RemoteNotification", "trackAppOpened");
		NCMBAnalytics.trackAppOpened(intent);
	}

	/**
	 * プッシュ通知受信のリクエスト
	 */
	public static void staticRequestDeviceToken() {

		Log.d("RemoteNotification", "staticRequestDeviceToken");
		
		// Requires a constructed instance; otherwise nothing is registered and no default push
		// callback is set.
		if(_instance == null){
			Log.d("RemoteNotification", "instance is null.");
			return;
		}

		// 端末情報を登録
		final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
		// The callback runs later, so the getters return their earlier values until it finishes.
		installation.getRegistrationIdInBackground(APP_ID, new RegistrationCallback() {
			@Override
			public void done(NCMBException e) {
				if (e == null) {
					_registerId = (String)installation.get("deviceToken");
					try {
				        // 新規登録
					    installation.put("user_id", _userId);
						// save is synchronous and throws NCMBException on a backend error, which
						// the catch below inspects by code.
						installation.save();
						
						_mbaasObjectId = installation.getObjectId();

						Log.d("RemoteNotification", "Device registered, success 1 : " + _mbaasObjectId);
					}catch(NCMBException le){
						// 既に登録済
				        if ("E409001".equals(le.getCode())) {
					        // Looks up the stored installation with the same device token so that
					        // its objectId can be reused.
					        NCMBQuery<NCMBInstallation> query = NCMBInstallation.getQuery();
				            query.whereEqualTo("deviceToken", installation.get("deviceToken"));
					        try {
				                NCMBInstallation prevInstallation = query.getFirst();
								// 新しく登録しようとしたデータのobjectIdを上書き
								String objectId = prevInstallation.getObjectId();
								// Reusing the stored objectId makes the next save update that
								// record instead of inserting a new one.
								installation.setObjectId(objectId);
								// 上書き
							    installation.put("user_id", _userId);
								installation.save();
								
								_mbaasObjectId = objectId;
	
								Log.d("RemoteNotification", "Device registered, success 2 : " + _mbaasObjectId);
					        }catch(NCMBException le2){
					        	le2.printStackTrace();
					        }
				        } else {
							le.printStackTrace();
						}
					}
				} else {
					e.printStackTrace();
				}
			}
		});

		// Runs right after registration starts rather than inside the callback, so it does not
		// wait for the result; _mainActivityClass comes from initialize.
		NCMBPush.setDefaultPushCallback(_context, _mainActivityClass);
	}

	/**
	 * デバイストークン取得
	 * @return
	 */
	public static String staticGetDeviceToken() {
		Log.d("RemoteNotification", "staticGetDeviceToken");
		return _registerId;
	}

	/**
	 * ユーザーID設定
	 * @param userId
	 */
	public static void staticSetUserId(int userId) {
		Log.d("RemoteNotification", "staticSetUserId");
		_userId = userId;
	}

	/**
	 * mbaasのobjectId取得
	 * @return
	 */
	public static String staticGetMbaasObjectId() {
		Log.d("RemoteNotification", "staticGetMbaasObjectId");
		return _mbaasObjectId;
	}
	
	/**
	 * 開発用初期化
	 * 
	 */
	public static void staticInitDev(){
		Log.d("RemoteNotification", "staticInitDev");
		NCMB.initialize(_context,MBAAS_APP_KEY_DEV,MBAAS_CLIENT_KEY_DEV);
	}
	
	/**
	 * 本番用初期化
	 * 
	 */
	public static void staticInitProd(){
		Log.d("RemoteNotification", "staticInitProd");
		NCMB.initialize(_context,MBAAS_APP_KEY_PROD,MBAAS_CLIENT_KEY_PROD);
	}
	
	/**
	 * NIFTYCLOUDのプッシュ情報を削除
	 */
	public static void staticDeleteDeviceToken(){
		Log.d("RemoteNotification", "staticDeleteDeviceToken");
		final NCMBInstallation installation = NCMBInstallation.getCurrentInstallation();
		try{
			// Deletes synchronously on the calling thread; errors are only logged, and _registerId
			// and _mbaasObjectId keep their values either way.
			installation.delete();
		}catch(NCMBException e){
			Log.d("RemoteNotification", "staticDeleteDeviceToken exception");
			e.printStackTrace();
		}
	}
}

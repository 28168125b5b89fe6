/*
 * Connects native game code to Google Play Games sign-in, achievements and leaderboards through a
 * GameHelper held in static fields. The constructor builds and sets up the GameHelper and creates
 * a Handler on its own thread. Most static entry points only enqueue a Message with a what code
 * and an optional obj payload, and the Handler dispatches it to the matching instance method on
 * that thread. staticIsLogin, staticGetCurrentAccountName and staticGetPlayerName instead read the
 * GameHelper directly on the caller's thread. Every static entry point checks _messageHandler for
 * null, and release sets it null, so calls after release do nothing or return defaults. The owning
 * Activity must forward onStart, onStop and onActivityResult.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

public class FWPlayServices {
	/**
	 * Static so the static entry points can reach it; a second constructor replaces the helper
	 * built by the first.
	 */
	protected static GameHelper _gameHelper = null;
	protected static Activity _activity = null;
	protected static Handler _messageHandler    = null;
	
	/**
	 * Message what codes; each value selects one case in handleMessage.
	 */
	public static final int LOGIN 					= 0;
	public static final int LOGOUT 					= 1;
	public static final int RECONNECT 				= 2;
	public static final int SHOWACIEVEMENTS 		= 3;
	public static final int UNLOCKACHIEVEMENT 		= 4;
	public static final int REVEALACHIEVEMENT 		= 5;
	public static final int SETSTEPSACHIEVEMENT 	= 6;
	public static final int SUBMITSCORE 			= 7;
	public static final int SHOWLEADERBOARD 		= 8;
	
	public FWPlayServices(Activity activity, GameHelper.GameHelperListener listener) {
		_activity = activity;
		
		// プレイサービス用の作成
		_gameHelper = new GameHelper(_activity, GameHelper.CLIENT_GAMES);
		_gameHelper.setup(listener);
		
		createMessageHandler();
	}
	
	public void release() {
		_gameHelper.release();
		_gameHelper = null;
		_activity = null;
		// Queued Messages are dropped before the handler is cleared, so posted requests do not run
		// after _gameHelper has been set to null.
		_messageHandler.removeCallbacksAndMessages(null);
		_messageHandler = null;
	}

	// スレッド内で実行させたい処理用メッセージハンドラー
	protected void createMessageHandler() {
		_messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case LOGIN:
					{
						login();
					}
					break;

					case LOGOUT:
					{
						logout();
					}
					break;

					case RECONNECT:
					{
						reconnect();
					}
					break;

					case SHOWACIEVEMENTS:
					{
						showAchievements();
					}
					break;

					case UNLOCKACHIEVEMENT:
					{
						String achievementId = (String)msg.obj;
						unlockAchievement(achievementId);
					}
					break;

					case REVEALACHIEVEMENT:
					{
						String achievementId = (String)msg.obj;
						revealAchievement(achievementId);
					}
					break;

					case SETSTEPSACHIEVEMENT:
					{
						// SETSTEPSACHIEVEMENT and SUBMITSCORE both carry a two-element Object
						// array, as built by the static senders: the id at index 0 and a boxed
						// Integer at index 1.
						Object list[] = (Object[])msg.obj;
						String achievementId = (String)list[0];
						int steps = (Integer)list[1];
						
						setStepsAchievement(achievementId, steps);
					}
					break;

					case SUBMITSCORE:
					{
						Object list[] = (Object[])msg.obj;
						String leaderBoardId = (String)list[0];
						// The unboxed int is widened to long when it is passed to submitScore.
						int score = (Integer)list[1];
						
						submitScore(leaderBoardId, score);
						
					}
					break;

					case SHOWLEADERBOARD:
					{
						String leaderBoardId = (String)msg.obj;
						showLeaderboard(leaderBoardId);
					}
					break;
				}
			}
		};
	}
	
	// タスク開始時の処理
	public void onStart(Activity activity) {
		// Forwards the Activity's lifecycle to GameHelper, which manages the client connection.
		_gameHelper.onStart(activity);
	}
	
	// タスク終了時の処理
	public void onStop() {
		_gameHelper.onStop();
	}
	
	public void onActivityResult(int request, int response, Intent data) {
		// Must be called from the Activity's onActivityResult so that GameHelper sees the results
		// of activities it started.
		_gameHelper.onActivityResult(request, response, data);
	}

	// ログイン
	public void login() {
		// Starts the user sign-in flow only when not already signed in, so a repeated LOGIN
		// message does not restart it.
		if(isLogin() == false) 
		{
			_gameHelper.beginUserInitiatedSignIn();
		}
	}
	
	// ログアウト
	public void logout() {
        // A SecurityException from signOut is swallowed, so logout ends quietly when the client
        // cannot be used.
        try {
        	_gameHelper.signOut();
        }
        catch (SecurityException e) {
		}
	}
	
	// ログイン状況取得
	public boolean isLogin() {
		return _gameHelper.isSignedIn();
	}
	
	// 再接続
	public void reconnect() {
		_gameHelper.reconnectClient();
	}
	
	// 実績表示
	public void showAchievements() {
		try {
			Intent intent = Games.Achievements.getAchievementsIntent(_gameHelper.getApiClient());
			// 987 only tags the result that comes back through onActivityResult.
			_activity.startActivityForResult(intent, 987);// requestCode
		} 
		catch (SecurityException e) {
			// On SecurityException the client is reconnected and sign-in is started again; the
			// original request is not retried. The other Play Games calls below follow the same
			// pattern.
			reconnect();
			login();
		}
	}
	
	// 実績アンロック
	public void unlockAchievement(String achievementId) {
		try {
			Games.Achievements.unlock(_gameHelper.getApiClient(), achievementId);
		} 
		catch (SecurityException e) {
			reconnect();
			login();
		}
	}

	// 実績明らかに(隠し解除)
	public void revealAchievement(String achievementId) {
		try {
			Games.Achievements.reveal(_gameHelper.getApiClient(), achievementId);
		} 
		catch (SecurityException e) {
			reconnect();
			login();
		}
	}

	// 実績を段階的に解除
	public void setStepsAchievement(String achievementId, int steps) {
		try {
			Games.Achievements.setSteps(_gameHelper.getApiClient(), achievementId, steps);
		} 
		catch (SecurityException e) {
			reconnect();
			login();
		}
	}
	
	// スコア登録(ランキングに登録)
	public void submitScore(String leaderBoardId, long score) {
		try {
			// score is a long here, but the value always arrives from an int, through
			// staticSubmitScore and the Handler.
			Games.Leaderboards.submitScore(_gameHelper.getApiClient(), leaderBoardId, score);
		} 
		catch (SecurityException e) {
			reconnect();
			login();
		}
	}
	
	// ランキング画面表示
	public void showLeaderboard(String leaderBoardId) {
        try {
        	Intent intent = Games.Leaderboards.getLeaderboardIntent(_gameHelper.getApiClient(), leaderBoardId);
        	// 654 tags this screen's result in onActivityResult.
        	_activity.startActivityForResult(intent, 654);// requestCode
		} 
		catch (SecurityException e) {
			reconnect();
			login();
		}
	}
	
	// ログイン
	public static void staticLogin()
	{
		// A null handler means the object was never constructed or has been released, and the
		// request is dropped.
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = LOGIN;
			_messageHandler.sendMessage(message);
		}
	}
	
	// ログアウト
	public static void staticLogout()
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = LOGOUT;
			_messageHandler.sendMessage(message);
		}
	}
	
	// ログイン状況取得
	public static boolean staticIsLogin()
	{
		// Reads the sign-in state directly rather than through the Handler, so the answer is
		// immediate; it is false after release.
		boolean isLogin = false;
		if(_messageHandler == null)
		{
		}
		else
		{
			isLogin = _gameHelper.isSignedIn();
		}
		return isLogin;
	}
	
	// 再接続
	public static void staticReconnect()
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = RECONNECT;
			_messageHandler.sendMessage(message);
		}
	}
	
	// アカウント名取得
	public static String staticGetCurrentAccountName()
	{
		String accountName = "";
		if(_messageHandler == null)
		{
		}
		else
		{
	        try {
	            // Any exception becomes the string "error", while "" means the handler is gone.
	            accountName = Games.getCurrentAccountName(_gameHelper.getApiClient());
	        } 
	        catch (Exception e) {
	        	e.printStackTrace();
	        	accountName = "error";
	        }
		}
		return accountName;
	}

	// プレイヤー名取得
	public static String staticGetPlayerName()
	{
		String name = "";
		if(_messageHandler == null)
		{
		}
		else
		{
	        try {
	            // Any failure, including a NullPointerException from a null current player, is
	            // caught and yields "error".
	            name = Games.Players.getCurrentPlayer(_gameHelper.getApiClient()).getDisplayName();
	        }
	        catch (Exception e) {
	        	e.printStackTrace();
	        	name = "error";
	        }
		}
		return name;
	}

	// 実績表示
	public static void staticShowAchievements()
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = SHOWACIEVEMENTS;
			_messageHandler.sendMessage(message);
		}
	}
	
	// 実績アンロック
	public static void staticUnlockAchievement(String achievementId)
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = UNLOCKACHIEVEMENT;
			message.obj = achievementId;
			_messageHandler.sendMessage(message);
		}
	}
	
	// 実績明らかに(隠し解除)
	public static void staticRevealAchievement(String achievementId)
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = REVEALACHIEVEMENT;
			message.obj = achievementId;
			_messageHandler.sendMessage(message);
		}
	}
	
	// 進捗率設定
	public static void staticSetStepsAchievement(String achievementId, int score)
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = SETSTEPSACHIEVEMENT;
			// score is autoboxed to Integer so the handler can cast it back and unbox it.
			Object list[] = { achievementId, score };
			message.obj = list;
			_messageHandler.sendMessage(message);
		}
	}
	
	// スコア送信
	public static void staticSubmitScore(String leaderBoardId, int score)
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = SUBMITSCORE;
			Object list[] = { leaderBoardId, score };
			message.obj = list;
			_messageHandler.sendMessage(message);
		}
	}
	
	// ランキング画面表示
	public static void staticShowLeaderboard(String leaderBoardId)
	{
		if(_messageHandler != null)
		{
			Message message = new Message();
			message.what = SHOWLEADERBOARD;
			message.obj = leaderBoardId;
			_messageHandler.sendMessage(message);
		}
	}
}

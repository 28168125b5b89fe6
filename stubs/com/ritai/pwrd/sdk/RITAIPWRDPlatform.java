/*
 * Stand-in for the publisher's platform SDK (sign-in and billing), which cannot be had here.
 * Sign-in signs in a local guest, or fails where a test's own call says so; showUser, the user
 * centre, signs the user out; billing answers unpaid unless a test's own call sets it to pay.
 * The token calls do no work.
 */
package com.ritai.pwrd.sdk;

import android.app.Activity;
import android.content.Intent;

import com.ritai.pwrd.sdk.util.RiTaiPwrdCallBack;
import com.ritai.pwrd.sdk.util.RiTaiPwrdUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RITAIPWRDPlatform {
	private static final RITAIPWRDPlatform instance = new RITAIPWRDPlatform();

	/** Each role reported through loginSuccess, as "id,name,serverId,serverName,lv,vipLv". */
	public final List<String> reportedRoles = new ArrayList<String>();
	private boolean signInFails = false;
	private boolean pays = false;
	private RiTaiPwrdCallBack.RiTaiPwrdInterfaceLoginOutCallBack loginOutCallBack;

	public static RITAIPWRDPlatform getInstance() {
		return instance;
	}

	/** For tests only: the next sign-ins fail. */
	public void setSignInFailsForTest(boolean fails) {
		signInFails = fails;
	}

	/** For tests only: the next purchases are paid. */
	public void setPaysForTest(boolean paid) {
		pays = paid;
	}

	public void accessToken(Activity activity) {}
	public void destroyToken(Activity activity) {}
	public void onStopToken(Activity activity) {}
	public void onPauseToken(Activity activity) {}
	public void resumeToken(Activity activity) {}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** No Facebook account is linked here. */
	public String getFacebookId() {
		return "";
	}

	public void loginOutCallBack(RiTaiPwrdCallBack.RiTaiPwrdInterfaceLoginOutCallBack callBack) {
		loginOutCallBack = callBack;
	}

	public void login(Activity activity, RiTaiPwrdCallBack.RiTaiPwrdLoginCallBack callBack) {
		if (signInFails) {
			callBack.fastLoginFail();
			return;
		}
		RiTaiPwrdUserInfo user = RiTaiPwrdUserInfo.getIntantce();
		user.playid = "guest-" + UUID.randomUUID();
		user.gameToken = UUID.randomUUID().toString();
		user.username = "Guest";
		user.type = "guest";
		callBack.fastLoginSuccess();
	}

	public void fastGame(Activity activity, RiTaiPwrdCallBack.RiTaiPwrdLoginCallBack callBack) {
		login(activity, callBack);
	}

	public void loginSuccess(Activity activity, String id, String name, String serverId, String serverName, int lv, int vipLv) {
		reportedRoles.add(id + "," + name + "," + serverId + "," + serverName + "," + lv + "," + vipLv);
	}

	public void showUser(Activity activity) {
		RiTaiPwrdUserInfo user = RiTaiPwrdUserInfo.getIntantce();
		user.playid = user.gameToken = user.username = user.type = "";
		if (loginOutCallBack != null) {
			loginOutCallBack.loginOut();
		}
	}

	public void payOrderForm(Activity activity, String orderId, String productId, String price, RiTaiPwrdCallBack.RiTaiPwrdPayCallBack callBack) {
		if (pays) {
			callBack.paySuccess();
		} else {
			callBack.parError();
		}
	}
}

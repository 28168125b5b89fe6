/*
 * Stand-in for the mobile backend's installation (the SDK is not served). The backend keeps the
 * installations in memory by object id; a new one whose device token is already stored is refused
 * with E409001. The current installation is the app's own: its object id is kept in the app's
 * data, so it is gone when that data is cleared, while the backend keeps what was saved.
 * Registration gives the installation the device's push token, which a device keeps.
 */
package com.nifty.cloud.mb;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NCMBInstallation {
	private static final Map<String, Map<String, Object>> sBackend = new HashMap<String, Map<String, Object>>();

	private String mObjectId = null;
	private boolean mCurrent = false;
	private final Map<String, Object> mFields = new HashMap<String, Object>();

	public static NCMBInstallation getCurrentInstallation() {
		NCMBInstallation installation = new NCMBInstallation();
		installation.mCurrent = true;
		installation.mObjectId = appData().getString("objectId", null);
		if (sBackend.containsKey(installation.mObjectId)) {
			installation.mFields.putAll(sBackend.get(installation.mObjectId));
		}
		return installation;
	}

	public static NCMBQuery<NCMBInstallation> getQuery() {
		return new NCMBQuery<NCMBInstallation>();
	}

	static NCMBInstallation findFirst(String key, Object value) {
		for (Map.Entry<String, Map<String, Object>> stored : sBackend.entrySet()) {
			if (value != null && value.equals(stored.getValue().get(key))) {
				NCMBInstallation installation = new NCMBInstallation();
				installation.mObjectId = stored.getKey();
				installation.mFields.putAll(stored.getValue());
				return installation;
			}
		}
		return null;
	}

	private static SharedPreferences appData() {
		return NCMB.sContext.getSharedPreferences("NCMB", Context.MODE_PRIVATE);
	}

	public void getRegistrationIdInBackground(String senderId, RegistrationCallback callback) {
		String deviceId = Settings.Secure.getString(NCMB.sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		put("deviceToken", senderId + ":" + deviceId);
		callback.done(null);
	}

	public void put(String key, Object value) {
		mFields.put(key, value);
	}

	public Object get(String key) {
		return mFields.get(key);
	}

	public String getObjectId() {
		return mObjectId;
	}

	public void setObjectId(String objectId) {
		mObjectId = objectId;
	}

	public void save() throws NCMBException {
		if (mObjectId == null) {
			if (findFirst("deviceToken", get("deviceToken")) != null) {
				throw new NCMBException("E409001", "deviceToken is duplicated");
			}
			mObjectId = UUID.randomUUID().toString();
		}
		sBackend.put(mObjectId, new HashMap<String, Object>(mFields));
		if (mCurrent) {
			appData().edit().putString("objectId", mObjectId).commit();
		}
	}

	public void delete() throws NCMBException {
		if (sBackend.remove(mObjectId) == null) {
			throw new NCMBException("E404001", "No data available");
		}
		if (mCurrent) {
			appData().edit().remove("objectId").commit();
		}
	}
}

/*
 * Stand-in for the mobile backend's error (the SDK is not served), with the backend's error code,
 * such as E404001 (not found) or E409001 (duplicated).
 */
package com.nifty.cloud.mb;

public class NCMBException extends Exception {
	private final String mCode;

	public NCMBException(String code, String message) {
		super(code + ": " + message);
		mCode = code;
	}

	public String getCode() {
		return mCode;
	}
}

/*
 * Stand-in for the callbacks of the publisher's platform SDK, which cannot be had here.
 */
package com.ritai.pwrd.sdk.util;

public class RiTaiPwrdCallBack {
	public interface RiTaiPwrdInterfaceLoginOutCallBack {
		void loginOut();
	}

	public interface RiTaiPwrdLoginCallBack {
		void fastLoginSuccess();
		void fastLoginFail();
	}

	public interface RiTaiPwrdPayCallBack {
		void paySuccess();
		void payCancel();
		void parError();
	}
}

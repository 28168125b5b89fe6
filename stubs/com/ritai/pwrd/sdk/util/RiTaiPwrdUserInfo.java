/*
 * Stand-in for the signed-in user of the publisher's platform SDK, which cannot be had here.
 */
package com.ritai.pwrd.sdk.util;

public class RiTaiPwrdUserInfo {
	private static final RiTaiPwrdUserInfo instance = new RiTaiPwrdUserInfo();

	public String playid = "";
	public String gameToken = "";
	public String username = "";
	public String type = "";

	public static RiTaiPwrdUserInfo getIntantce() {
		return instance;
	}

	public boolean isLogin() {
		return !"".equals(gameToken);
	}
}

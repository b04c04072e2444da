/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/** An OAuth 2 access token: token text, user id and expiry time (ms, 0 = unknown). */
public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads "access_token", "uid" and "expires_in" (seconds) of an OAuth 2 reply. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.setToken(values.getString("access_token", ""));
			t.setUid(values.getString("uid", ""));
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
				t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			}
		}
		return t;
	}

	/** A token is there and not expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}

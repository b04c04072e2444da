/*
 * Keeps process-wide session values (user id, names, phone, key, role, login flag and others) in
 * static fields with static accessors, so any screen can read or change them without a Context;
 * only addressId is per-instance and needs the Application object. The values live only in memory
 * and start null or false on each process start. onCreate prepares the xUtils HTTP layer, installs
 * the crash handler and registers a connectivity receiver that stays registered for the life of
 * the process.
 */
package com.tech.bridgebetweencolleges;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tech.bridgebetweencolleges.broadcast.NetworkChangeReceiver;
import com.tech.bridgebetweencolleges.util.CrashHandlerUtils;

import org.xutils.x;

public class BridgeApplication extends Application {

	private String addressId;
	/**
	 * Starts null; the only setter appends to it rather than replacing it.
	 */
	private static String positionId;
	private static String forpwdid;
	private static String phone = null;
	private static String key;
	private static String nickname;
	private static String role;
	private static String isHw;

	public static String getUserid() {
		return userid;
	}

	public static void setUserid(String userid) {
		BridgeApplication.userid = userid;
	}

	private static String userid = null;
	public static String getNickname() {
		return nickname;
	}

	public static void setNickname(String nickname) {
		BridgeApplication.nickname = nickname;
	}

	private static String username = null;

	/**
	 * app_id
	 */
	public String APPID = "YOUR_APP_ID";

	/**
	 * Shared singleton; SplashActivity calls init on it before its first displayImage.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Starts false, so the splash screen skips the greeting unless some code sets it first.
	 */
	private static boolean loginState = false;

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		BridgeApplication.username = username;
	}

	public static boolean isLoginState() {
		return loginState;
	}

	public static void setLoginState(boolean loginState) {
		BridgeApplication.loginState = loginState;
	}

	public static String getIsHw() {
		return isHw;
	}

	public static void setIsHw(String isHw) {
		BridgeApplication.isHw = isHw;
	}

	public static String getRole() {
		return role;
	}

	public static void setRole(String role) {
		BridgeApplication.role = role;
	}

	public static String getKey() {
		return key;
	}

	public static void setKey(String key) {
		BridgeApplication.key = key;
	}

	public static String getPhone() {
		return phone;
	}

	public static void setPhone(String phone) {
		BridgeApplication.phone = phone;
	}

	public static String getForpwdid() {
		return forpwdid;
	}

	public static void setForpwdid(String forpwdid) {
		BridgeApplication.forpwdid = forpwdid;
	}

	public static String getPositionId() {
		return positionId;
	}

	// 追加到逗号分隔的 id 列表
	public static void setPositionId(String id) {
		// A null start counts as empty, and every id gets a trailing comma: set("3") then set("7")
		// gives "3,7,".
		BridgeApplication.positionId = (BridgeApplication.positionId == null ? "" : BridgeApplication.positionId)
				+ id + ",";
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any x.http() call, such as the profile request in SplashActivity.
		x.Ext.init(this);
		// The crash handler gets the application context, not an activity.
		CrashHandlerUtils c = CrashHandlerUtils.getInstance();
		// 注册crashHandler
		c.init(getApplicationContext());
		// 网络变化提示
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}

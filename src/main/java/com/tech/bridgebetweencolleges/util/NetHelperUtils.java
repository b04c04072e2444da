/*
 * Maps the active network to a small int code. The cases are no connection, any non-mobile link, a
 * mobile APN whose name contains "wap", and otherwise the mobile subtype, split into 2G or faster.
 */
package com.tech.bridgebetweencolleges.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Kind of the active connection.
 */
public class NetHelperUtils {

	private static final int NETTYPE_NONE = 0;
	private static final int NETTYPE_WAP = 1;
	private static final int NETTYPE_2G = 2;
	private static final int NETTYPE_3G = 3;
	private static final int NETTYPE_WIFI = 4;

	/** 0 none, 1 wap, 2 2G, 3 3G or faster, 4 WiFi (or another fixed link). */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		// Every non-mobile type, such as WiFi or Ethernet, is reported as NETTYPE_WIFI.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return NETTYPE_WIFI;
		}
		String apn = info.getExtraInfo();
		if (apn != null && apn.toLowerCase().contains("wap")) {
			return NETTYPE_WAP;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return NETTYPE_2G;
		// Every subtype not listed above, including unknown ones and LTE, falls to NETTYPE_3G.
		default:
			return NETTYPE_3G;
		}
	}
}

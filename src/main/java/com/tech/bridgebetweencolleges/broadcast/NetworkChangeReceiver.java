/*
 * Shows a short Toast describing connectivity whenever it receives a broadcast. It queries
 * ConnectivityManager for the wifi and mobile NetworkInfo, and each state becomes null when the
 * platform returns no info for that type. At most one message is shown per broadcast.
 */
package com.tech.bridgebetweencolleges.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
		// 获取移动数据状态
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;
		// Mobile is checked first, so when both wifi and mobile are connected the mobile message
		// wins.
		if (null != mobileState && NetworkInfo.State.CONNECTED == mobileState) {
			Toast.makeText(context, "正在使用3G网络", Toast.LENGTH_SHORT).show();
	    }else if(null != wifiState && null != mobileState && NetworkInfo.State.CONNECTED != wifiState && NetworkInfo.State.CONNECTED != mobileState) {
	    	Toast.makeText(context, "连接网络失败，请检查你的网络设置", Toast.LENGTH_SHORT).show();
	    }else if (null != wifiState && NetworkInfo.State.CONNECTED == wifiState){
	    	Toast.makeText(context, "正在使用无线网络", Toast.LENGTH_SHORT).show();
	    }
	}

}

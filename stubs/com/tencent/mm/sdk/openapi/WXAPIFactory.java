/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), not the real library: only what this app calls. It answers as a device with the WeChat app: a request is kept (WXAPIFactory.sent) and taken. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The last request handed to WeChat, where a test can read it. */
	public static SendMessageToWX.Req sent;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new InstalledWXAPI();
	}

	/** WeChat is on this device: it takes the app's id and keeps each request. */
	private static class InstalledWXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			sent = req;
			return true;
		}
	}
}

/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), not the real library: only what this app calls. It answers as a device without the WeChat app, so nothing is sent. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new NoClientWXAPI();
	}

	/** No WeChat app on this device: nothing is registered or sent. */
	private static class NoClientWXAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			return false;
		}
	}
}

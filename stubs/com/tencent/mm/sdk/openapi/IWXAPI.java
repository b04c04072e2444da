/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), not the real library: only what this app calls. It answers as a device with the WeChat app: a request is kept (WXAPIFactory.sent) and taken. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands the request to WeChat; false when it was not sent. */
	boolean sendReq(SendMessageToWX.Req req);
}

/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device with the Weibo app: a sign-in gets a token made here, a share is kept (WeiboShareSDK.sent) and answered as done. */
package com.sina.weibo.sdk.api;

/** One media object to share. */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}

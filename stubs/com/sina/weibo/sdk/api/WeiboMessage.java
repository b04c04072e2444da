/* Stand-in for the old Sina Weibo SDK (com.sina.weibo.sdk), not the real library: only what this app calls. It answers as a device without the Weibo app, so nothing is shared or authorized. */
package com.sina.weibo.sdk.api;

/** One media object to share. */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}

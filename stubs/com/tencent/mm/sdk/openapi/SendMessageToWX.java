/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), not the real library: only what this app calls. It answers as a device with the WeChat app: a request is kept (WXAPIFactory.sent) and taken. */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/** A message to share to a chat or to the timeline. */
	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

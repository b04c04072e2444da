/* Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi), not the real library: only what this app calls. It answers as a device with the WeChat app: a request is kept (WXAPIFactory.sent) and taken. */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/** A shared web page with title, description and thumbnail. */
public class WXMediaMessage {

	public final WXWebpageObject mediaObject;
	public Bitmap thumb;

	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap bitmap) {
		this.thumb = bitmap;
	}
}

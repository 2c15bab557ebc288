// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a share service: the request that shares a message to a chat or to the timeline.
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}

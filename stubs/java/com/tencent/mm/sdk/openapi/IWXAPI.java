// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a share service: the handle that talks to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Returns whether the request went to WeChat. */
	boolean sendReq(SendMessageToWX.Req req);
}

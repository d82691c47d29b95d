/* Stand-in for the WeChat Open SDK IWXAPI: the app's handle on the WeChat app. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** false: the request could not be handed to WeChat */
	boolean sendReq(BaseReq req);

	/** false: the intent carries nothing from WeChat, the handler is not called */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

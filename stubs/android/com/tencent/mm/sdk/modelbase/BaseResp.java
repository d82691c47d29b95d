/* Stand-in for the WeChat Open SDK BaseResp: an answer from WeChat (errCode 0 = ok) handed to
 * IWXAPIEventHandler.onResp; here made by the stand-in as its answer to a payment. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}

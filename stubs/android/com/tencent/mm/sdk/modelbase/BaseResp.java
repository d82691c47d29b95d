/* Stand-in for the WeChat Open SDK BaseResp: an answer from WeChat (errCode 0 = ok) handed to
 * IWXAPIEventHandler.onResp; with no WeChat app none is ever made. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}

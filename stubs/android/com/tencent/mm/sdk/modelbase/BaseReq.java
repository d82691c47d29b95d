/* Stand-in for the WeChat Open SDK BaseReq: the common type of the requests IWXAPI.sendReq takes. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}

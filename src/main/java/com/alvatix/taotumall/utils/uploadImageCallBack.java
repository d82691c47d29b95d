/*
 * Implemented by callers that wait for a single image upload to finish.
 */
package com.alvatix.taotumall.utils;

public interface uploadImageCallBack {
	/**
	 * 上传结束 返回的可直接传到服务器的url
	 */
	public void getResult(String url);
}

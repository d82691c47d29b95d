/*
 * Single-URL counterpart of UploadImageArrayListener, with the same result contract.
 */
package com.alvatix.tools.uploadimage;

public interface UploadImageListener {
	/**
	 * 上传结束 返回的可直接传到服务器的url
	 */
	public void uploadImageListener(String url);
}

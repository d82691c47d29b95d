/*
 * Holds a picture record: an id and the image URL.
 */
package com.alvatix.taotumall.bin;

public class IdentityPicturesBin {
	String pictureId;//图片ID
	String url;//图片地址
	public String getPictureId() {
		return pictureId;
	}
	public String getUrl() {
		return url;
	}
}

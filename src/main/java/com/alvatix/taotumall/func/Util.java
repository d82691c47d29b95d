/*
 * Turns a bitmap into PNG bytes at quality 100 through an in-memory stream. When asked, it
 * recycles the bitmap once compression is done.
 */
package com.alvatix.taotumall.func;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** 微信分享用的工具 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

/*
 * Receives the frame from VideoThumbnail, or null when it could not be read.
 */
package com.alvatix.taotumall.utils.imageloader;

import android.graphics.Bitmap;

public interface VideoThumbnailCallback {

	public void loaderFinish(Bitmap bitmap);
}

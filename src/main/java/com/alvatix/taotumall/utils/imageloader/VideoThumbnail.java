/*
 * Grabs a video frame as a thumbnail off the main thread and hands it back through a Handler.
 * createVideoThumbnail stores the callback and starts a worker thread that runs getBitmap, writes
 * the result to the shared bitmap field and posts an empty message. The Handler then passes that
 * bitmap to the callback on its own thread. A failed read delivers null.
 */
package com.alvatix.taotumall.utils.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.util.HashMap;

public class VideoThumbnail {

	Bitmap bitmap = null;
	private VideoThumbnailCallback mVideoThumbnailCallback;
	
	@SuppressLint("NewApi")
	public void createVideoThumbnail(final String url,final int width,final int height,VideoThumbnailCallback videoThumbnailCallback) {
		
		mVideoThumbnailCallback=videoThumbnailCallback;
		
		new Thread(new Runnable() {
			public void run() {
				bitmap=getBitmap(url, width, height);
				handle.sendMessage(new Message());
			}
		}).start();
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates this object, which
	 * must have a Looper, usually the main thread.
	 */
	Handler handle=new Handler(){
		public void handleMessage(Message msg) {
			mVideoThumbnailCallback.loaderFinish(bitmap);
		}
	};
	
	@SuppressLint("NewApi")
	private Bitmap getBitmap(String url,int width,int height){
		Bitmap b = null;
		int kind = MediaStore.Video.Thumbnails.MINI_KIND;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				retriever.setDataSource(url, new HashMap<String,String>());
			} else {
				retriever.setDataSource(url);
			}
			b = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			// leave the bitmap null
		} catch (RuntimeException ex) {
			// leave the bitmap null
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
			}
		}
		if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && b != null) {
			b = ThumbnailUtils.extractThumbnail(b, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return b;
	}
}

/*
 * Sends one local file as multipart field "file" on a new thread and reads the response body as
 * UTF-8 text. It then hands a string to the callback on the UI thread: the body, or "" when the
 * body is missing or the request throws. The client is created per call, and its connection
 * manager is shut down in finally whether or not the post succeeded.
 */
package com.alvatix.taotumall.utils;

import android.app.Activity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** 上传一张本地图片（表单字段 file），在主线程把服务器的返回交给回调 */
public class UploadImage {

	public void uploadImage(final String path, final String url, final Activity activity,
			final uploadImageCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				String result = "";
				HttpClient client = new DefaultHttpClient();
				try {
					HttpPost post = new HttpPost(url);
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("file", new FileBody(new File(path)));
					post.setEntity(entity);
					HttpEntity resEntity = client.execute(post).getEntity();
					if (resEntity != null) {
						result = EntityUtils.toString(resEntity, "UTF-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Each call owns its client, so its connections are released here and not
					// reused.
					client.getConnectionManager().shutdown();
				}
				// 上传失败时交回空串，调用方解析失败后关闭加载框
				final String answer = result;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callBack.getResult(answer);
					}
				});
			}
		}).start();
	}
}

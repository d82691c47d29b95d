/*
 * Shows the member's profile (nickname, phone, member id and avatar), loaded by Info from HY_init
 * and again in every onResume. Tapping the avatar opens a full-screen popup offering the camera or
 * the gallery. Either result is passed to the system crop activity, and the cropped bitmap
 * returned is written over tmpImage. A MyThreadp thread then posts that file as multipart to
 * picture/upload with a blocking client and hands the reply to myHandlerp. jsonDecodep takes
 * pictureId and url from that reply, Picture links the picture to the member, and on success the
 * url is saved locally as "logo".
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationActivity extends HY_BaseEasyActivity {

	public MyInformationActivity(){
		activity = this;
		HY_R_layout_id = R.layout.activity_myinformation;
	}
	
	@Override
	public void HY_initWidgetAction() {}
	@Override
	public void HY_initLayoutParams() {}
	@Override
	protected void HY_init() {
		// type defaults to 1 when the extra is absent. Value 1 shows the password row and hides
		// the id row; any other value does the reverse.
		type = getIntent().getIntExtra("type", 1);
		if(type==1){
			lay_id.setVisibility(View.GONE);
			lay_info_password.setVisibility(View.VISIBLE);
		}else{
			lay_id.setVisibility(View.VISIBLE);
			lay_info_password.setVisibility(View.GONE);
		}
		
		Info();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Info();
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@ViewInject(R.id.lay_id)
	LinearLayout lay_id;
	@ViewInject(R.id.lay_info_password)
	LinearLayout lay_info_password;
	@ViewInject(R.id.img_myhead)
	RoundImageView img_myhead;
	
	@ViewInject(R.id.tv_info_name)
	TextView tv_info_name;
	@ViewInject(R.id.tv_info_phone)
	TextView tv_info_phone;
	@ViewInject(R.id.tv_info_ID)
	TextView tv_info_ID;
	@ViewInject(R.id.tv_info_id)
	TextView tv_info_id;
	
	private int type = 1;
	
	@OnClick({R.id.img_myhead,R.id.lay_info_password,R.id.lay_info_name})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.img_myhead:
			// The popup is built on the first tap and reused on later taps.
			if(pwHead==null){
				PWHead();
			}
			pwHead.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.lay_info_name:
			// Returning from the nickname screen triggers onResume, which calls Info and reloads
			// the name from the server.
			Intent aIntent = new Intent(getApplicationContext(), ModifyNameActivity.class);
			startActivity(aIntent);
			break;
		case R.id.lay_info_password:
			Intent bIntent = new Intent(getApplicationContext(), ModifyMiMaActivity.class);
			startActivity(bIntent);
			break;
		}
		
	}
	
	PopupWindow pwHead;
	public void PWHead(){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo, null);
		// The popup fills the whole window. The empty BitmapDrawable background is what older
		// PopupWindow versions need before an outside touch or the back key can dismiss it.
		pwHead = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pwHead.setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_photo_camera = (TextView)v.findViewById(R.id.tv_photo_camera);
		tv_photo_camera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera writes its full image to te.jpg on external storage, which is the
				// same file as tmpImage, and onActivityResult then sends it to crop.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
				startActivityForResult(intent, PHOTOHRAPH);
				
				pwHead.dismiss();
			}
		});
		
		TextView tv_photo_xc = (TextView)v.findViewById(R.id.tv_photo_xc);
		tv_photo_xc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//调用图库
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
				
				pwHead.dismiss();
			}
		});
		
		TextView tv_photo_exit = (TextView)v.findViewById(R.id.tv_photo_exit);
		tv_photo_exit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pwHead.dismiss();
				
			}
		});
	}
	
	/**
	 * Request codes that let onActivityResult tell the steps apart: PHOTOHRAPH comes back from the
	 * camera, PHOTOZOOM from the gallery and PHOTORESOULT from the crop.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * One path is shared by the camera output, the saved crop and the upload, so each step
	 * overwrites the file from the step before.
	 */
	private String tmpImage =   Environment.getExternalStorageDirectory() + "/te.jpg";
	
	public void startPhotoZoom(Uri uri) { 
	
		// These extras ask for a square (1:1) crop scaled to 200x200 pixels, returned inline as
		// the "data" extra of the result Intent rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1);
		
		
		intent.putExtra("outputX", 200); 
		intent.putExtra("outputY", 200); 
		intent.putExtra("return-data", true);
		
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	MyHandlerp myHandlerp = new MyHandlerp();
	
	/**
	 * The Handler is created while the activity is constructed, so it is bound to that thread's
	 * Looper and jsonDecodep can update views. A message with what 0 carries the upload reply as a
	 * String in obj.
	 */
	class MyHandlerp extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				String jsonString = (String)msg.obj;
				System.out.println("XXXXXXXXX" + jsonString);
				jsonDecodep(jsonString);
			}
		}
	}
    
	String pictureId = "";
	String logo = "";
	/**
	 * On code 200, pictureId and url are stored in fields that Picture and its success handler
	 * read later. The new avatar is shown at once, before Picture's request has answered. Any
	 * other code shows the server's "data" text, and any exception, including a missing key, is
	 * only printed.
	 */
	private void jsonDecodep(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			
			int code = jsonObject.getInt("code");
			switch(code){
			case 200:
				JSONObject json = jsonObject.getJSONObject("data");
				System.out.println(">>>>json>>>>" + json);
				pictureId = json.getString("pictureId");
				logo = json.getString("url");
				System.out.println("----logo---" + logo);
				
				Picture();
				
				Tools.ImageLoaderShow(activity, logo, img_myhead);
				
				break;
			default:
				showToast(jsonObject.getString("data"));
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100, replacing any file already at path. Returns path
	 * on success, "" when writing throws IOException, and path unchanged when bitmap is null.
	 */
	private String savePicToSdcard(Bitmap bitmap, String path) {
		if (bitmap != null) {
			File destFile = new File(path);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				path = "";
			}
		}
		return path;
	}
	
	/**
	 * Blocks on the network, so it is only called from MyThreadp. The file is sent as a multipart
	 * part named "file". The body is returned decoded as UTF-8, or "" when the response has no
	 * entity, and every exception goes to the caller.
	 */
	public String post(String pathToOurFile, String urlServer) throws Exception {
		 HttpClient httpclient = new DefaultHttpClient();
         httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 

         System.out.println(">>"+urlServer);
         HttpPost httppost = new HttpPost(urlServer);
                     
         System.out.println("tupianlujing>>"+pathToOurFile);
         
         File file = new File(pathToOurFile);
         MultipartEntity mpEntity = new MultipartEntity(); //文件传输
         ContentBody cbFile = new FileBody(file);
         mpEntity.addPart("file", cbFile);

         httppost.setEntity(mpEntity);
         HttpResponse response = httpclient.execute(httppost);
         HttpEntity resEntity = response.getEntity();
         
         String json = "";
         if (resEntity != null) {
                         json = EntityUtils.toString(resEntity,"utf-8");
         }
         
         if (resEntity != null) {
                         // consumeContent releases the response stream before the client's
                         // connection manager is shut down, and each call builds its own client.
                         resEntity.consumeContent();
         }
         
         httpclient.getConnectionManager().shutdown();
         return json;
         }
	
	class MyThreadp implements Runnable{
		@Override
		public void run() {
			try {
				// Waits one second before reading tmpImage and uploading it.
				Thread.sleep(1000);
				String file = tmpImage;
				String path = AppConfig.URL+"picture/upload";
				String jsonString = post(file, path);
				System.out.println(">>>>>json>>" + jsonString);
				
				// When post throws, no message is sent, so the avatar stays unchanged and no toast
				// appears.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// This check comes before the null test on data because a camera given EXTRA_OUTPUT
		// usually returns no data Intent. The photo is read from tmpImage instead.
		if(requestCode==PHOTOHRAPH){
			//设置文件保存路径这里放在跟目录下  
			File picture = new File(tmpImage);
			startPhotoZoom(Uri.fromFile(picture));
		}
		
		if (data == null){
			return;
		}
		// Gallery and crop results carry their output in data, which is why the null test above
		// stops here when it is absent.
		if (requestCode == PHOTOZOOM){
			startPhotoZoom(data.getData());
		}
		
		if (requestCode == PHOTORESOULT) { 
			Bundle extras = data.getExtras(); 
			if (extras != null) { 
				// This is the inline bitmap requested by "return-data" in startPhotoZoom; a crop
				// that returns none ends here without uploading.
				Bitmap photo = extras.getParcelable("data"); 
				if (photo == null) {
					return;
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream); 
				
				// Overwrites the camera's full-size image at tmpImage with the 200x200 crop, so
				// the upload thread sends the cropped version.
				savePicToSdcard(photo, tmpImage);
				
				// post blocks on the network, so the upload runs on its own thread and its reply
				// comes back through myHandlerp.
				MyThreadp mp = new MyThreadp();
				new Thread(mp).start();
			} 
			
			
		} 
		
		
	}
	
	/**图片Id*/
	public void Picture(){
		// Runs only after a successful upload, sending the pictureId from that reply so the server
		// links the uploaded picture to the member.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pictureId", pictureId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL+"scure/member/center/update/picture?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					
					int code = json.getInt("code");
					switch(code){
					case 200:
						showToast(json.getString("data"));
						// The url is saved as "logo" only once the server has accepted the change;
						// any other code shows the server's "data" text instead.
						MySharedPreference_2.save("logo", logo, getApplicationContext());
						break;
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					default:
						showToast(json.getString("data"));
						break;
						
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	
	public void Info(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL+"scure/member/center/info?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					
					int code = json.getInt("code");
					switch(code){
					case 200:
						JSONObject data = json.getJSONObject("data");
						String nickname = data.getString("nickname");
						// org.json returns the text "null" for a JSON null, so both "null" and ""
						// show an empty name.
						if(nickname.equals("")||nickname.equals("null")){
							tv_info_name.setText("");
						}else{
							tv_info_name.setText(nickname);
						}
						String phone = data.getString("phone");
						tv_info_phone.setText(phone);
						String memberId = data.getString("memberId");
						tv_info_id.setText(memberId);
						String pictureUrl = data.getString("pictureUrl");
						// Only a real URL is loaded; an empty or "null" value leaves the image
						// view showing whatever it had before.
						if(!pictureUrl.equals("")&&!pictureUrl.equals("null")&&pictureUrl!=null){
							Tools.ImageLoaderShow(activity, pictureUrl, img_myhead);
						}
						break;
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					default:
						break;
						
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
}

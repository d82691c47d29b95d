/*
 * Runs a real-name verification screen: the user enters a name, phone and ID number and supplies
 * three ID photos (handheld, front, back), each taken with the camera or picked from the gallery,
 * then cropped, uploaded and previewed. The int isClick records which of the three slots is being
 * filled, and every later step, from the crop result to the upload reply, reads it to pick the
 * target image view and storage key. An upload runs on a worker thread and hands its JSON reply
 * back through MyHandlerp to the main thread. Each reply gives a picture id, saved in
 * MySharedPreference_2 under ScId, ZmId or FmId, and a URL kept in the field of the same name;
 * Apply sends the stored ids, and Findone refills the form and all three slots from an earlier
 * application.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.IdentityPicturesBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AuthenticationActivity
 * @describe 实名认证
 */
public class AuthenticationActivity extends HY_BaseEasyActivity {
	 	@ViewInject(R.id.img_sfzzm) 
	 	ImageView img_sfzzm;
	 	@ViewInject(R.id.et_sfznum) 
	 	EditText et_sfznum;
	 	@ViewInject(R.id.img_scsfz) 
	 	ImageView img_scsfz;
	 	@ViewInject(R.id.img_sfzfm) 
	 	ImageView img_sfzfm;
	 	@ViewInject(R.id.et_phone) 
	 	EditText et_phone;
	 	@ViewInject(R.id.et_name) 
	 	EditText et_name;
	 	@ViewInject(R.id.lay_sfzzm) 
	 	LinearLayout lay_sfzzm;
	 	@ViewInject(R.id.lay_sfzfm) 
	 	LinearLayout lay_sfzfm;
	 	
		/**
		 * pwZM is the photo-source popup shared by all three slots and pwT is the success popup;
		 * each is built on first use and then reused.
		 */
		PopupWindow pwPhoto,pwT,pwZM;	
		/**
		 * Path of one temporary JPEG reused for every slot: the camera writes here, the cropped
		 * bitmap is saved over it, and the upload thread reads it and then deletes it.
		 */
		private String tmpImage;
		public static final int NONE = 0;
		/**
		 * Request codes for startActivityForResult, matched in onActivityResult: camera capture,
		 * gallery pick and crop result.
		 */
		public static final int PHOTOHRAPH = 4;// 拍照
		public static final int PHOTOZOOM = 2; // 缩放
		public static final int PHOTORESOULT = 3;// 结果
		public static final String IMAGE_UNSPECIFIED = "image/*";
		MyHandlerp myHandlerp = new MyHandlerp();
		/**
		 * Slot the current photo is for: 0 is handheld (ScId, img_scsfz), 1 is front (ZmId,
		 * img_sfzzm), 2 is back (FmId, img_sfzfm).
		 */
		int isClick=0;
		/**
		 * These hold the uploaded image URLs, not the picture ids; an empty string means the slot
		 * has no photo yet, which is what the submit checks test.
		 */
		String ZmId="",FmId="",ScId="";
		/**
		 * The submit button, kept as the anchor for the success popup, which is shown later from
		 * the async callback.
		 */
		View view;
		/**
		 * id stays empty for a new application and is filled by Findone, so Apply then sends the
		 * id of the existing application.
		 */
		String id="",name="",phone="",identityCard="";
		List<IdentityPicturesBin> identityPictures = new ArrayList<IdentityPicturesBin>();
		HYFormatImpl formatImpl = new HYFormatImpl();
		public AuthenticationActivity(){
					activity = this;
					HY_R_layout_id = R.layout.activity_authen;
		}
		
		@Override
		protected void HY_init() {
			 // When the screen is opened to redo an application, the previous one is loaded so the
			 // form and photos start filled.
			 if(getIntent().getStringExtra("type").equals("again")){
				 Findone();
			 }
		}

		@Override
		public void HY_initWidgetAction() {			
		}

		@Override
		public void HY_initLayoutParams() {
			// Camera output and cropped images both go to te.jpg in the app-specific external
			// files directory.
			tmpImage = getExternalFilesDir(null) + "/te.jpg";
		}
		
		@OnClick({R.id.lay_scsfz,R.id.lay_sfzzm,R.id.lay_sfzfm,R.id.tv_true})
		public void onZMClick(View v){
			// Each photo slot sets isClick before showing the popup, because the camera, gallery,
			// crop and upload callbacks all read it later to decide where the result goes.
			switch (v.getId()) {
			case R.id.lay_scsfz:
				isClick=0;
				if(pwZM==null){
					PWZM();
				}
				pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.lay_sfzzm:
				isClick=1;
				if(pwZM==null){
					PWZM();
				}
				pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			case R.id.lay_sfzfm:
				isClick=2;
				if(pwZM==null){
					PWZM();
				}
				pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
				break;
			// Checks run in a fixed order and only the first failure is shown; the photo checks
			// test the URL fields, so a slot counts as filled only after its upload reply or
			// Findone has set it.
			case R.id.tv_true:
				if(et_name.getText().toString().equals("")){
					showToast("请填写姓名");
					
				}else if(et_phone.getText().toString().equals("")){
					showToast("请填写联系电话");
				}else if(!formatImpl.isMobilePhone(et_phone.getText().toString())){
					showToast("请填写正确的联系电话");
				}else if(et_sfznum.getText().toString().equals("")){
					showToast("请填写身份证");
				}else if(ScId.equals("")){
					showToast("请上传手持身份证照");
				}else if(ZmId.equals("")){
					showToast("请上传身份证正面照");
				}else if(FmId.equals("")){
					showToast("请上传身份证反面照");
				}else{
					view = v;
					Apply();
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * Builds the popup once; its camera button starts a capture written to tmpImage, its
		 * gallery button starts an image picker, and each button closes the popup after acting.
		 */
		public void PWZM() {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_photo, null);
			pwZM = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pwZM.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_photo_camera = (TextView) v.findViewById(R.id.tv_photo_camera);
			tv_photo_camera.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(tmpImage)));
					startActivityForResult(intent, PHOTOHRAPH);
					pwZM.dismiss();
				}
			});
			TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
			tv_photo_xc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTOZOOM);
					pwZM.dismiss();
				}
			});
			TextView tv_photo_exit = (TextView) v.findViewById(R.id.tv_photo_exit);
			tv_photo_exit.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {			
					pwZM.dismiss();
				}
			});
		}
		
		
		/**
		 * Opens the system crop activity with a 1:1 aspect and a 200 by 200 output, asking for the
		 * bitmap back inside the result extras under data rather than as a file.
		 */
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTORESOULT);
		}

		/**
		 * Runs on the main thread through MyHandlerp. The code is compared as a string: on 200 the
		 * slot chosen by isClick is updated, with the pictureId stored in preferences for Apply
		 * and the url put into the field and image view; any other code shows the data text as a
		 * message. A reply that fails to parse is only logged and the loading indicator is closed.
		 */
		private void jsonDecodep(String jsonContent) {
			try {
				JSONObject jsonObject = new JSONObject(jsonContent);
				String code = jsonObject.getString("code");
				if (!"200".equals(code)) {
					dismissLoading();
					showToast(jsonObject.getString("data"));
				}else{
					try {
						JSONObject json = jsonObject.getJSONObject("data");
						String Id= json.getString("pictureId");
						String zm = json.getString("url");
						if(isClick==1){
							MySharedPreference_2.save("ZmId", Id, getApplicationContext());
							ZmId = zm;
							Tools.ImageLoaderShow(activity, zm, img_sfzzm);		
						}else if(isClick==2){
							MySharedPreference_2.save("FmId", Id, getApplicationContext());
							FmId = zm;
							Tools.ImageLoaderShow(activity, zm, img_sfzfm);						
						}else if(isClick==0){
							MySharedPreference_2.save("ScId", Id, getApplicationContext());
							ScId = zm;
							Tools.ImageLoaderShow(activity, zm, img_scsfz);						
						}
						dismissLoading();
						} catch (Exception e) {
							dismissLoading();
							e.printStackTrace();
						}
					dismissLoading();
				}
			} catch (Exception e) {
				dismissLoading();
				e.printStackTrace();
			}
		}
		
		/**
		 * Writes the bitmap as a full-quality JPEG to filePath, replacing any file there; it
		 * returns an empty string if writing fails and the path unchanged when bitmap is null.
		 */
		private String savePicToSdcard(Bitmap bitmap, String filePath) {
			if (bitmap != null) {
				File destFile = new File(filePath);
				try {
					OutputStream os = new FileOutputStream(destFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (IOException e) {
					return "";
				}
			}
			return filePath;
		}
		
		/**
		 * Blocking multipart upload of one file in a part named file over HTTP/1.1, so it has to
		 * run off the main thread, as MyThreadp does. The reply body is read as UTF-8, or left
		 * empty when the response has no entity, and the client's connections are shut down before
		 * returning.
		 */
		public String post(String pathToOurFile, String urlServer)
				throws Exception {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					org.apache.http.params.CoreProtocolPNames.PROTOCOL_VERSION,
					HttpVersion.HTTP_1_1);
			System.out.println(">>" + urlServer);
			HttpPost httppost = new HttpPost(urlServer);
			System.out.println("tupianlujing>>" + pathToOurFile);
			File file = new File(pathToOurFile);
			MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
			ContentBody cbFile = new FileBody(file);
			mpEntity.addPart("file", cbFile);
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String json = "";
			if (resEntity != null) {
				json = EntityUtils.toString(resEntity, HTTP.UTF_8);
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			httpclient.getConnectionManager().shutdown();
			return json;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// With EXTRA_OUTPUT set, the camera result carries its image in tmpImage rather than
			// in the intent, so this branch sits outside the null check on data and crops the file
			// directly.
			if (requestCode == PHOTOHRAPH) {// 调用相机拍照
				File picture = new File(tmpImage);
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data != null) {
				if (requestCode == PHOTOZOOM) {// 系统相册
					startPhotoZoom(data.getData());
				}
				// Final step of both paths: the cropped bitmap overwrites tmpImage, the target
				// slot's image view is made visible, and the upload starts on a new thread; the
				// loading indicator stays up until jsonDecodep or the error path in MyThreadp
				// closes it.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo == null) {
							return;
						}
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						
						savePicToSdcard(photo, tmpImage);
						if(isClick==1){
							img_sfzzm.setVisibility(View.VISIBLE);	
						}else if(isClick==2){
							img_sfzfm.setVisibility(View.VISIBLE);
						}else if(isClick==0){
							img_scsfz.setVisibility(View.VISIBLE);
						}
						Tools.getSmallBitmap(tmpImage, 400,400);	
						showLoading();
						MyThreadp mp=new MyThreadp();						
						new Thread(mp).start();	
					}
				}
			}
		}
		
		/**
		 * Submits the form as a GET. The three stored picture ids are joined by commas in the
		 * order handheld, front, back, and memberId and token are sent along with them, falling
		 * back to -1 when not stored.
		 */
		public void Apply(){
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("id",id);
			params.add("name", et_name.getText().toString());
			params.add("phone", et_phone.getText().toString());
			params.add("identityCard", et_sfznum.getText().toString());
			params.add("identityPictures",MySharedPreference_2.get("ScId","",getApplicationContext())+","+MySharedPreference_2.get("ZmId","",getApplicationContext())+","+MySharedPreference_2.get("FmId","",getApplicationContext()));
			params.add("memberId",  MySharedPreference_2.get("memberId","-1",getApplicationContext()));
			params.add("token", MySharedPreference_2.get("token","-1",getApplicationContext()));
			client.get(AppConfig.URL+"scure/realname/apply?",params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							try {
								
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								switch (code) {
								case 200:
									// After a successful submission the stored ids are reset to
									// -1, and the success popup is shown anchored on the submit
									// button.
									MySharedPreference_2.save("ScId","-1",getApplicationContext());
									MySharedPreference_2.save("ZmId","-1",getApplicationContext());
									MySharedPreference_2.save("FmId","-1",getApplicationContext());
									if(pwT==null){
										PWT();
									}
									pwT.showAtLocation(view, Gravity.CENTER, 0, 0);
									break;
								// Code 403 means the account is disabled: the user is told and
								// then logged out through ExitLog.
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}
		    });		
		}

		/**
		 * Confirming on the success popup closes this screen.
		 */
		public void PWT() {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_complent, null);
			pwT = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pwT.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
			tv_true.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {				
					finish();
					pwT.dismiss();
				}
			});
		}
		
		
		/**
		 * Loads the member's last application, using the same memberId and token parameters as
		 * Apply.
		 */
		public void Findone(){
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
			params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
			client.get(AppConfig.URL+"scure/realname/apply/findone?",params,
				new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							try {
								
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								switch (code) {
								case 200:
									JSONObject data = json.getJSONObject("data");
									id = data.getString("id");
									name = data.getString("name");
									et_name.setText(name);
									phone = data.getString("phone");
									et_phone.setText(phone);
									identityCard = data.getString("identityCard");
									et_sfznum.setText(identityCard);
									Gson gson = new Gson();
								    Type type = new TypeToken<List<IdentityPicturesBin>>(){}.getType();
								    // identityPictures arrives as a JSON string holding a list in
								    // the order handheld, front, back, the same order Apply joins
								    // the ids in; each entry's pictureId is stored for
								    // resubmission, and its url fills the field and the image
								    // view.
								    identityPictures = gson.fromJson(data.getString("identityPictures"), type);
								    img_sfzzm.setVisibility(View.VISIBLE);	
									img_sfzfm.setVisibility(View.VISIBLE);
									img_scsfz.setVisibility(View.VISIBLE);
								    MySharedPreference_2.save("ScId",identityPictures.get(0).getPictureId(), getApplicationContext());
								    ScId = identityPictures.get(0).getUrl();
									Tools.ImageLoaderShow(activity, ScId, img_scsfz);										
									MySharedPreference_2.save("ZmId",identityPictures.get(1).getPictureId(), getApplicationContext());
									ZmId = identityPictures.get(1).getUrl();
									Tools.ImageLoaderShow(activity, ZmId, img_sfzzm);	
									MySharedPreference_2.save("FmId",identityPictures.get(2).getPictureId(), getApplicationContext());
									FmId = identityPictures.get(2).getUrl();
									Tools.ImageLoaderShow(activity, FmId, img_sfzfm);	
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}
			});		
		}
		
		/**
		 * Created with the activity on the main thread, so its messages are handled there; message
		 * 0 carries the upload reply string.
		 */
		class MyHandlerp extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String jsonString = (String) msg.obj;
					System.out.println("XXXXXXXXX"+ msg);
					jsonDecodep(jsonString);
				}
			}
		}
		
		class MyThreadp implements Runnable {
			@Override
			public void run() {
				try {
					// Waits one second before uploading, then reads and deletes tmpImage; the
					// reply goes to the handler, and any failure posts a dismiss-and-toast back to
					// the main thread, since UI calls cannot run on this worker thread.
					Thread.sleep(1000);
					String file = tmpImage;
					String path = AppConfig.URL+"picture/upload";
					String jsonString = post(file, path);
					new File(file).delete();
					System.out.println("json>>" + jsonString);
					myHandlerp.sendMessage(myHandlerp.obtainMessage(0,jsonString));
				} catch (Exception e) {
					e.printStackTrace();
					myHandlerp.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							showToast("服务器繁忙，请稍后再试！");
						}
					});
				}
			}
		}

		@Override
		protected void HY_activity_refresh(Map<String, String> value) {
		}

		@Override
		protected void HY_activity_return(Map<String, String> value) {
		}
}

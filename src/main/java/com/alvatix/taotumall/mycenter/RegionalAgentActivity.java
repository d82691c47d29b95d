/*
 * Collects a regional agent application: a county picked in SelectAddressActivity, name, phone, ID
 * number, three ID photos (handheld, front, back) and up to five extra photos, which are then sent
 * with Apply. Each ID photo goes through the pwZM popup, then the camera or gallery, then a crop
 * whose bitmap is written to tmpImage. MyThreadp uploads it off the main thread and MyHandlerp
 * stores the returned picture id in shared preferences. The shared isClick field decides which of
 * the three slots receives the response. Extra photos go through pwPhoto into imageList. When
 * there are any, onTrue first uploads them with UploadLogo, and the handle countdown starts Apply
 * only after every upload has succeeded.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.alvatix.taotumall.utils.UploadImage;
import com.alvatix.taotumall.utils.uploadImageCallBack;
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
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请区域代理商
 */
public class RegionalAgentActivity extends HY_BaseEasyActivity {
	/**
	 * Shows the address text returned by the picker under request code 11.
	 */
	@ViewInject(R.id.tv_my_address)
	TextView tv_my_address;
	@ViewInject(R.id.et_name)
	EditText et_name;// 姓名
	@ViewInject(R.id.et_phone)
	EditText et_phone;// 电话
	@ViewInject(R.id.et_sfznum)
	EditText et_sfznum;// 身份证
	@ViewInject(R.id.tv_sfzfm)
	TextView tv_sfzfm;
	@ViewInject(R.id.tv_sfzzm)
	TextView tv_sfzzm;
	/**
	 * Both address and CountyId are filled only from the request 11 result; an empty CountyId
	 * stops onTrue at its first check.
	 */
	String address = "";
	String CountyId = "";
	@ViewInject(R.id.lay_add)
	LinearLayout lay_add;
	PopupWindow pwT;
	View view;
	@ViewInject(R.id.lay_img)
	LinearLayout lay_img;
	/**
	 * A single fixed path is used for the camera output and for the cropped result of every ID
	 * photo, so each new capture overwrites it; MyThreadp deletes it after uploading.
	 */
	private String tmpImage;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the activity, so
	 * jsonDecodep runs on the UI thread.
	 */
	MyHandlerp myHandlerp = new MyHandlerp();
	PopupWindow pwPhoto, pwZM;
	@ViewInject(R.id.lay_sfzzm)
	LinearLayout lay_sfzzm;
	@ViewInject(R.id.lay_sfzfm)
	LinearLayout lay_sfzfm;
	@ViewInject(R.id.img_sfzzm)
	ImageView img_sfzzm;
	@ViewInject(R.id.img_sfzfm)
	ImageView img_sfzfm;
	@ViewInject(R.id.img_scsfz)
	ImageView img_scsfz;
	/**
	 * Slot selector: 0 is the handheld photo, 1 the front and 2 the back. It is set when a tile is
	 * tapped and read again when the crop returns and when the upload response is parsed, so
	 * tapping another tile before an upload finishes changes which slot the response fills.
	 */
	int isClick = 0;
	/**
	 * ZmId, FmId and ScId hold the returned image URL, not the picture id; onTrue only tests them
	 * for emptiness, while Apply reads the ids from preferences.
	 */
	String ZmId = "";
	String FmId = "";
	String ScId = "";
	HYFormatImpl formatImpl = new HYFormatImpl();
	/**
	 * These request codes must differ from camera (1), the address picker (11) and multi-pick
	 * (200), because onActivityResult dispatches on requestCode alone.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Opens the address picker with request code 11; its result fills address and CountyId.
	 */
	@OnClick(2131624261)
	public void onAdd(View v) {
		Intent aIntent = new Intent(getApplicationContext(),
				SelectAddressActivity.class);
		startActivityForResult(aIntent, 11);
	}

	@Override
	public void HY_initLayoutParams() {
		// The path sits under the app's external files directory, so later camera and crop steps
		// can write to it by file Uri.
		tmpImage = getExternalFilesDir(null) + "/te.jpg";
	}

	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	protected void HY_init() {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	/**
	 * The checks run in order and the first one that fails shows its toast and stops. The ID
	 * number is checked only for being shorter than 18 characters, so longer input passes.
	 */
	@OnClick(R.id.tv_true)
	public void onTrue(View v) {
		System.out.println("---ZmId15---"
				+ MySharedPreference_2.get("ZmId", "-1",
						getApplicationContext()));
		System.out.println("---ZmId16---"
				+ MySharedPreference_2.get("FmId", "-1",
						getApplicationContext()));
		if (CountyId.equals("")) {
			showToast("请上传将代理区域");
		} else if (et_name.getText().toString().equals("")) {
			showToast("请填写姓名");
		} else if (et_phone.getText().toString().equals("")) {
			showToast("请填写联系电话");
		} else if (!formatImpl.isMobilePhone(et_phone.getText().toString())) {
			showToast("请填写正确的联系电话");
		} else if (et_sfznum.getText().toString().equals("")) {
			showToast("请填写身份证");
		} else if (et_sfznum.getText().toString().length() < 18) {
			showToast("请填写正确的身份证号");
		} else if (ScId.equals("")) {
			showToast("请上传手持身份证照");
		} else if (ZmId.equals("")) {
			showToast("请上传身份证正面照");
		} else if (FmId.equals("")) {
			showToast("请上传身份证反面照");
		} else {
			// Kept so that a successful Apply can anchor the pwT popup to this view.
			view = v;
			// With extra photos, Apply is reached later through the handle countdown; without them
			// it runs at once.
			if (imageList != null && imageList.size() > 0) {
				UploadLogo();
			} else {
				Apply();
			}
		}
	}

	public RegionalAgentActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_regionalagent;
	}

	/**
	 * Builds the full-screen (-1 is MATCH_PARENT) success popup. Its confirm button finishes the
	 * activity.
	 */
	public void PWT() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwT = new PopupWindow(v, -1, -1);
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
	 * Each tile records its slot in isClick before showing the shared popup, which is built on
	 * first use and then reused.
	 */
	@OnClick({ R.id.lay_scsfz, R.id.lay_sfzzm, R.id.lay_sfzfm })
	public void onZMClick(View v) {
		switch (v.getId()) {
		case R.id.lay_scsfz:
			isClick = 0;
			if (pwZM == null) {
				PWZM();
			}
			pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.lay_sfzzm:
			isClick = 1;
			if (pwZM == null) {
				PWZM();
			}
			pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.lay_sfzfm:
			isClick = 2;
			if (pwZM == null) {
				PWZM();
			}
			pwZM.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		}
	}

	/**
	 * The camera option writes to tmpImage under PHOTOHRAPH, and the gallery option returns a
	 * content Uri under PHOTOZOOM; onActivityResult sends both to startPhotoZoom.
	 */
	public void PWZM() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo,
				null);
		pwZM = new PopupWindow(v, -1, -1);
		pwZM.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_photo_camera = (TextView) v
				.findViewById(R.id.tv_photo_camera);
		tv_photo_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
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
						IMAGE_UNSPECIFIED);// 调用Android系统自带的一个图库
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

	// 裁剪
	public void startPhotoZoom(Uri uri) {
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

	/**
	 * The code field is compared as the string "200". On success the pictureId goes to preferences
	 * under the key for the current isClick slot, and the url goes to the field and the matching
	 * ImageView. Any exception only hides the loading dialog.
	 */
	private void jsonDecodep(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			String code = jsonObject.getString("code");
			if (!"200".equals(code)) {
				dismissLoading();
				showToast(jsonObject.getString("data"));
			} else {
				JSONObject json = jsonObject.getJSONObject("data");
				String Id = json.getString("pictureId");
				String zm = json.getString("url");
				if (isClick == 1) {
					MySharedPreference_2.save("ZmId", Id,
							getApplicationContext());
					ZmId = zm;
					Tools.ImageLoaderShow(activity, zm, img_sfzzm);
				} else if (isClick == 2) {
					MySharedPreference_2.save("FmId", Id,
							getApplicationContext());
					FmId = zm;
					Tools.ImageLoaderShow(activity, zm, img_sfzfm);
				} else if (isClick == 0) {
					MySharedPreference_2.save("ScId", Id,
							getApplicationContext());
					ScId = zm;
					Tools.ImageLoaderShow(activity, zm, img_scsfz);
				}
				dismissLoading();
			}
		} catch (Exception e) {
			dismissLoading();
			e.printStackTrace();
		}
	}

	/**
	 * 保存拍照的图片到存储卡
	 * 
	 * @param bitmap
	 * @param filePath
	 * @return
	 */
	private String savePicToSdcard(Bitmap bitmap, String filePath) {
		if (bitmap != null) {
			File destFile = new File(filePath);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				filePath = "";
			}
		}
		return filePath;
	}

	// 多媒体上传
	public String post(String pathToOurFile, String urlServer) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		System.out.println(">>" + urlServer);
		HttpPost httppost = new HttpPost(urlServer);
		System.out.println("tupianlujing>>" + pathToOurFile);
		File file = new File(pathToOurFile);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("file", cbFile);
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();

		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		// Each call creates its own client and shuts its connection manager down here.
		httpclient.getConnectionManager().shutdown();
		return json;
	}

	/**
	 * Opens the extra-photo popup; it is built once and reused.
	 */
	@OnClick(R.id.lay_add)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_add:
			System.out.println("---ZmId17---"
					+ MySharedPreference_2.get("ZmId", "-1",
							getApplicationContext()));
			System.out.println("---ZmId18---"
					+ MySharedPreference_2.get("FmId", "-1",
							getApplicationContext()));
			if (pwPhoto == null) {
				PWphoto();
			}
			pwPhoto.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		}
	}

	/**
	 * The camera option goes through takePhoto (request 1). The gallery option launches a
	 * multi-pick action with the number of free slots out of five, passed as a string "limit"
	 * (request 200).
	 */
	public void PWphoto() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_photo,
				null);
		pwPhoto = new PopupWindow(v, -1, -1);
		pwPhoto.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_photo_camera = (TextView) v
				.findViewById(R.id.tv_photo_camera);
		tv_photo_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				pwPhoto.dismiss();
			}
		});
		TextView tv_photo_xc = (TextView) v.findViewById(R.id.tv_photo_xc);
		tv_photo_xc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with 3 photos already added the limit sent is "2"; with 5 only the
				// "full" toast is shown.
				if ((5 - imageList.size()) == 0) {
					Toast.makeText(getApplicationContext(), "图片已经选满",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent("TaoTu.ACTION_MULTIPLE_PICK");
					Bundle bundle = new Bundle();
					bundle.putString("limit", (5 - imageList.size()) + "");
					i.putExtras(bundle);
					startActivityForResult(i, 200);
				}
				pwPhoto.dismiss();
			}
		});
		TextView tv_photo_exit = (TextView) v.findViewById(R.id.tv_photo_exit);
		tv_photo_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwPhoto.dismiss();
			}
		});
	}

	private int camera = 1;
	private File tempFile = null;
	private String upLoadimg = "";

	/**
	 * The photo file is named by the current time in milliseconds at the external storage root.
	 * Its path is kept in upLoadimg so the request 1 result can add it. If storage is not mounted
	 * the camera still starts, without EXTRA_OUTPUT, and upLoadimg keeps its earlier value.
	 */
	private void takePhoto() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			tempFile = new File(Environment.getExternalStorageDirectory(),
					new Date().getTime() + ".jpg");
			upLoadimg = tempFile.getPath();
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不可用", Toast.LENGTH_LONG)
					.show();
		}
		startActivityForResult(intent, camera);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == -1) {
			if (requestCode == 200) {
				// The multi-pick result arrives as a String array of file paths, which is copied
				// into a list for addItem.
				String[] all_path = data
						.getStringArrayExtra("all_path");
				ArrayList<String> dataT = new ArrayList<String>();
				for (String string : all_path) {
					dataT.add(string);
				}
				addItem(dataT);
			} else if (requestCode == 1) {
				ArrayList<String> dataT = new ArrayList<String>();
				dataT.add(upLoadimg);
				addItem(dataT);
			} else if (requestCode == 11) {
				Bundle bundle = data.getExtras();
				address = bundle.getString("address");
				CountyId = bundle.getString("CountyId");
				tv_my_address.setText(address);
			}
		}
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在应用自己的目录下
			File picture = new File(tmpImage);
			startPhotoZoom(Uri.fromFile(picture));
		}
		// Gallery and crop results carry their payload in data, so nothing is done for them
		// without it.
		if (data != null) {
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo == null) {
						return;
					}
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					// The cropped bitmap overwrites tmpImage, which is the file MyThreadp uploads.
					savePicToSdcard(photo, tmpImage);
					// Makes visible the ImageView for the slot chosen in onZMClick; the image
					// itself is loaded only after the upload returns a url.
					if (isClick == 1) {
						img_sfzzm.setVisibility(View.VISIBLE);
					} else if (isClick == 2) {
						img_sfzfm.setVisibility(View.VISIBLE);
					} else if (isClick == 0) {
						img_scsfz.setVisibility(View.VISIBLE);
					}
					Tools.getSmallBitmap(tmpImage, 200, 200);
					// The dialog is dismissed in jsonDecodep once the upload response is parsed.
					showLoading();// 加载对话框
					MyThreadp mp = new MyThreadp();
					new Thread(mp).start();
				}
			}
		}
	}

	/**
	 * For each path, adds a 100x100 thumbnail to lay_img and appends the path to imageList and its
	 * delete button to delList. The delete handler removes the same position from lay_img,
	 * imageList and delList, so the three must stay in step. The add tile is hidden once five
	 * photos are held.
	 */
	public void addItem(List<String> dataList) {
		for (final String path : dataList) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.item_photo, null);
			ImageView image = (ImageView) view.findViewById(R.id.photo);
			ImageView del = (ImageView) view.findViewById(R.id.del);
			delList.add(del);
			Bitmap bitmap = Tools.getSmallBitmap(path, 100, 100);
			image.setImageBitmap(bitmap);
			lay_img.addView(view, lay_img.getChildCount());
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped button is found by reference in delList, and its position is the
					// index removed from all three lists.
					int index = 0;
					for (ImageView delView : delList) {
						if (v == delView) {
							lay_img.removeViewAt(index);
							imageList.remove(index);
							delList.remove(index);
							if ((5 - delList.size()) == 0) {
								lay_add.setVisibility(View.GONE);
							} else {
								lay_add.setVisibility(View.VISIBLE);
							}
							break;
						}
						index++;
					}
				}
			});
			imageList.add(path);
			if ((5 - imageList.size()) == 0) {
				lay_add.setVisibility(View.GONE);
			} else {
				lay_add.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * imageList holds photo paths in display order; urlList is sized to match in UploadLogo and
	 * receives a picture id per position; index counts uploads still pending.
	 */
	ArrayList<String> imageList = new ArrayList<String>();
	ArrayList<ImageView> delList = new ArrayList<ImageView>();
	String[] urlList = new String[] {};
	String picIds = "";
	int index = 0;

	/**
	 * Uploads each distinct path once and marks a repeated path with "+" and the position of its
	 * first copy in the upload list. Example: imageList [a, b, a] gives uploadImageList [a, b],
	 * urlList[2] = "+0" and index = 2. It needs at least one entry in imageList.
	 */
	private void UploadLogo() {
		showLoading();// 加载对话框
		UploadImage uploadImage = new UploadImage();
		urlList = new String[imageList.size()];
		List<String> uploadImageList = new ArrayList<String>();
		uploadImageList.add(imageList.get(0));
		for (int i = 1; i < imageList.size(); i++) {
			boolean ishas = false;
			int j = 0;
			for (String uploaded : uploadImageList) {
				if (uploaded.equals(imageList.get(i))) {
					ishas = true;
					break;
				}
				j++;
			}
			if (ishas) {
				urlList[i] = "+" + j;
			} else {
				uploadImageList.add(imageList.get(i));
			}
		}
		// The counter is set before any upload starts so that handle can count the successes down
		// to zero.
		this.index = uploadImageList.size();
		for (int i = 0; i < uploadImageList.size(); i++) {
			// Looks up the first position of this path in imageList, so a successful callback
			// fills that slot and leaves the "+j" markers of repeats in place.
			final int index = imageList.indexOf(uploadImageList.get(i));
			uploadImage.uploadImage(uploadImageList.get(i), AppConfig.URL
					+ "picture/upload", activity, new uploadImageCallBack() {
				@Override
				public void getResult(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						if ("200".equals(code)) {
							JSONObject json = jsonObject.getJSONObject("data");
							urlList[index] = json.getString("pictureId");
							// Only a successful upload sends a message, so Apply runs only after
							// all of them succeed; a failure just hides the dialog.
							handle.sendMessage(new Message());
						} else {
							dismissLoading();// 取消加载对话框
							showToast(jsonObject.getString("data"));
						}
					} catch (JSONException e) {
						dismissLoading();// 取消加载对话框
						e.printStackTrace();
					}
				}
			});
		}
		System.out.println("-----urlList-----" + urlList.length);
	}

	/**
	 * Runs on the thread that constructed the activity. Each message stands for one finished
	 * upload, and Apply is sent when the counter reaches zero.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			index--;
			if (index == 0) {
				Apply();
			}
		};
	};

	/**
	 * Sends the application as a GET request. identityPictures joins the ScId, ZmId and FmId
	 * picture ids from preferences with commas, and memberId and token also come from preferences,
	 * with "-1" as the default.
	 */
	public void Apply() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", "");
		params.add("zoneId", CountyId);
		params.add("name",et_name.getText().toString());
		params.add("phone", et_phone.getText().toString());
		params.add("identityCard", et_sfznum.getText().toString());
		params.add(
				"identityPictures",
				MySharedPreference_2.get("ScId", "", getApplicationContext())
						+ ","
						+ MySharedPreference_2.get("ZmId", "",
								getApplicationContext())
						+ ","
						+ MySharedPreference_2.get("FmId", "",
								getApplicationContext()));
		// Joins one to five urlList entries with commas, and sends an empty value for any other
		// length. For [a, b, a] the value is "id_a,id_b,+0".
		if (urlList.length == 1) {
			params.add("shopPictures", urlList[0]);
		} else if (urlList.length == 2) {
			params.add("shopPictures", urlList[0] + "," + urlList[1]);
		} else if (urlList.length == 3) {
			params.add("shopPictures", urlList[0] + "," + urlList[1] + ","
					+ urlList[2]);
		} else if (urlList.length == 4) {
			params.add("shopPictures", urlList[0] + "," + urlList[1] + ","
					+ urlList[2] + "," + urlList[3]);
		} else if (urlList.length == 5) {
			params.add("shopPictures", urlList[0] + "," + urlList[1] + ","
					+ urlList[2] + "," + urlList[3] + "," + urlList[4]);
		} else {
			params.add("shopPictures", "");
		}
		params.add(
				"memberId",
				MySharedPreference_2.get("memberId", "-1",
						getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/agent/apply?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();// 取消加载对话框
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset before its JSON
						// code is read as an int.
						String result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							switch (code) {
							// A 200 reply resets only the ZmId and FmId preferences to "-1" and
							// shows the success popup anchored to the view saved in onTrue.
							case 200:
								MySharedPreference_2.save("ZmId", "-1",
										getApplicationContext());
								MySharedPreference_2.save("FmId", "-1",
										getApplicationContext());
								if (pwT == null) {
									PWT();
								}
								pwT.showAtLocation(view, Gravity.CENTER, 0, 0);
								break;
							// A 403 reply shows a disabled-account toast and calls ExitLog; other
							// codes only hide the dialog.
							case 403:
								showToast("用户已被禁用，请主动联系客服！");
								ExitLog();
								break;
							}
							dismissLoading();// 取消加载对话框
						} catch (JSONException e) {
							dismissLoading();// 取消加载对话框
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * A message with what 0 carries the raw JSON string from MyThreadp, which is parsed on the
	 * handler's thread.
	 */
	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				String jsonString = (String) msg.obj;
				System.out.println("XXXXXXXXX" + msg);
				jsonDecodep(jsonString);
			}
		}
	}

	/**
	 * Waits one second, uploads tmpImage, deletes it and posts the reply to myHandlerp. On an
	 * exception only the stack trace is printed and no message is sent.
	 */
	class MyThreadp implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				String file = tmpImage;
				String path = AppConfig.URL + "picture/upload";
				String jsonString = post(file, path);
				new File(file).delete();
				System.out.println("json>>" + jsonString);
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows one product's details, with its name, member price, a web view loading its introduce URL
 * and an image banner, plus a buy button and sharing through the WeChat SDK. HY_init starts two
 * independent async requests. InvitationCode stores the member's code in invitaionCode, and
 * ProductDetail fills the views and stores name. The share popup reads both fields when it builds
 * the link and description, so a share made before the replies arrive uses their empty defaults.
 * productId is read from the launching intent's extras each time it is needed.
 */
package com.alvatix.taotumall.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.PictureBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.func.Util;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:积分商品 礼卷商品详情页
 *
 */
public class GiftActivity extends HY_BaseEasyActivity{

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_gift;
	}
	
	@ViewInject(R.id.web) WebView web;
	@ViewInject(R.id.banner) ConvenientBanner<?> banner;
	@ViewInject(R.id.tv_name) TextView tv_name;
	@ViewInject(R.id.tv_price) TextView tv_price;
	/**
	 * Product name from the detail reply; it is shown and also used as the share description.
	 */
	String name = "";
	PopupWindow pwShare;
	/**
	 * Invitation code appended to the shared link. It stays empty until a 200 reply arrives, and a
	 * 231 reply resets it to empty.
	 */
	String invitaionCode = ""; 
	/**
	 * One page object is shared by both share buttons, and each tap overwrites its URL before
	 * sending.
	 */
	WXWebpageObject webpage = new WXWebpageObject();//将网页作为资源
	private IWXAPI api;
	/**
	 * Replaced as a whole by the list parsed from the detail reply.
	 */
	List<PictureBin> pictures = new ArrayList<PictureBin>();//轮播图
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		InvitationCode();
		// Creates the SDK handle used by api.sendReq in the share popup; it must exist before any
		// share button is tapped.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
	    WebSettings vv_webSettings = web.getSettings();
	    // Enables JavaScript and DOM and database storage. It hides the zoom buttons while keeping
	    // pinch zoom, and fits wide pages to the screen through a wide viewport, overview mode and
	    // single-column layout.
	    setSettings(vv_webSettings);
	    web.setWebChromeClient(new WebChromeClient());
	    // With a plain WebViewClient set, tapped links load inside this WebView rather than in an
	    // external browser.
	    web.setWebViewClient(new WebViewClient());
	    ProductDetail();
	}
	
	@SuppressLint("NewApi") private void setSettings(WebSettings setting) {
	    setting.setJavaScriptEnabled(true);
	    setting.setBuiltInZoomControls(false);
	    setting.setDisplayZoomControls(false);
	    setting.setSupportZoom(true);
	    setting.setDomStorageEnabled(true);
	    setting.setDatabaseEnabled(true);
	    setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    setting.setLoadWithOverviewMode(true);
	    setting.setUseWideViewPort(true);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    try {
	    	// Calls the WebView's onResume by reflection; any reflection failure is only printed,
	    	// so the activity still resumes.
	    	web.getClass().getMethod("onResume").invoke(web, (Object[]) null);
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    try {
	    	// Pauses the WebView the same way, again by reflection, with failures only printed.
	    	web.getClass().getMethod("onPause").invoke(web, (Object[]) null);
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    } catch (InvocationTargetException e) {
	        e.printStackTrace();
	    } catch (NoSuchMethodException e) {
	        e.printStackTrace();
	    }
	}

	@OnClick({R.id.tv_ok,R.id.goodsdet_lay_share})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.tv_ok:
			// A memberId of "-1", the default when none is stored, means no one is logged in, so
			// the login screen opens instead of the order screen.
			if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
				//未登录
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}else {
				//已登录
				Intent bintent = new Intent(getApplicationContext(), ConfirmOrderActivity.class);
				// Tells the order screen this is a "gift" purchase and passes along the productId
				// from this activity's own extras.
				bintent.putExtra("type", "gift");
				bintent.putExtra("productId", getIntent().getExtras().getString("productId"));
				startActivity(bintent);
			}
			break;
		case R.id.goodsdet_lay_share://分享
			// The popup is built on the first share and reused after that.
			if(pwShare ==null){
				pWShare();
			}
			pwShare.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		}
	}
	
	/**
	 * 分享pw
	 */
	 private void pWShare(){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_share, null);
		// Full-screen, focusable popup with a background drawable, so touching outside it or
		// pressing back dismisses it.
		pwShare = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pwShare.setFocusable(true);
		pwShare.setBackgroundDrawable(new BitmapDrawable());
		ImageView weixin = (ImageView) v.findViewById(R.id.img_weixin);
		ImageView pengyouquan = (ImageView) v.findViewById(R.id.img_pengyouquan);
		TextView exit = (TextView) v.findViewById(R.id.tv_exit);
		exit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwShare.dismiss();
			}
		});
		weixin.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is rebuilt on every tap so it picks up an invitaionCode that may have
				// arrived after the popup was built.
				webpage.webpageUrl = AppConfig.URL + "m/product/detail?productId=" + 
						getIntent().getExtras().getString("productId") + "&invitaionCode=" + invitaionCode;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在示例商城发现了一个好东东~~与您分享~~";
				msg.description = name;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape);
				msg.thumbData = Util.bmpToByteArray(thumb, true);//logo
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// Gives each request a fresh transaction id so the SDK's response can be matched
				// to it.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// The session scene sends the page to a single chat.
				req.scene = SendMessageToWX.Req.WXSceneSession;
			
				api.sendReq(req);
			}
		});
		pengyouquan.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webpage.webpageUrl = AppConfig.URL + "m/product/detail?productId=" + 
						getIntent().getExtras().getString("productId") + "&invitaionCode=" + invitaionCode;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在示例商城发现了一个好东东~~与您分享~~";
				msg.description = name;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape);
				msg.thumbData = Util.bmpToByteArray(thumb, true);//logo
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// The timeline scene posts the same page to the user's feed instead of a single
				// chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			
				api.sendReq(req);
			}
		});
	}
	
	private String buildTransaction (String type) {  
		// Joins the type with the current time in milliseconds. For example, "webpage" at 123 ms
		// gives "webpage123", and a null type gives just "123".
		return type == null ? String.valueOf(System.currentTimeMillis()) :type + System.currentTimeMillis();  
	}  
	
	/**
	 * 商品详情
	 */
	public void ProductDetail(){
		showLoading();
	    AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    // The product to load comes from the launching intent, the same id later used for ordering
	    // and sharing.
	    params.add("productId", getIntent().getExtras().getString("productId"));//产品编号	
	    client.get(AppConfig.URL + "product/detail?", params, new AsyncHttpResponseHandler() {
					
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = new String(responseBody);
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								
								switch (code) {
								case 200:
									JSONObject data = json.getJSONObject("data");
									JSONObject profile = data.getJSONObject("profile");
									// Stored in the field as well as shown, because the share
									// popup reuses it.
									name = profile.getString("name");
									tv_name.setText(name);
									tv_price.setText("￥" + profile.getString("priceMember"));
									data.getString("introduce");//宣传内容
									String introduceUrl = data.getString("introduceUrl");//宣传内容url
									// Loads the introduce URL from the reply into the configured
									// web view.
									web.loadUrl(introduceUrl);
									Gson gson = new Gson();
									java.lang.reflect.Type type = new TypeToken<List<PictureBin>>() {}.getType();
									// Each picture's URL is collected into ban, in reply order,
									// for the banner.
									pictures = gson.fromJson(data.getString("pictures"), type);//商品详情页轮播图
									List<String> ban = new ArrayList<String>();
									for (PictureBin pictureBin : pictures) {
										ban.add(pictureBin.getPictureUrl());
									}
									List<Integer> localImages = new ArrayList<Integer>();
									localImages.add(R.drawable.spxq_spt);
									banner.setData(banner, ban, localImages, null);
									break;

								default:
									// For any code other than 200, the server's data string is
									// shown as the message.
									showToast(json.getString("data"));
									break;
								}
								// The loading indicator is dismissed on both the parsed path and
								// the JSON-error path.
								dismissLoading();
							} catch (JSONException e) {
								dismissLoading();
								e.printStackTrace();
							} 
						}
					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
		});
	}
	
	/***
	 * 推荐码
	 */
	public void InvitationCode(){
	    AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    // Sends the stored memberId and token, each "-1" when nothing is stored.
	    params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
	    params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
	    client.get(AppConfig.URL + "scure/member/center/invitation_code?", params, new AsyncHttpResponseHandler() {
					
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = new String(responseBody);
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								
								switch (code) {
								case 200:
									invitaionCode = json.getString("data");
									break;
								// A 403 reply means the account is disabled: a notice is shown and
								// ExitLog is called.
								case 403:
									showToast("用户已禁用，请主动联系客服！");
									ExitLog();
									break;
								// A 231 reply clears the code, so shared links carry an empty
								// invitaionCode.
								case 231:
									invitaionCode = "";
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
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
		});
	}
}

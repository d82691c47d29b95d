/*
 * Shows the platform service screen, with the customer-service phone number fetched from the
 * server and the installed app's version name. HY_init starts the phone request and fills the
 * version line. The click handler opens a web page chosen by a "type" extra, opens the complaint
 * screen, or dials the stored phone. The phone field is shared between the async response and the
 * click handler, so it stays empty until the request succeeds.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_service_call)
	TextView tv_service_call;   // 电话
	@ViewInject(R.id.tv_code)
	TextView tv_code;   		//版本号

	/**
	 * Both fields start empty, so a failed lookup leaves "" instead of null in the text built from
	 * them.
	 */
	String phone   = "";
	String version = "";
	{
		activity 		= this;
		HY_R_layout_id 	= R.layout.activity_service;
	}
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		Explanation();
		try {
			// If the lookup throws, version stays "" and the label reads "For Android V".
			version = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_code.setText("For Android V"+version);
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	/**
	 * Reads versionName from this app's own PackageInfo. Flag 0 asks for no extra data, and an
	 * unknown package name throws.
	 */
	private String getVersionName() throws Exception {
	    //获取packagemanager的实例
	    PackageManager packageManager = getPackageManager();
	    //getPackageName()是当前应用的包名，0表示不需要额外的标志
	    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	    String version = packInfo.versionName;
	    return version;
	}

	@OnClick({
			R.id.lay_bzsm,R.id.lay_tksm,R.id.lay_jygz,R.id.lay_tousu, R.id.tv_service_call})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_bzsm:
			
			Intent bIntent = new Intent(getApplicationContext(), WebActivity.class);
			// WebActivity picks its content from this "type" string, and the other two rows differ
			// only in the string they send.
			bIntent.putExtra("type", "保障说明");
			startActivity(bIntent);
			break;
		case R.id.lay_tksm:
			Intent cIntent = new Intent(getApplicationContext(), WebActivity.class);
			cIntent.putExtra("type", "退款说明");
			startActivity(cIntent);
			break;
		case R.id.lay_jygz:
			Intent dIntent = new Intent(getApplicationContext(), WebActivity.class);
			dIntent.putExtra("type", "交易规则");
			startActivity(dIntent);
			break;
		case R.id.lay_tousu:
			Intent aIntent = new Intent(getApplicationContext(), TouSuActivity.class);
			startActivity(aIntent);
			break;
		case R.id.tv_service_call:

			// The value comes from the Explanation response. A tap before that response arrives
			// passes "".
			Tools.callPhone(activity, phone);
			break;
		default:
			break;
		}
	}
	
	// 平台服务电话
	public void Explanation() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("type", "telephone");
		// Asks the explanation endpoint for the entry of type "telephone".
		client.get(AppConfig.URL + "explanation/content?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {	
					String result = new String (responseBody);
					
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						// Html.fromHtml strips any markup from the returned content, leaving plain
						// text for the label and the dialer.
						phone = Html.fromHtml(data).toString();
						System.out.println("----phone------"+phone);
						tv_service_call.setText("客服电话"+phone);
						break;
					default:
						// On a non-200 code the server's "data" text is shown as the error
						// message.
						showToast(json.getString("data"));
						break;
					}
					// Every path of both callbacks reaches dismissLoading, including JSON errors.
					dismissLoading();
				}catch (JSONException e) {dismissLoading();e.printStackTrace();}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
		
}

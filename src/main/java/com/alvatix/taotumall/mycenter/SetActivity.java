/*
 * Shows the settings screen with the installed app's version name, and sends taps to the about
 * page, the help page or logout. The about and help rows open the shared web screen, chosen by a
 * "type" extra. Explanation fetches the server's version-type content into url_version, whose only
 * reader is its own log line.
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SetActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_version)
	TextView tv_version;   //显示版本号
	
	/**
	 * Unlike ServiceActivity, version starts as null, so a failed lookup makes the label read
	 * "Vnull" through string concatenation.
	 */
	String version;
	String url_version;
	{
		activity 		= this;
		HY_R_layout_id 	= R.layout.activity_set;
	}
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		try {
			version = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_version.setText("V"+version);
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	/**
	 * The handler is bound by numeric view ids while the switch matches R.id names. A bound view
	 * whose id matches none of the three cases falls to default and does nothing.
	 */
	@OnClick({2131624398, 2131624400, 2131624401, 2131624402})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_set_about:
			Intent aIntent = new Intent(getApplicationContext(), WebActivity.class);
			aIntent.putExtra("type", "关于平台");
			startActivity(aIntent);
			break;
		case R.id.lay_set_help:
			Intent bIntent = new Intent(getApplicationContext(), WebActivity.class);
			bIntent.putExtra("type", "使用帮助");
			startActivity(bIntent);
			break;
		case R.id.lay_set_exit:
			// ExitLog handles the logout flow.
			ExitLog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same version lookup as in ServiceActivity: versionName from this app's PackageInfo with flag
	 * 0, throwing if the package name is not found.
	 */
	private String getVersionName() throws Exception {
	    //获取packagemanager的实例
	    PackageManager packageManager = getPackageManager();
	    //getPackageName()是当前应用的包名，0表示不需要额外的标志
	    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	    String version = packInfo.versionName;
	    return version;
	}
	
	
	// 版本说明
	public void Explanation() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Requests the entry of type "version" from the same endpoint ServiceActivity uses for the
		// phone number.
		params.add("type", "version");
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
						// The content is stripped of HTML and stored; nothing else happens on
						// success.
						url_version = Html.fromHtml(data).toString();
						System.out.println("----phone------"+url_version);
						break;
					default:
						// A non-200 code shows the server's "data" text as a toast, and
						// dismissLoading runs on every path.
						showToast(json.getString("data"));
						break;
					}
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

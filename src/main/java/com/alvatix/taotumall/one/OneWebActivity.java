/*
 * Shows a titled WebView whose content is chosen by the int extra "type". Type 0 loads an article
 * introduction by the "id" extra, and types 1 to 4 ask the server for a link through
 * viewHomeButton and load that. Any other value sets no title and loads nothing.
 */
package com.alvatix.taotumall.one;

import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneWebActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	TextView tvTitle;
	@ViewInject(R.id.web)
	WebView web;
	
	/**
	 * Read once in HY_init; viewHomeButton sends it to the server as a string.
	 */
	int type = 0;
	
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_oneweb;
	}
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		type = getIntent().getIntExtra("type", 0); //0图文详情，1导航、2旅行、3便民、4租房
		
		if (type == 0) {
			tvTitle.setText("详情");
			// Precondition for type 0: the Intent must carry extras, because getExtras() is
			// dereferenced directly.
			web.loadUrl(AppConfig.DB_URL + "op_viewArticleIntroduction?id="+getIntent().getExtras().getString("id"));
			
		}else if (type == 1) {
			tvTitle.setText("导航");
			viewHomeButton();
		}else if (type == 2) {
			tvTitle.setText("旅行");
			viewHomeButton();
		}else if (type == 3) {
			tvTitle.setText("便民");
			viewHomeButton();
		}else if (type == 4) {
			tvTitle.setText("租房");
			viewHomeButton();
		}
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	/**获取按钮对应的链接并在网页中打开
	 */
	public void viewHomeButton() {
		// POSTs the current type to op_viewHomeButton and loads dataObject.linkUrl into the
		// WebView. A server error message is shown as a toast.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("type", type+"");
		asyncHttpClient.post(AppConfig.DB_URL
				+ "op_viewHomeButton?", params,
				new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						
						String url = json.getJSONObject("dataObject").getString("linkUrl");
						
						if (url.contains("http")) {
							web.loadUrl(url);
						}else {
							web.loadUrl("http://"+url);
						}
						
					} else {
						showToast(json.getString("msg"));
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
				dismissLoading();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
}

/*
 * Collects complaint text and submits it to the server. Clicking tv_submit checks that the field
 * is not empty and then calls GuestbookSubmit. GuestbookSubmit sends the text with the stored
 * memberId and token as a GET request and reacts to the JSON "code" in the reply.
 */
package com.alvatix.taotumall.mycenter;

import android.view.View;
import android.widget.EditText;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TouSuActivity extends HY_BaseEasyActivity {
	/**
	 * Supplies the activity reference and layout id that HY_BaseEasyActivity uses for this screen.
	 */
	public TouSuActivity() {
		activity = TouSuActivity.this;
		HY_R_layout_id = R.layout.activity_tousu;
	}

	@ViewInject(R.id.et_content)
	EditText et_content;
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> map) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> paramMap) {
	}
	@OnClick({R.id.tv_submit})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.tv_submit:
			// Only a completely empty field is rejected; whitespace-only text such as " " passes
			// and is submitted.
			if("".equals(et_content.getText().toString())){
				showToast("请输入您要投诉的内容！");
			}else{
				GuestbookSubmit();
			}
			break;
		}
	}
	/**
	 * 投诉管理
	 */
	public void GuestbookSubmit() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The text is read again when the request is built, so it is whatever the field holds at
		// that moment. memberId and token fall back to "-1" when not stored.
		params.add("content", et_content.getText().toString());
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		asyncHttpClient.get(AppConfig.URL+"scure/guestbook/submit/suggest?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// A 200 shows "data" and closes the screen, a 403 shows a fixed message
						// and calls ExitLog, and any other code shows "data". The loading
						// indicator is dismissed on each path, including a JSON parse error and a
						// transport failure.
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								showToast(json.getString("data"));
								finish();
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}
				});
	}
}

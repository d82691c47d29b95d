/*
 * Collects the courier company and tracking number for a refund shipment and submits them to the
 * server. A click on tv_ok validates both fields, then RefundDelivery sends them together with the
 * orderRecordId extra from the launching intent and the stored memberId and token. On a 200
 * response it shows the server's message and closes the screen.
 */
package com.alvatix.taotumall.mycenter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * 填写快递信息
 * 
 */
public class WriteCourierActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.et_company)
	EditText et_company;
	@ViewInject(R.id.et_num)
	EditText et_num;
	@ViewInject(R.id.tv_ok)
	TextView tv_ok;

	public WriteCourierActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_writecourier;
	}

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
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.tv_ok })
	public void onClick(View v) {
		// Only the first empty field produces a prompt, and the text is not trimmed, so whitespace
		// counts as filled.
		if(et_company.getText().toString().equals("")){
			showToast("请填写快递公司名称");
		}else if (et_num.getText().toString().equals("")) {
			showToast("请填写快递单号");
		}else{
			RefundDelivery();
		}
	}

	/**
	 * 退款快递
	 */
	public void RefundDelivery() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The starting intent must carry an orderRecordId string extra, because this value
		// identifies which refund order the courier details belong to.
		params.add("orderRecordId", getIntent().getExtras().getString("orderRecordId"));
		params.add("delivery", et_company.getText().toString());
		params.add("deliveryOrder", et_num.getText().toString());
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/refund/delivery?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String data = new String(arg2);
				try {
					JSONObject jo = new JSONObject(data);
					int code = jo.getInt("code");
					// Code 200 shows the server's message and finishes the screen, 403 means the
					// account is disabled and logs out, and any other code shows the server's
					// message while keeping the form open for another try.
					switch (code) {
					case 200:
						showToast(jo.getString("data"));
						// finish() only schedules the close, so the dismissLoading call after the
						// switch still runs.
						finish();
						break;
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					default:
						showToast(jo.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				showToast("服务器繁忙！");
				dismissLoading();
			}
		});
	}
}

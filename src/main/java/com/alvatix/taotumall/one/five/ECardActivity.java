/*
 * Displays a card issued for an order and lets the user copy its number or password or open its
 * web address. At startup giftCardDelivery sends one encrypted parameter that Ase builds from the
 * intent's eventId, orderId and amount plus the stored member id. The response fills the number,
 * password and expiry fields. The copy actions read the text already on screen, so they copy
 * whatever those views show when tapped.
 */
package com.alvatix.taotumall.one.five;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ECardActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;

	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.tv_pass)
	TextView tv_pass;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_web)
	TextView tv_web;
	/**
	 * Obtained in HY_init; onClick relies on it having been set there first.
	 */
	ClipboardManager copy;

	public ECardActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_ecard;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("京东E卡");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		giftCardDelivery();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({ R.id.tv_khao, R.id.tv_kmi, R.id.tv_web })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_khao:
			// Copies whatever tv_num currently shows, which may not be filled yet if the delivery
			// response has not arrived.
			copy.setText(tv_num.getText());
			showToast("卡号复制成功");
			break;
		case R.id.tv_kmi:
			copy.setText(tv_pass.getText());
			showToast("卡密复制成功");
			break;
		case R.id.tv_web:
			// The link text on screen is parsed as a URI and opened with ACTION_VIEW.
			Uri uri = Uri.parse(tv_web.getText().toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Collects the four values in a map, turns it into JSON with Gson and encrypts that text with
	 * AESUtil. If encryption throws, the exception is swallowed and str keeps its initial value.
	 */
	public String Ase() {
		String str = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("eventId", getIntent().getStringExtra("eventId"));
		map.put("orderId", getIntent().getStringExtra("orderId"));
		map.put("amount", getIntent().getStringExtra("amount"));
		// Falls back to "-1" when no member id is stored.
		map.put("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		Gson gson = new Gson();
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * 发放电子卡密
	 */
	private void giftCardDelivery() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The whole payload is sent as the single content parameter.
		params.add("content", Ase());
		asyncHttpClient.post(AppConfig.DB_URL + "op_giftCardDelivery?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// The fields are filled only when success is "true"; otherwise the server's
					// msg is shown as a toast.
					if (json.getString("success").equals("true")) {
						tv_num.setText(json.getJSONObject("dataObject").getString("cardNo"));
						tv_pass.setText(json.getJSONObject("dataObject").getString("cardPws"));
						tv_time.setText(json.getJSONObject("dataObject").getString("expireDate"));
					} else {
						showToast(json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both the success path and the JSON error path, so the loading
				// indicator closes whenever a response arrives.
				dismissLoading();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network or HTTP failure the fields stay unfilled and a busy toast appears.
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				dismissLoading();
			}
		});
	}
}

/*
 * Edits an existing delivery address identified by the "id" Intent extra. HY_init loads the record
 * with GetAddress, which fills the region text, street, consignee, phone, zoneId and the
 * default-address flag. Picking a region in SelectAddressActivity replaces the region text and
 * zoneId through onActivityResult. The save button validates the three text fields and the phone
 * format, then UpdateAddress sends the current values together with memberId and token from
 * MySharedPreference_2. A 200 reply shows the server's message and closes the screen; a 403 reply
 * shows a disabled-account toast and calls ExitLog.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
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
 * 修改地址
 */
public class ModifyAddActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.newadd_tv_ssq)
	TextView newadd_tv_ssq;
	@ViewInject(R.id.newadd_et_xxdz)
	EditText newadd_et_xxdz;
	@ViewInject(R.id.newadd_et_name)
	EditText newadd_et_name;
	@ViewInject(R.id.newadd_et_phone)
	EditText newadd_et_phone;
	@ViewInject(R.id.newadd_img_mrdz)
	ImageView newadd_img_mrdz;
	@ViewInject(R.id.home_msg_tv_title)
	TextView home_msg_tv_title;

	/**
	 * Used only to check the phone format before saving.
	 */
	HYFormatImpl formatImpl = new HYFormatImpl();

	String Id = "";
	/**
	 * Mirrors the default-address check icon and is sent as the "select" field; GetAddress sets it
	 * from the server record.
	 */
	boolean select = false;
	String address = "";
	/**
	 * Region id sent with the update. It starts empty and is set by GetAddress or by a region
	 * pick, so saving before either has happened sends an empty zoneId.
	 */
	String zoneId = "";

	public ModifyAddActivity() {
		activity = this; // 必须获取，用于初始化
		HY_R_layout_id = R.layout.activity_newaddress;// 获取该类对应的布局文件
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		Id = getIntent().getExtras().getString("id");
		home_msg_tv_title.setText("修改地址");
		GetAddress();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.newadd_lay_ssq, R.id.newadd_lay_mrdz, R.id.address_tv_add })
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 0; the result is handled in onActivityResult, which looks only at
		// resultCode.
		case R.id.newadd_lay_ssq:
			Intent aIntent = new Intent(getApplicationContext(), SelectAddressActivity.class);
			startActivityForResult(aIntent, 0);
			break;
		case R.id.newadd_lay_mrdz:
			// Flips the flag and swaps the checked or unchecked drawable, so the icon always
			// matches the value UpdateAddress will send.
			if (!select) {
				select = true;
				newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_gouxuan);
			} else {
				select = false;
				newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_weigouxuan);
			}
			break;
		case R.id.address_tv_add:
			// The checks run in order and each break stops at the first failure, so only one toast
			// shows. For example, a filled phone field that fails isMobilePhone gets the format
			// message and no request is sent.
			if (newadd_et_xxdz.getText().toString().equals("")) {
				showToast("请输入详细地址");
				break;
			}
			if (newadd_et_name.getText().toString().equals("")) {
				showToast("请输入收获姓名");
				break;
			}
			if (newadd_et_phone.getText().toString().equals("")) {
				showToast("请输入收获电话");
				break;
			}
			if (!formatImpl.isMobilePhone(newadd_et_phone.getText().toString())) {
				showToast("请输入正确的收获电话");
				break;
			}
			UpdateAddress();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK updates the region; any other result leaves address, zoneId and the
		// region text as they were.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			address = bundle.getString("address");
			zoneId = bundle.getString("CountyId");
			newadd_tv_ssq.setText(address);
			break;
		default:
			break;
		}
	}

	/**
	 * 地址详情
	 */
	public void GetAddress() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", Id);
		// When nothing is stored, "-1" is sent for both memberId and token.
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/address?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						String zoneDescribe = data.getString("zoneDescribe");
						newadd_tv_ssq.setText(zoneDescribe);
						String street = data.getString("street");
						newadd_et_xxdz.setText(street);
						String consignee = data.getString("consignee");
						newadd_et_name.setText(consignee);
						String phone = data.getString("phone");
						newadd_et_phone.setText(phone);
						zoneId = data.getString("belongZone");
						// Only the exact value "N" means not default; any other value marks the
						// address as the default.
						if (data.getString("defaultSelect").equals("N")) {
							select = false;
							newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_weigouxuan);
						} else {
							select = true;
							newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_gouxuan);
						}
						break;
					// A disabled account is told so and logged out. Any other code is ignored
					// apart from dismissing loading.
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}

	/**
	 * 修改地址
	 */
	public void UpdateAddress() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", Id);
		params.add("zoneId", zoneId);
		params.add("street", newadd_et_xxdz.getText().toString());
		params.add("consignee", newadd_et_name.getText().toString());
		params.add("phone", newadd_et_phone.getText().toString());
		// The zip code is always sent empty; this screen has no field for it.
		params.add("zipCode", "");
		// Sent as the text "true" or "false".
		params.add("select", String.valueOf(select));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/address/update?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					// On success, "data" holds the message text to show, and the screen closes.
					case 200:
						showToast(json.getString("data"));
						finish();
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
}

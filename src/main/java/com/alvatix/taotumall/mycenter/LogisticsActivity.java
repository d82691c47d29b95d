/*
 * Shows tracking for one shipment, using the courier code and tracking number passed in the
 * launching Intent's extras. HY_init builds the signing string and then calls Trace. Trace posts
 * customer, an uppercase MD5 sign and the JSON param to AppConfig.KD_URL. On success it turns the
 * numeric state into a status label, shows the tracking number, and parses the "data" array into
 * LogisticsBin rows for the list. HY_init must fill sign before Trace runs, because Trace hashes
 * whatever sign holds.
 */
package com.alvatix.taotumall.mycenter;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.LogisticsAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.LogisticsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 */
public class LogisticsActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_status)
	TextView tv_status;
	@ViewInject(R.id.tv_num)
	TextView tv_num;

	LogisticsAdapter adapter;
	List<LogisticsBin> datalist = new ArrayList<LogisticsBin>();
	@ViewInject(R.id.list)
	ListView list;

	/**
	 * Fills the base class fields activity and HY_R_layout_id at construction, so they are set
	 * before any lifecycle callback runs.
	 */
	public LogisticsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_logistics;
	}

	/**
	 * Signing input: the JSON param text followed by key and then customer; it stays empty until
	 * HY_init assigns it.
	 */
	String sign = "";
	private static final String customer = "YOUR_CUSTOMER_ID";
	private static final String key = "YOUR_API_KEY";

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// This must come before Trace(), which hashes sign. strToJson() is called again in Trace
		// for the param field; both calls build a map with the same two keys and values, so the
		// signed text matches the sent text.
		sign = strToJson() + key + customer;
		System.out.println("----13------" + strToJson());
		System.out.println("----15------" + getMD5Str(sign));
		Trace();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Serializes {"com": courier code, "num": tracking number} from the Intent extras. If the
	 * Intent carries no extras, getExtras() returns null and this throws.
	 */
	private String strToJson() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("com", getIntent().getExtras().getString("deliveryCode")); // 快递公司编号
		map.put("num", getIntent().getExtras().getString("deliveryOrder")); // 快递单号

		Gson gson = new Gson();
		return gson.toJson(map);
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 uppercase hex characters (16 bytes, two
	 * digits each).
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// Each byte is masked to 0..255 before conversion. Values below 16 give a single digit
		// from toHexString, so a leading "0" is added: 0x0A becomes "0a", not "a".
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString().toUpperCase();
	}

	/**
	 * 获取物流信息
	 */
	public void Trace() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("customer", customer);
		params.add("sign", getMD5Str(sign));
		params.add("param", strToJson());
		// Sends a form POST. The handler runs after the response arrives, so the views are only
		// updated inside these callbacks.
		client.post(AppConfig.KD_URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println("----12-----" + result);
				try {
					JSONObject json = new JSONObject(result);
					String sta = "";
					// If "state" is missing or not a number, this throws JSONException. The catch
					// then only dismisses loading, and the status, number and list stay as they
					// were.
					int state = json.getInt("state");
					// States 0 through 7 each get their own label; any other value, such as -1 or
					// 8, falls to the "no tracking information" label.
					if (state == 0) {
						sta = "在途中";
					} else if (state == 1) {
						sta = "已揽收";
					} else if (state == 2) {
						sta = "疑难";
					} else if (state == 3) {
						sta = "已签收";
					} else if (state == 4) {
						sta = "退签";
					} else if (state == 5) {
						sta = "同城派送中";
					} else if (state == 6) {
						sta = "退回";
					} else if (state == 7) {
						sta = "转单";
					} else {
						sta = "暂无物流信息";
					}
					tv_status.setText(sta);
					tv_num.setText(getIntent().getExtras().getString("deliveryOrder"));
					Gson gson = new Gson();
					Type type = new TypeToken<List<LogisticsBin>>() {
					}.getType();
					// Replaces datalist with the parsed list and builds a new adapter on every
					// response. A missing "data" key throws JSONException before the list is set.
					datalist = gson.fromJson(json.getString("data"), type);
					adapter = new LogisticsAdapter(activity, datalist);
					list.setAdapter(adapter);
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}
}

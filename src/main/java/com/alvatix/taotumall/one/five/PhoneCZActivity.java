/*
 * Lets the user enter recharge details for one record from a list of BaoKuBean passed in the
 * launching Intent, then submits them to the server. HY_init decodes the Intent's "json" extra
 * into dateList and picks the record at the "position" extra. That record's goods type decides
 * which inputs are shown, and its fields fill the summary views. A tap on tv_ok checks the inputs
 * for that type, then calls mobileRecharge or sinopecRecharge. Each of these posts an
 * AES-encrypted JSON payload built by Ase2 or Ase1 and closes the screen when the reply reports
 * success.
 */
package com.alvatix.taotumall.one.five;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCZActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.et_youka)
	private EditText et_youka;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	@ViewInject(R.id.tv_goods)
	private TextView tv_goods;
	@ViewInject(R.id.tv_err)
	private TextView tv_err;
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	@ViewInject(R.id.tv_joinnum)
	private TextView tv_joinnum;
	@ViewInject(R.id.img_icon)
	ImageView img_icon;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_tixing)
	private TextView tv_tixing;
	private int type = 1;
	/**
	 * Replaced wholesale by the Gson result in HY_init; every later method reads only the record
	 * at position.
	 */
	private List<BaoKuBean> dateList = new ArrayList<BaoKuBean>();
	/**
	 * Stays -1 until HY_init overwrites it, so every method that indexes dateList must run after
	 * HY_init.
	 */
	private int position = -1;

	{
		// The instance initializer fills the inherited activity and HY_R_layout_id fields as soon
		// as the object is built, before any lifecycle method runs.
		activity = this;
		HY_R_layout_id = R.layout.activity_onechongzhi;
	}

	@Override
	public void HY_initWidgetAction() {
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Falls back to 0, the first record, when the Intent carries no "position" extra.
		position = getIntent().getIntExtra("position", 0);

		Gson gg = new Gson();
		Type typetoken = new TypeToken<List<BaoKuBean>>() {
		}.getType();
		// getExtras() must be non-null and "json" must hold a JSON array of BaoKuBean; a position
		// outside that array makes the get calls below throw IndexOutOfBoundsException.
		dateList = gg.fromJson(getIntent().getExtras().getString("json"),
				typetoken);

		// Type "1" shows only the phone field, type "2" shows card number, phone and name, and any
		// other value shows only the phone field with a different title and button label; a null
		// goods type throws NullPointerException here.
		if (dateList.get(position).getGoodsType().equals("1")) {
			tv_title.setText("充值手机");

			tv_ok.setVisibility(View.VISIBLE);
			tv_ok.setText("确认绑定");
			et_youka.setVisibility(View.GONE);
			et_phone.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.GONE);
			tv_tixing.setVisibility(View.VISIBLE);
		} else if (dateList.get(position).getGoodsType().equals("2")) {
			tv_title.setText("充值油卡");

			tv_ok.setVisibility(View.VISIBLE);
			tv_ok.setText("确认绑定");
			et_youka.setVisibility(View.VISIBLE);
			et_phone.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.VISIBLE);
			tv_tixing.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText("绑定");

			tv_ok.setVisibility(View.VISIBLE);
			tv_ok.setText("确认");
			et_youka.setVisibility(View.GONE);
			et_phone.setVisibility(View.VISIBLE);
			et_name.setVisibility(View.GONE);
			tv_tixing.setVisibility(View.VISIBLE);
		}

		// For event number 12 and title "X" this gives "[第12期] X".
		String content = "[第" + dateList.get(position).getEventNo() + "期] "
				+ dateList.get(position).getEventTitle();
		tv_goods.setText(content);
		// str[0] is everything before the first "]", e.g. "[第12期" (5 chars), so the span end of 5
		// + 1 = 6 also covers the "]" and colors the whole bracketed prefix blue.
		String[] str = tv_goods.getText().toString().split("]");

		SpannableStringBuilder style = new SpannableStringBuilder(tv_goods
				.getText().toString());
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.blue)), 0, str[0].length() + 1, 34);

		tv_goods.setText(style);

		tv_time.setText("揭晓时间: " + dateList.get(position).getUnveiledTime());
		Tools.ImageLoaderShow(activity, dateList.get(position).getPicture(),
				img_icon);
		tv_num.setText(dateList.get(position).getRaidersNo());
		tv_joinnum.setText(dateList.get(position).getEnterCount());
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> reqeustDataMap) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> resultDataMap) {

	}

	@OnClick(R.id.tv_ok)
	public void onClcik(View v) {
		// onClcik acts only on goods types "1" and "2"; any other type leaves the tap without
		// effect.
		if (dateList.get(position).getGoodsType().equals("1")) {

			if (et_phone.getText().toString().equals("")) {
				showToast("请输入手机号");
			} else {
				HYFormatImpl hy = new HYFormatImpl();
				if (!hy.isMobilePhone(et_phone.getText().toString())) {
					showToast("请输入手机号码格式不正确！");
				} else {
					mobileRecharge();
				}
			}
		} else if (dateList.get(position).getGoodsType().equals("2")) {

			if (et_youka.getText().toString().equals("")) {
				showToast("请输入充值油卡卡号");
			} else if (et_youka.getText().toString().length() != 16
					&& et_youka.getText().toString().length() != 19) {
				showToast("请输入正确的油卡卡号！");
			} else if (et_phone.getText().toString().equals("")) {
				showToast("请输入手机号");
			} else {
				HYFormatImpl hy = new HYFormatImpl();
				if (!hy.isMobilePhone(et_phone.getText().toString())) {
					showToast("请输入手机号码格式不正确！");
				} else if (et_name.getText().toString().equals("")) {
					showToast("请输入姓名");
				} else {
					sinopecRecharge();
				}
			}
		}
	}

	// AES-encrypted request payload for the oil card recharge
	public String Ase1() {
		// Carries the same record fields as Ase2 plus cardNo and gasCardName; userId is "-1" when
		// no memberId is stored.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("eventId", dateList.get(position).getEventsId());
		map.put("orderId", dateList.get(position).getOrderId());
		map.put("amount", dateList.get(position).getAmount());
		map.put("userId",
				MySharedPreference_2.get("memberId", "-1",
						getApplicationContext()));
		map.put("telephone", et_phone.getText().toString());
		map.put("cardNo", et_youka.getText().toString());
		map.put("gasCardName", et_name.getText().toString());

		Gson gson = new Gson();

		String jsonStr = "";
		try {
			// The map is serialized to JSON before encryption; the method returns an empty string
			// when AESUtil.encrypt throws.
			jsonStr = AESUtil.encrypt(gson.toJson(map).toString());
		} catch (Exception e) {
		}

		return jsonStr;
	}

	private void sinopecRecharge() {// 石化油卡充值
		// Each callback below ends with dismissLoading, so the indicator is cleared on success, on
		// a reply with an error and on failure.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The whole encrypted payload travels as the single form field "content".
		params.add("content", Ase1());
		client.post(AppConfig.DB_URL + "op_sinopecRecharge?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						System.out.println(".........." + str);
						try {
							JSONObject jb = new JSONObject(str);
							// success is read as a string and compared with "true"; a missing key
							// throws JSONException, which is caught, and dismissLoading still runs
							// after the catch.
							if (jb.getString("success").equals("true")) {
								showToast("充值成功");
								// Only a successful recharge closes the screen; otherwise the
								// server's msg is shown and the inputs stay for another attempt.
								finish();
							} else {
								showToast(jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});
	}

	// AES-encrypted request payload for the mobile phone recharge
	public String Ase2() {
		// Same fields as Ase1 without cardNo and gasCardName, since a phone recharge needs only
		// the number.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("eventId", dateList.get(position).getEventsId());
		map.put("orderId", dateList.get(position).getOrderId());
		map.put("amount", dateList.get(position).getAmount());
		map.put("userId",
				MySharedPreference_2.get("memberId", "-1",
						getApplicationContext()));
		map.put("telephone", et_phone.getText().toString());

		Gson gson = new Gson();
		String jsonStr = "";
		try {
			jsonStr = AESUtil.encrypt(gson.toJson(map).toString());
		} catch (Exception e) {
		}

		return jsonStr;
	}

	private void mobileRecharge() {// 手机充值
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("content", Ase2());
		client.post(AppConfig.DB_URL + "op_mobileRecharge?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						System.out.println(".........." + str);
						try {
							JSONObject jb = new JSONObject(str);
							// Same reply handling as sinopecRecharge: toast and finish on success,
							// server msg otherwise.
							if (jb.getString("success").equals("true")) {
								showToast("充值成功");
								finish();
							} else {
								showToast(jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});
	}
}

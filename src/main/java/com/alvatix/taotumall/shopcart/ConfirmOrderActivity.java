/*
 * Confirms an order before payment in one of three modes chosen by the intent's type extra:
 * "price" cart orders, "integral" orders and "gift" orders. HY_init shows the rows for the mode
 * and fires that mode's confirm request. The callback stores prices, postage, deductions, the
 * default address id and the product id in string fields and fills the views from them. The coupon
 * and electronic-currency switches, and the Postage/newPay pair, recompute the shown pay price
 * from those same fields. Paying needs an address id, then goes through haspwd, a six-character
 * password popup and the mode's submit request, which either opens PayActivity or, for a zero
 * amount, shows the PWpay popup.
 */
package com.alvatix.taotumall.shopcart;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.PayActivity;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.PayAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.mycenter.OrderDetailsActivity;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
import com.alvatix.taotumall.utils.MyActivityManager;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
public class ConfirmOrderActivity extends HY_BaseEasyActivity {

	/**
	 * Shows the cart rows that Confirm loads through PayAdapter; only price orders make it
	 * visible, while integral and gift orders hide it.
	 */
	@ViewInject(R.id.lv_order)
	ListView list;
	PayAdapter adapter;
	@ViewInject(R.id.tv_allfreee)
	TextView tv_allfreee;// 商品总额
	@ViewInject(R.id.tv_sendfreee)
	TextView tv_sendfreee;// 运费
	@ViewInject(R.id.tv_alldiscount)
	TextView tv_alldiscount;// 可用优惠券额度
	@ViewInject(R.id.tv_allowdiscount)
	TextView tv_allowdiscount;// 可使用优惠券额度
	@ViewInject(R.id.img_choose_discount)
	ImageView img_choose_discount;
	@ViewInject(R.id.tv_allticket)
	TextView tv_allticket;// 电子币额度
	@ViewInject(R.id.tv_allowticket)
	TextView tv_allowticket;// 可使用电子币额度
	@ViewInject(R.id.img_choose_ticket)
	ImageView img_choose_ticket;

	/**
	 * Switch states for the coupon and electronic currency; both start off, every pay-price
	 * formula below branches on them, and Submit sends them as the strings "true" or "false".
	 */
	boolean SeleDiscount = false;
	boolean SeleTicket = false;

	@ViewInject(R.id.tv_price)
	TextView tv_price;// 支付价格
	@ViewInject(R.id.lay_yes_adderss)
	LinearLayout lay_yes_adderss;
	@ViewInject(R.id.lay_no_adderss)
	LinearLayout lay_no_adderss;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_details)
	TextView tv_details;
	@ViewInject(R.id.et_content)
	EditText et_content;
	@ViewInject(R.id.lay_adderss)
	LinearLayout lay_adderss;
	@ViewInject(R.id.tv_need)
	TextView tv_need;

	@ViewInject(R.id.tv_freeetype)
	TextView tv_freeetype;
	@ViewInject(R.id.img_icon)
	ImageView img_icon;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.tv_integral)
	TextView tv_integral;
	@ViewInject(R.id.tv_jf)
	TextView tv_jf;
	@ViewInject(R.id.lay_jf)
	LinearLayout lay_jf;
	@ViewInject(R.id.lay_jfzf)
	LinearLayout lay_jfzf;
	@ViewInject(R.id.item_shopcart_tv_type)
	TextView item_shopcart_tv_type;
	@ViewInject(R.id.img_sign)
	ImageView img_sign;
	@ViewInject(R.id.lay_paytype)
	LinearLayout lay_paytype;
	@ViewInject(R.id.lay_dkq)
	LinearLayout lay_dkq;
	@ViewInject(R.id.lay_dzb)
	LinearLayout lay_dzb;

	/**
	 * Both popups are built on first use and then reused, so their listeners are attached only
	 * once.
	 */
	PopupWindow pwMM;
	EditText et_password;
	PopupWindow pwPay;
	/**
	 * Mirror of the password EditText, updated by its TextWatcher; the confirm button checks its
	 * length and the submit methods send it.
	 */
	String password = "";

	/**
	 * Holds the price just computed; every reader assigns it first, so no value carries over
	 * between calculations.
	 */
	float floa = 0;
	/**
	 * Formats prices with at least one integer digit and exactly two decimals, e.g. 75.5 becomes
	 * "75.50" and 0.456 becomes "0.46".
	 */
	DecimalFormat fnum = new DecimalFormat("##0.00");
	List<RecordsBin> records = new ArrayList<RecordsBin>();
	/**
	 * Stays empty until a confirm response supplies a default address or AddressActivity returns
	 * one; the pay button will not proceed while it is empty.
	 */
	String Id = "";// 地址id
	/**
	 * Product id taken from the integral or gift confirm response; IntegralSubmit and GiftSubmit
	 * send this rather than the intent extra.
	 */
	String integralId = "";
	String scope = "";
	String money = "";
	/**
	 * Set by a successful submit; PWpay's detail link reads this field at click time, so it opens
	 * the latest order.
	 */
	String orderId = "";
	/**
	 * Amounts are kept as the server's strings and parsed with Float.parseFloat at each use; until
	 * a confirm response fills them they are empty, and parsing an empty string throws
	 * NumberFormatException.
	 */
	String totalPrice = "";// 商品总额
	String payPrice = "";// 支付价格
	String postage = "";// 运费
	String coupon = "";// 可用优惠券
	String couponDeduction = "";// 可使用优惠券
	String elecCurrency = "";// 电子币
	String elecDeduction = "";// 可使用电子币
	/**
	 * Order mode from the intent, "integral", "price" or "gift"; it picks the layout, the confirm
	 * request, the submit request and whether an address change refetches postage.
	 */
	String type = "";

	/**
	 * Runs before the platform lifecycle; activity serves below as the context for inflating
	 * popups and loading images, and HY_R_layout_id names this screen's layout.
	 */
	public ConfirmOrderActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_confirmorder;
	}

	@Override
	protected void HY_init() {
		// HY_init expects the launching intent to carry a type extra, plus a scope extra for price
		// orders; both values are dereferenced directly.
		MyActivityManager.getInstance().addActivity(activity);
		type = getIntent().getExtras().getString("type");
		// Integral mode hides the cart list and both deduction rows and shows lay_jf and lay_jfzf
		// instead; IntegralConfirm fills the product card.
		if (type.equals("integral")) {// 积分商城
			lay_jf.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			lay_dkq.setVisibility(View.GONE);
			lay_dzb.setVisibility(View.GONE);
			lay_jfzf.setVisibility(View.VISIBLE);
			tv_need.setVisibility(View.GONE);
			tv_freeetype.setText("订单所需积分");
			IntegralConfirm();
		} else if (type.equals("price")) {// 金额
			lay_jf.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			scope = getIntent().getExtras().getString("scope");
			// Agent-scope price orders hide the coupon row, and later price calculations for this
			// scope follow the 20% electronic-currency rule.
			if (scope.equals("agent")) {
				lay_dkq.setVisibility(View.GONE);
			}
			Confirm();
		} else if (type.equals("gift")) {// 礼品
			// Gift mode also hides the payment-type row and the quantity, and relabels the product
			// price for the member price that GiftConfirm fills in.
			lay_jf.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			lay_dkq.setVisibility(View.GONE);
			lay_dzb.setVisibility(View.GONE);
			lay_jfzf.setVisibility(View.GONE);
			lay_paytype.setVisibility(View.GONE);
			tv_num.setVisibility(View.GONE);
			tv_need.setVisibility(View.GONE);
			tv_freeetype.setText("订单总金额");
			item_shopcart_tv_type.setText("会员价");
			GiftConfirm();
		}
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * One handler for the four annotated views; the two switch cases recompute tv_price locally
	 * from the stored strings and make no request.
	 */
	@OnClick({ R.id.lay_adderss, R.id.img_choose_discount,
			R.id.img_choose_ticket, R.id.tv_pay })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_adderss:
			// Opens the address picker with addtype 2; the chosen id comes back through
			// onActivityResult, which switches on the result code rather than on request code 1.
			Intent aIntent = new Intent(this.getApplicationContext(),
					AddressActivity.class);
			aIntent.putExtra("addtype", 2);
			startActivityForResult(aIntent, 1);
			break;
		case R.id.img_choose_discount:
			// Turning the coupon on resets tv_allowticket to the server's currency deduction and
			// subtracts the coupon deduction, plus the currency deduction if that switch is on;
			// e.g. total 100, postage 10, coupon 15, currency 20 gives ￥75.00.
			if (!SeleDiscount) {
				SeleDiscount = true;
				img_choose_discount
						.setBackgroundResource(R.drawable.ddqren_kaiguan_kai);
				tv_allowticket.setText(elecDeduction);
				if (SeleTicket) {
					floa = Float.parseFloat(totalPrice)
							+ Float.parseFloat(postage)
							- Float.parseFloat(couponDeduction)
							- Float.parseFloat(elecDeduction);
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				} else {
					floa = Float.parseFloat(totalPrice)
							+ Float.parseFloat(postage)
							- Float.parseFloat(couponDeduction);
					String d = fnum.format(floa);
					tv_price.setText("￥" + d);
				}
			} else {
				// Turning the coupon off restores the currency cap: when goods plus postage exceed
				// the balance, the server's deduction is shown, otherwise the whole sum, e.g. 30 +
				// 5 against a balance of 50 shows "35.0" because a float is concatenated.
				SeleDiscount = false;
				img_choose_discount
						.setBackgroundResource(R.drawable.ddqren_kaiguan_guan);
				if (Float.parseFloat(totalPrice) + Float.parseFloat(postage) > Float
						.parseFloat(elecCurrency)) {
					tv_allowticket.setText(elecDeduction);
				} else {
					tv_allowticket.setText(""
							+ (Float.parseFloat(totalPrice) + Float
									.parseFloat(postage)));
				}
				// The text just written to tv_allowticket is parsed back as the deduction, so the
				// cap must be set before this line; in the example above the price becomes ￥0.00.
				if (SeleTicket) {
					floa = Float.parseFloat(totalPrice)
							+ Float.parseFloat(postage)
							- Float.parseFloat(tv_allowticket.getText()
									.toString());
				} else {
					floa = Float.parseFloat(totalPrice)
							+ Float.parseFloat(postage);
				}
				String d = fnum.format(floa);
				tv_price.setText("￥" + d);
			}
			break;
		case R.id.img_choose_ticket:
			// Turning electronic currency on hides the agent notice; with the coupon also on, both
			// server deductions are subtracted.
			if (!SeleTicket) {
				SeleTicket = true;
				tv_need.setVisibility(View.GONE);
				img_choose_ticket
						.setBackgroundResource(R.drawable.ddqren_kaiguan_kai);
				if (SeleDiscount) {
					floa = Float.parseFloat(totalPrice)
							+ Float.parseFloat(postage)
							- Float.parseFloat(couponDeduction)
							- Float.parseFloat(elecDeduction);
					String d = fnum.format(floa);
					tv_price.setText("￥" + d);
				} else {
					// Without the coupon the deduction is capped by the balance: total 100,
					// postage 10, balance 50, deduction 50 gives ￥60.00, while total 30, postage
					// 5, balance 50 gives ￥0.00 and shows 35.0 as the deduction.
					if (Float.parseFloat(totalPrice) + Float.parseFloat(postage) > Float
							.parseFloat(elecCurrency)) {
						floa = Float.parseFloat(totalPrice)
								+ Float.parseFloat(postage)
								- Float.parseFloat(elecDeduction);
						tv_allowticket.setText(elecDeduction);
					} else {
						floa = 0;
						tv_allowticket.setText(""
								+ (Float.parseFloat(totalPrice) + Float
										.parseFloat(postage)));
					}
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				}
			} else {
				// Turning currency off when the stored permission is "agent" and the scope is
				// "agent" still charges 20% of the goods in currency: total 100 with postage 10
				// shows 20.00 in tv_need and ￥90.00 as the price.
				SeleTicket = false;
				img_choose_ticket
						.setBackgroundResource(R.drawable.ddqren_kaiguan_guan);
				if (MySharedPreference_2.get("permission", "-1",
						getApplicationContext()).equals("agent")
						&& scope.equals("agent")) {
					tv_need.setVisibility(View.VISIBLE);
					floa = (float) (Float.parseFloat(totalPrice) * 0.2);
					String dd = fnum.format(floa);
					tv_need.setText("!电子币关闭，商品金额的20%仍需由电子币支付，\n本次仍需支付电子币"
							+ dd);
					floa = (float) (Float.parseFloat(totalPrice) * 0.8 + Float
							.parseFloat(postage));
					String d = fnum.format(floa);
					tv_price.setText("￥" + d);
				} else {
					// In every other case the price falls back to goods plus postage, less the
					// coupon deduction if that switch is on.
					tv_need.setVisibility(View.GONE);
					if (SeleDiscount) {
						floa = Float.parseFloat(totalPrice)
								+ Float.parseFloat(postage)
								- Float.parseFloat(couponDeduction);
						String d = fnum.format(floa);
						tv_price.setText("￥" + d);
					} else {
						floa = Float.parseFloat(totalPrice)
								+ Float.parseFloat(postage);
						String dd = fnum.format(floa);
						tv_price.setText("￥" + dd);
					}
				}
			}

			break;
		case R.id.tv_pay:
			// Paying needs an address id; for an agent-scope price order the balance must also
			// cover 20% of the goods, e.g. a total of 300 needs 60, so a balance of 50 stops here
			// with a toast.
			if (Id.equals("")) {
				showToast("请选择收获地址");
			} else {
				if (type.equals("price")) {
					if (scope.equals("agent")) {
						if (Float.parseFloat(totalPrice) * 0.2 > Float
								.parseFloat(elecCurrency)) {
							showToast("电子币不够支付，快去兑换吧！");
							return;
						}
					}
				}
				// Only after these checks does the password flow start; haspwd chooses between
				// setting a password first and showing the entry popup.
				haspwd();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, so any activity started from here that returns result code
		// 1 with an Id extra is handled as an address choice.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			Id = data.getExtras().getString("Id");
			// GetAddress redraws the address block and, for price orders, Postage refetches
			// postage and deductions; the two requests run independently and update separate
			// views, so their order of arrival does not matter.
			GetAddress();
			if (type.equals("price")) {
				Postage();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Builds the password popup on the first call and reuses it afterwards; the six tv_ cells only
	 * mirror the EditText, and the confirm button routes to the submit method for the current
	 * type.
	 */
	private void PopwMM() {
		if (pwMM == null) {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_password, null);
			pwMM = new PopupWindow(v, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			pwMM.setBackgroundDrawable(new BitmapDrawable());
			et_password = (EditText) v.findViewById(R.id.et_password);
			final TextView tv_1 = (TextView) v.findViewById(R.id.tv_1);
			final TextView tv_2 = (TextView) v.findViewById(R.id.tv_2);
			final TextView tv_3 = (TextView) v.findViewById(R.id.tv_3);
			final TextView tv_4 = (TextView) v.findViewById(R.id.tv_4);
			final TextView tv_5 = (TextView) v.findViewById(R.id.tv_5);
			final TextView tv_6 = (TextView) v.findViewById(R.id.tv_6);
			final TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
			final TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
			tv_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the text also fires the watcher, but password is reset here too so
					// the next confirm starts from an empty value.
					et_password.setText("");
					password = "";
					pwMM.dismiss();
				}
			});
			tv_true.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fewer than six characters only raises a toast; otherwise the type chosen in
					// HY_init picks the submit request.
					if (password.length() < 6) {
						showToast("请输入完整的密码");
					} else {
						if (type.equals("integral")) {
							IntegralSubmit(v);
						} else if (type.equals("price")) {
							Submit(v);
						} else if (type.equals("gift")) {
							GiftSubmit(v);
						}
					}
				}
			});
			et_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Each cell shows a star when the length equals its position and is cleared
					// when the length drops below it; cells below the current length keep their
					// star, e.g. deleting from 3 to 2 clears tv_3 and leaves tv_1 and tv_2
					// starred.
					if (s.length() == 1) {
						tv_1.setText("*");
					} else if (s.length() < 1) {
						tv_1.setText("");
					}
					if (s.length() == 2) {
						tv_2.setText("*");
					} else if (s.length() < 2) {
						tv_2.setText("");
					}
					if (s.length() == 3) {
						tv_3.setText("*");
					} else if (s.length() < 3) {
						tv_3.setText("");
					}
					if (s.length() == 4) {
						tv_4.setText("*");
					} else if (s.length() < 4) {
						tv_4.setText("");
					}
					if (s.length() == 5) {
						tv_5.setText("*");
					} else if (s.length() < 5) {
						tv_5.setText("");
					}
					if (s.length() == 6) {
						tv_6.setText("*");
						Tools.hideInput(getApplication(), v);
					} else if (s.length() < 6) {
						tv_6.setText("");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Copying the text after each edit is what makes the typed value reach the
					// confirm button's length check and the submit requests.
					password = s.toString();
					System.out.println("-----2---");
				}
			});
		}
		// Focusable is set before showing so the EditText in the popup can take key input; the
		// popup is anchored to ll_main, which must exist in this layout.
		pwMM.setFocusable(true);
		pwMM.showAtLocation((View) this.findViewById(R.id.ll_main), Gravity.CENTER, 0,
				0);
	}

	// 获取地址
	public void GetAddress() {
		// Fetches the address just chosen by Id; only the address views change here, and prices
		// are left to Postage.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Like every request in this class, it sends the stored memberId and token, with "-1" when
		// a preference is missing.
		params.add("id", Id);
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.get(AppConfig.URL + "scure" + "/address?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								lay_no_adderss.setVisibility(View.GONE);// 选择地址
								lay_yes_adderss.setVisibility(View.VISIBLE);// 地址信息
								JSONObject data = json.getJSONObject("data");
								String zoneDescribe = data
										.getString("zoneDescribe");
								String street = data.getString("street");
								// The detail line is the zone description and the street joined
								// with no separator.
								tv_details.setText(zoneDescribe + street);
								String consignee = data.getString("consignee");
								tv_name.setText(consignee);
								String phone = data.getString("phone");
								tv_phone.setText(phone);
								break;
							// A 403 from any request here toasts that the user is disabled and
							// calls ExitLog.
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								// Any other code falls back to the choose-address block and toasts
								// the server's data text, while Id keeps the newly chosen value.
								lay_no_adderss.setVisibility(View.VISIBLE);// 选择地址
								lay_yes_adderss.setVisibility(View.GONE);// 地址信息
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
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 确认订单
	public void Confirm() {
		// Loads the price order summary; on the first call from HY_init Id is still empty, so any
		// address shown comes from the response.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("addressId", Id);
		params.add("scope", scope);
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/confirm?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								payPrice = data.getString("payPrice");
								// payPrice is shown at once but replaced further down by the
								// locally computed price, which assumes both switches are off.
								tv_price.setText("￥" + payPrice);
								postage = data.getString("postage");
								tv_sendfreee.setText("￥" + postage);
								String coupon = data.getString("coupon");
								tv_alldiscount.setText(coupon);
								couponDeduction = data
										.getString("couponDeduction");
								tv_allowdiscount.setText(couponDeduction);
								// org.json's getString returns "null" for a JSON null, so this
								// test tells an absent address apart from an address object.
								if (data.getString("address").equals("null")) {
									lay_no_adderss
											.setVisibility(View.VISIBLE);// 选择地址
									lay_yes_adderss.setVisibility(View.GONE);// 地址信息
								} else {
									lay_no_adderss.setVisibility(View.GONE);// 选择地址
									lay_yes_adderss
											.setVisibility(View.VISIBLE);// 地址信息
									JSONObject addjson = data
											.getJSONObject("address");
									String phone = addjson.getString("phone");
									tv_phone.setText(phone);
									String consignee = addjson
											.getString("consignee");
									tv_name.setText(consignee);
									String deliveryAddress = addjson
											.getString("deliveryAddress");
									tv_details.setText(deliveryAddress);
									// Taking the default address id here lets the user pay without
									// opening the address picker.
									Id = addjson.getString("id");
								}
								String canUseCoupon = data
										.getString("canUseCoupon");
								// Only the exact string "false" disables the switch;
								// setClickable(false) stops it from taking taps, and any other
								// value enables it.
								if (canUseCoupon.equals("false")) {
									img_choose_discount.setClickable(false);
								} else {
									img_choose_discount.setClickable(true);
								}
								elecCurrency = data.getString("elecCurrency");
								tv_allticket.setText(elecCurrency);
								elecDeduction = data.getString("elecDeduction");
								String canUseElec = data
										.getString("canUseElec");
								if (canUseElec.equals("false")) {
									img_choose_ticket.setClickable(false);
								} else {
									img_choose_ticket.setClickable(true);
								}

								JSONObject cart = data.getJSONObject("cart");
								totalPrice = cart.getString("totalPrice");
								tv_allfreee.setText("￥" + totalPrice);
								// Same cap rule as the switches: total 100, postage 10, balance 50
								// shows the server deduction, while total 30, postage 5 shows
								// "35.0".
								if (Float.parseFloat(totalPrice)
										+ Float.parseFloat(postage) > Float
										.parseFloat(elecCurrency)) {
									tv_allowticket.setText(elecDeduction);
								} else {
									tv_allowticket
											.setText(""
													+ (Float.parseFloat(totalPrice) + Float
															.parseFloat(postage)));
								}
								// The starting price assumes the currency switch is off, so
								// agent-permission users in agent scope see the 20% notice, e.g.
								// total 200, postage 12 gives 40.00 in currency and ￥172.00 in
								// cash.
								if (MySharedPreference_2.get("permission", "-1",
										getApplicationContext()).equals(
										"agent")
										&& scope.equals("agent")) {
									tv_need.setVisibility(View.VISIBLE);
									floa = (float) (Float
											.parseFloat(totalPrice) * 0.2);
									String dd = fnum.format(floa);
									tv_need.setText("!电子币关闭，商品金额的20%仍需由电子币支付，\n本次仍需支付电子币"
											+ dd);
									floa = (float) (Float
											.parseFloat(totalPrice) * 0.8 + Float
											.parseFloat(postage));
									String d = fnum.format(floa);
									tv_price.setText("￥" + d);
								} else {
									tv_need.setVisibility(View.GONE);
									floa = Float.parseFloat(totalPrice)
											+ Float.parseFloat(postage);
									String d = fnum.format(floa);
									tv_price.setText("￥" + d);
								}
								Gson gson = new Gson();
								// This local type shadows the order-mode field inside the case;
								// TypeToken supplies the generic List<RecordsBin> type, which Gson
								// cannot get from the erased class.
								Type type = new TypeToken<List<RecordsBin>>() {
								}.getType();
								records = gson.fromJson(
										cart.getString("records"), type);
								adapter = new PayAdapter(activity, records);
								list.setAdapter(adapter);
								Tools.setListViewHeightBasedOnChildren(list);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							// dismissLoading runs after every branch of the switch and again in
							// the catch, so a malformed reply still closes what showLoading
							// opened.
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
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 确认提交
	public void Submit(View v) {
		// Posts the price order with the password, address, remark, scope and both switch states;
		// the money value in the reply decides the next screen.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("password", password);
		params.add("addressId", Id);
		params.add("remark", et_content.getText().toString());
		params.add("scope", scope);
		params.add("useCoupon", String.valueOf(SeleDiscount));
		params.add("useElec", String.valueOf(SeleTicket));
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.post(AppConfig.URL + "scure/order/submit?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// The password is cleared and the popup closed before branching,
								// so both outcomes leave them reset.
								password = "";
								pwMM.dismiss();
								JSONObject data = json.getJSONObject("data");
								orderId = data.getString("orderId");
								money = data.getString("money");
								// Zero is matched only as the exact strings "0.0", "0" or "0.00";
								// any other text, such as "0.000", opens PayActivity with money
								// and orderId, and this screen then finishes.
								if (money.equals("0.0")
										|| money.equals("0")
										|| money.equals("0.00")) {
									PWpay();
								} else {
									Intent intent = new Intent(getApplicationContext(), PayActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
									password = "";
									pwMM.dismiss();
									finish();
								}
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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 积分确认订单
	public void IntegralConfirm() {
		// Loads the integral order summary for the productId extra; as in Confirm, an empty Id
		// leaves the address to the response.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("addressId", Id);
		params.add("productId", getIntent().getExtras().getString("productId"));
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		System.out.println("------IntegralConfirm------" + AppConfig.URL
				+ "scure/order/integral/confirm?");
		client.get(AppConfig.URL + "scure/order/integral/confirm?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								// Here payPrice holds the integral amount: 500 shows as "500分" in
								// the total and "-500分" in the integral row, while the cash price
								// is the postage alone, e.g. postage 8 shows ￥8.
								payPrice = data.getString("integral");
								tv_allfreee.setText(payPrice + "分");
								tv_jf.setText("-" + payPrice + "分");
								postage = data.getString("postage");
								tv_sendfreee.setText("￥" + postage);
								tv_price.setText("￥" +postage);
								if (data.getString("address").equals("null")) {
									lay_no_adderss
											.setVisibility(View.VISIBLE);// 选择地址
									lay_yes_adderss.setVisibility(View.GONE);// 地址信息
								} else {
									lay_no_adderss.setVisibility(View.GONE);// 选择地址
									lay_yes_adderss
											.setVisibility(View.VISIBLE);// 地址信息
									JSONObject addjson = data
											.getJSONObject("address");
									String phone = addjson.getString("phone");
									tv_phone.setText(phone);
									String consignee = addjson
											.getString("consignee");
									tv_name.setText(consignee);
									String deliveryAddress = addjson
											.getString("deliveryAddress");
									tv_details.setText(deliveryAddress);
									Id = addjson.getString("id");
								}
								JSONObject product = data
										.getJSONObject("product");
								String name = product.getString("name");
								tv_title.setText(name);
								Tools.ImageLoaderShow(activity,
										product.getString("pictureUrl"),
										img_icon);
								String integral = product.getString("integral");
								tv_integral.setText(integral);
								// IntegralSubmit sends this product id from the response, not the
								// intent extra.
								integralId = product.getString("productId");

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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 积分确认提交
	public void IntegralSubmit(View v) {
		// Posts the integral order without scope or switch states; the reply is handled as in
		// Submit.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("password", password);
		params.add("addressId", Id);
		params.add("productId", integralId);
		params.add("remark", et_content.getText().toString());
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.post(AppConfig.URL + "scure/order/integral/submit?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								password = "";
								pwMM.dismiss();
								JSONObject data = json.getJSONObject("data");
								orderId = data.getString("orderId");
								money = data.getString("money");
								if (money.equals("0.0")
										|| money.equals("0")
										|| money.equals("0.00")) {
									PWpay();
								} else {
									Intent intent = new Intent(getApplicationContext(), PayActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
									password = "";
									pwMM.dismiss();
									finish();
								}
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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 礼品确认订单
	public void GiftConfirm() {
		// Loads the gift order summary; the price shown is the member price plus postage.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("addressId", Id);
		params.add("productId", getIntent().getExtras().getString("productId"));
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/gift/confirm?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								postage = data.getString("postage");
								tv_sendfreee.setText("￥" + postage);
								if (data.getString("address").equals("null")) {
									lay_no_adderss
											.setVisibility(View.VISIBLE);// 选择地址
									lay_yes_adderss.setVisibility(View.GONE);// 地址信息
								} else {
									lay_no_adderss.setVisibility(View.GONE);// 选择地址
									lay_yes_adderss
											.setVisibility(View.VISIBLE);// 地址信息
									JSONObject addjson = data
											.getJSONObject("address");
									String phone = addjson.getString("phone");
									tv_phone.setText(phone);
									String consignee = addjson
											.getString("consignee");
									tv_name.setText(consignee);
									String deliveryAddress = addjson
											.getString("deliveryAddress");
									tv_details.setText(deliveryAddress);
									Id = addjson.getString("id");
								}
								JSONObject product = data
										.getJSONObject("product");
								String name = product.getString("name");
								tv_title.setText(name);
								Tools.ImageLoaderShow(activity,
										product.getString("pictureUrl"),
										img_icon);
								String priceMember = product
										.getString("priceMember");
								tv_integral.setText("￥" + priceMember);
								integralId = product.getString("productId");
								tv_allfreee.setText("￥" + priceMember);
								// The sum is concatenated as a float without fnum, so member price
								// 99 and postage 10 display as ￥109.0 rather than ￥109.00.
								tv_price.setText("￥" + (Float.parseFloat(priceMember)
										+ Float.parseFloat(postage)));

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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 礼品确认提交
	public void GiftSubmit(View v) {
		// Posts the gift order with the product id from GiftConfirm; a zero money string shows
		// PWpay, anything else opens PayActivity and finishes.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("password", password);
		params.add("addressId", Id);
		params.add("productId", integralId);
		params.add("remark", et_content.getText().toString());
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.post(AppConfig.URL + "scure" + "/order/gift/submit?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								password = "";
								pwMM.dismiss();
								JSONObject data = json.getJSONObject("data");
								orderId = data.getString("orderId");
								money = data.getString("money");
								if (money.equals("0")
										|| money.equals("0.0")
										|| money.equals("0.00")) {
									PWpay();
								} else {
									Intent intent = new Intent(getApplicationContext(), PayActivity.class);
									intent.putExtra("money", money);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
									finish();
								}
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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 无需付款时的下单成功确认
	public void PWpay() {
		// Shows the popup used when nothing is left to pay; it is built once, and its detail link
		// opens OrderDetailsActivity for the current orderId, then closes the popup and this
		// screen.
		if (pwPay == null) {
			View v = LayoutInflater.from(activity).inflate(R.layout.popw_pay,
					null);
			pwPay = new PopupWindow(v, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			pwPay.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_details = (TextView) v.findViewById(R.id.tv_details);
			// This local tv_details is the popup's own view and shadows the address field of the
			// same name.
			tv_details.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), OrderDetailsActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
					pwPay.dismiss();
					finish();
				}
			});
		}
		pwPay.setFocusable(true);
		pwPay.showAtLocation((View) this.findViewById(R.id.ll_main), Gravity.CENTER, 0,
				0);
	}

	// 更换地址后重新获取运费及抵扣额度
	public void Postage() {
		// Repeats order/confirm with the new address and scope but keeps only total, deductions
		// and postage; elecCurrency, the can-use flags and the cart list stay as Confirm left
		// them.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("addressId", Id);
		params.add("scope", scope);
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/confirm?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								JSONObject cart = data.getJSONObject("cart");
								totalPrice = cart.getString("totalPrice");
								elecDeduction = data
										.getString("elecDeduction");
								tv_allowticket.setText(elecDeduction);
								couponDeduction = data
										.getString("couponDeduction");
								tv_allowdiscount.setText(couponDeduction);
								postage = data.getString("postage");
								tv_sendfreee.setText("￥" + postage);
								// The fields are assigned before newPay runs, which matters
								// because newPay's last branch reads totalPrice and postage from
								// the fields rather than from its arguments.
								newPay(totalPrice, postage, elecDeduction,
										couponDeduction);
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
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 按当前选择的抵扣方式重新计算支付价格
	public void newPay(String total, String post, String elec, String coup) {
		// Here agent pricing depends only on scope, not on the stored permission: with currency on
		// the deduction is subtracted; with it off, total 200 and postage 12 give ￥172.00 and a
		// 40.00 notice, though tv_need's visibility is left as it was.
		if (scope.equals("agent")) {
			if (SeleTicket) {
				floa = Float.parseFloat(total) + Float.parseFloat(post)
						- Float.parseFloat(elec);
				String dd = fnum.format(floa);
				tv_price.setText("￥" + dd);
			} else {
				floa = (float) (Float.parseFloat(total) * 0.8 + Float
						.parseFloat(post));
				String d = fnum.format(floa);
				tv_need.setText("!电子币关闭，商品金额的20%仍需由电子币支付，\n本次仍需支付电子币"
						+ fnum.format(Float.parseFloat(total) * 0.2));
				tv_price.setText("￥" + d);
			}
		} else {
			// Other scopes repeat the switch formulas from onClick, so a new address keeps the
			// user's current choices.
			if (SeleTicket) {
				if (SeleDiscount) {
					tv_allowticket.setText(elecDeduction);
					floa = Float.parseFloat(total) + Float.parseFloat(post)
							- Float.parseFloat(elec) - Float.parseFloat(coup);
					tv_allowticket.setText(elecDeduction);
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				} else {
					// Currency alone is capped by the deduction passed in: total 100, postage 10,
					// deduction 50 gives ￥60.00, while total 30, postage 5, deduction 50 gives
					// ￥0.00 and shows 35.0.
					if (Float.parseFloat(total) + Float.parseFloat(post) > Float
							.parseFloat(elec)) {
						floa = Float.parseFloat(total) + Float.parseFloat(post)
								- Float.parseFloat(elec);
						tv_allowticket.setText(elecDeduction);
					} else {
						floa = 0;
						tv_allowticket.setText(""
								+ (Float.parseFloat(total) + Float
										.parseFloat(post)));
					}
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				}
			} else {
				if (SeleDiscount) {
					tv_allowticket.setText(elecDeduction);
					floa = Float.parseFloat(total) + Float.parseFloat(post)
							- Float.parseFloat(coup);
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				} else {
					// With both switches off, the shown cap is recomputed against elecCurrency
					// from the earlier Confirm, and the price is goods plus postage.
					if (Float.parseFloat(totalPrice) + Float.parseFloat(postage) > Float
							.parseFloat(elecCurrency)) {
						tv_allowticket.setText(elecDeduction);
					} else {
						tv_allowticket.setText(""
								+ (Float.parseFloat(totalPrice) + Float
										.parseFloat(postage)));
					}
					floa = Float.parseFloat(total) + Float.parseFloat(post);
					String dd = fnum.format(floa);
					tv_price.setText("￥" + dd);
				}
			}
		}
	}

	// 判断后台是否已经设置过支付密码
	public void haspwd() {
		// Asks whether a payment password exists: the data string "false" opens SetMiMaActivity
		// with type "2", and anything else shows the password popup.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get(
				"memberId", "-1", getApplicationContext()));
		params.add(
				"token",
				MySharedPreference_2.get("token", "-1",
						getApplicationContext()));
		client.get(AppConfig.URL + "scure" + "/member/center/haspwd?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								if (json.getString("data").equals("false")) {
									Intent it = new Intent(
											getApplicationContext(), SetMiMaActivity.class);
									it.putExtra("type", "2");
									startActivity(it);
								} else {
									PopwMM();
								}
								break;
							default:
								// Duration 0 is Toast.LENGTH_SHORT; JSON errors here are only
								// printed, so a malformed reply leaves the screen unchanged.
								Toast.makeText(getApplicationContext(),
										json.getString("data"), 0).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}
}

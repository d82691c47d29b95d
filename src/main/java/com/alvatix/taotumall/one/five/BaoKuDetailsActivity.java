/*
 * Shows one won lottery item and lets the user claim it. HY_init decodes a JSON list of BaoKuBean
 * from the launching Intent and fills the header from the entry at "position". Each onResume calls
 * OrderDetail, whose reply picks which buttons and detail rows are visible. The buttons start one
 * of three flows: open another screen; the recharge chain pwChongZhi → haspwd → PopwMM →
 * PayPassword → treasurysRecharge; or the card chain getKaMi → GetCode (with a countdown) →
 * VerifyCode → ECardActivity. All flows read the shared dateList and position, and the password
 * flow also reads the shared password field.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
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

/**
 * Every handler here indexes dateList with position, so both must stay valid for as long as the
 * activity lives.
 */
public class BaoKuDetailsActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv)
	private TextView tv;

	@ViewInject(R.id.img_icon)
	ImageView img_icon;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_goods)
	private TextView tv_goods;

	@ViewInject(R.id.tv_num)
	private TextView tv_num;

	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	@ViewInject(R.id.tv_tixing)
	private TextView tv_tixing;
	/**
	 * Stays -1 only until HY_init, which replaces it with the Intent extra or 0 when the extra is
	 * absent.
	 */
	int position = -1;

	@ViewInject(R.id.tv_joinnum)
	private TextView tv_joinnum;

	@ViewInject(R.id.tv_a)
	private TextView tv_a;

	@ViewInject(R.id.tv_b)
	private TextView tv_b;

	@ViewInject(R.id.lay_details)
	LinearLayout lay_details;
	@ViewInject(R.id.lay_1)
	LinearLayout lay_1;
	@ViewInject(R.id.lay_2)
	LinearLayout lay_2;
	@ViewInject(R.id.lay_3)
	LinearLayout lay_3;
	@ViewInject(R.id.lay_4)
	LinearLayout lay_4;
	@ViewInject(R.id.tv_11)
	private TextView tv_11;
	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	@ViewInject(R.id.tv_22)
	private TextView tv_22;
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	@ViewInject(R.id.tv_33)
	private TextView tv_33;
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	@ViewInject(R.id.tv_44)
	private TextView tv_44;

	@ViewInject(R.id.tv_err)
	private TextView tv_err;
	/**
	 * Filled in HY_init for goods types 1, 2 and 3 only; for type 5 or any other type it keeps the
	 * empty string.
	 */
	private String amount = "";

	/**
	 * The empty list is only a placeholder, because HY_init replaces the reference with the list
	 * Gson decodes.
	 */
	private List<BaoKuBean> dateList = new ArrayList<BaoKuBean>();

	EditText et_password;
	/**
	 * Kept in step with et_password by its afterTextChanged callback, cleared by the exit button,
	 * and sent as payPassword by PayPassword.
	 */
	String password = "";

	/**
	 * Built on the first PopwMM call and reused afterwards, so et_password and its listeners all
	 * belong to that first inflation.
	 */
	PopupWindow pwMM;

	/**
	 * Fills the base class fields activity and HY_R_layout_id at construction, before any
	 * lifecycle method of the base runs.
	 */
	public BaoKuDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_baokudetails;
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

		// With no "position" extra this falls back to 0. The Intent must also carry a "json" extra
		// that decodes to a list long enough for that index, or the get calls below throw.
		position = getIntent().getIntExtra("position", 0);
		Gson gson = new Gson();
		Type typetoken = new TypeToken<List<BaoKuBean>>() {
		}.getType();
		dateList = gson.fromJson(getIntent().getExtras().getString("json"),
				typetoken);

		// Here goodsType must be non-null, because equals is called on it directly. Types other
		// than 1, 2, 3 and 5 leave the title as the layout set it.
		if (dateList.get(position).getGoodsType().equals("1")) {//充值手机
			tv_title.setText("充值手机");
			amount = dateList.get(position).getAmount();
		} else if (dateList.get(position).getGoodsType().equals("2")) {//充值油卡
			tv_title.setText("充值油卡");
			amount = dateList.get(position).getAmount();
		} else if (dateList.get(position).getGoodsType().equals("3")) {//京东E卡
			tv_title.setText("京东E卡");
			amount = dateList.get(position).getAmount();
		} else if (dateList.get(position).getGoodsType().equals("5")) {//大礼包
			tv_title.setText("大礼包");
		}
		// For eventNo 12 and title "X" the text becomes "[第12期] X". Splitting on "]" gives temp[0]
		// = "[第12期", which is 5 chars long, so the blue span covers indices 0 to 6, the bracketed
		// part including the closing bracket. Only the first "]" matters, so a bracket inside the
		// title does not shift the span.
		String str = "[" + "第" + dateList.get(position).getEventNo() + "期" + "] "
				+ dateList.get(position).getEventTitle();
		tv_goods.setText(str);
		String temp[] = tv_goods.getText().toString().split("]");
		SpannableStringBuilder style = new SpannableStringBuilder(tv_goods
				.getText().toString());
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.blue)), 0, temp[0].length() + 1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_goods.setText(style);
		// These values come straight from the bean entry picked by position; only the reveal time
		// gets a fixed label in front.
		tv_num.setText(dateList.get(position).getRaidersNo());
		tv_joinnum.setText(dateList.get(position).getEnterCount());
		tv_time.setText("揭晓时间: " + dateList.get(position).getUnveiledTime());
		Tools.ImageLoaderShow(activity, dateList.get(position).getPicture(), img_icon);

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * The four buttons share one Intent object, but only the branches that set a target class
	 * start it.
	 */
	@OnClick({ R.id.tv_ok, R.id.tv_a, R.id.tv_b, R.id.tv_44 })
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		// Types 1 and 2 both open PhoneCZActivity and pass the same position and raw JSON, so that
		// screen can decode the same entry. Type 3 opens the card-code popup and returns before
		// startActivity. Any other type, null included, reaches startActivity with no target class
		// set.
		case R.id.tv_b://充值手机or油卡
			if (dateList.get(position).getGoodsType() != null
					&& dateList.get(position).getGoodsType().equals("1")) {
				it.setClass(activity, PhoneCZActivity.class);

			} else if (dateList.get(position).getGoodsType() != null
					&& dateList.get(position).getGoodsType().equals("2")) {
				it.setClass(activity, PhoneCZActivity.class);

			} else if (dateList.get(position).getGoodsType() != null
					&& dateList.get(position).getGoodsType().equals("3")) {//E卡的时候
				getKaMi(v);
				return;
			}
			it.putExtra("position", position);
			it.putExtra("json", getIntent().getExtras().getString("json"));
			startActivity(it);
			break;
		case R.id.tv_a:
			// Opens the confirmation popup, the first step of the coin-recharge chain.
			pwChongZhi(v);
			break;
		case R.id.tv_ok://晒单
			// The share screen gets the event, goods and event-type ids of the selected entry.
			it.setClass(activity, ShaiDanGuiZeActivity.class);
			it.putExtra("eventId", dateList.get(position).getEventsId());
			it.putExtra("goodsId", dateList.get(position).getGoodsId());
			it.putExtra("eventsType", dateList.get(position).getEventsType());
			activity.startActivity(it);
			break;
		case R.id.tv_44:
			// The current text of tv_44 is used as the URI for ACTION_VIEW. OrderDetail only
			// underlines it (via Tools.addTextViewDownline) in the gift-card rows.
			Uri uri = Uri.parse(tv_44.getText().toString());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that after coming back from PhoneCZActivity,
		// SetMiMaActivity or the share screen, the buttons show the latest recharge state.
		OrderDetail();
	}

	/* 加密充值请求参数 */
	public String Ase1() {
		// Builds a map of eventId, orderId and amount from the selected entry, plus the stored
		// memberId, with "-1" as the fallback argument. It serializes the map with Gson and passes
		// the JSON to AESUtil.encrypt. HashMap gives no fixed key order in that JSON. If
		// encryption throws, the exception is swallowed and the empty string in userName is
		// returned.
		String userName = "";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("eventId", dateList.get(position).getEventsId());
		map.put("orderId", dateList.get(position).getOrderId());
		map.put("amount", dateList.get(position).getAmount());
		map.put("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));// 用户Id
		Gson gson = new Gson();
		try {
			userName = AESUtil.encrypt(gson.toJson(map).toString());

		} catch (Exception e) {
		}
		return userName;
	}

	// 充值夺宝币
	private void treasurysRecharge() {
		// Reached only after PayPassword reports success. It sends the encrypted payload from Ase1
		// as the single "content" parameter.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("content", Ase1());
		client.post(AppConfig.DB_URL + "op_treasurysRecharge?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// new String(bytes) decodes with the platform default charset.
						String result = new String(response);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							// success is compared as the string "true". On a match, the message is
							// shown and the screen finishes.
							if (json.getString("success").equals("true")) {
								showToast(json.getString("msg"));
								finish();

							} else {
								showToast(json.getString("msg"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// This sits after the catch, so the loading indicator is dismissed even
						// when the reply is not valid JSON.
						dismissLoading();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});

	}

	/**
	 * Shows a full-screen six-digit password popup, creating it only on the first call. vi serves
	 * only as the anchor for showAtLocation.
	 */
	private void PopwMM(final View vi) {
		if (pwMM == null) {
			final View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_password, null);
			pwMM = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			pwMM.setBackgroundDrawable(new BitmapDrawable());
			et_password = (EditText) v.findViewById(R.id.et_password);
			// These locals shadow the activity's tv_1, tv_2 and tv_3 fields, so the masking code
			// below touches only the popup's own slots.
			final TextView tv_1 = (TextView) v.findViewById(R.id.tv_1);
			final TextView tv_2 = (TextView) v.findViewById(R.id.tv_2);
			final TextView tv_3 = (TextView) v.findViewById(R.id.tv_3);
			final TextView tv_4 = (TextView) v.findViewById(R.id.tv_4);
			final TextView tv_5 = (TextView) v.findViewById(R.id.tv_5);
			final TextView tv_6 = (TextView) v.findViewById(R.id.tv_6);
			TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
			TextView tv_true = (TextView) v.findViewById(R.id.tv_true);

			tv_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the EditText also fires the TextWatcher, which blanks every mask
					// slot and sets password back to "".
					et_password.setText("");
					password = "";
					pwMM.dismiss();
				}
			});

			tv_true.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any password shorter than six characters is rejected here, so PayPassword is
					// never called with a shorter one.
					if (password.length() < 6) {
						Toast.makeText(activity, "请输入完整的密码",
								Toast.LENGTH_SHORT).show();
					} else {
						pwMM.dismiss();
						// The popup is closed before the network check starts; PayPassword reads
						// password from the shared field.
						PayPassword();
					}
				}
			});

			et_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Slot n gets a star when the length is exactly n and is cleared when the
					// length drops below n. Typing to three characters fills slots 1 to 3 one by
					// one; deleting back to two clears only slot 3.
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
						// Here v is the popup's inflated root view, captured from the enclosing
						// scope; the keyboard is hidden once the sixth character arrives.
						Tools.hideInput(activity, v);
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
					// This runs after onTextChanged for every edit, so password always matches the
					// EditText contents.
					password = s.toString();
					System.out.println("-----2---");

				}
			});


		}

		// Shown again on every call, including when the popup was built earlier.
		pwMM.showAtLocation(vi, Gravity.CENTER, 0, 0);

	}

	/* 检验是否设置密码 */
	public void haspwd(final View vi) {
		// Sends memberId and token, each with "-1" as the fallback argument, to the haspwd
		// endpoint. On code 200, a data value of "false" opens SetMiMaActivity with type "2"; any
		// other data value opens the password popup. Any other code shows the server's data text.
		// No loading indicator is used for this request.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		client.get(AppConfig.URL + "scure/member/center/haspwd?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] arg1,
										  byte[] response) {
						String result = new String(response);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
								case 200:
									if (json.getString("data").equals("false")) {// 没有密码
										Intent it = new Intent(activity,
												SetMiMaActivity.class);
										it.putExtra("type", "2");
										activity.startActivity(it);
									} else {
										PopwMM(vi);

									}
									break;

								default:
									Toast.makeText(activity,
											json.getString("data"),
											Toast.LENGTH_SHORT).show();
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
										  byte[] errorResponse, Throwable e) {
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Built on the first pwChongZhi call and reused, so the confirm listener keeps the view passed
	 * on that first call as its anchor.
	 */
	private PopupWindow pw_cz;

	// 弹出充值确认窗口
	private void pwChongZhi(final View view) {
		// Inflates the shared notice layout once and relabels it as a coin-recharge confirmation.
		if (null == pw_cz) {
			View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice,
					null);
			pw_cz = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			pw_cz.setBackgroundDrawable(new BitmapDrawable());
			// 设置弹窗的内容
			TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
			tv_notice.setText("充值");
			TextView tv_notice_content = (TextView) v
					.findViewById(R.id.tv_notice_content);
			tv_notice_content.setText("是否确认充值夺宝币？\n充值后可在我的夺宝币余额中查看");
			TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
			tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));

			tv_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pw_cz.dismiss();
				}
			});
			TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
			tv_true.setText("充值");
			tv_true.setTextColor(activity.getResources().getColor(R.color.blue));

			tv_true.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// haspwd only starts an asynchronous request, so the popup can close right
					// away; the password popup or SetMiMaActivity appears when the reply arrives.
					haspwd(view);
					pw_cz.dismiss();
				}
			});

		}

		pw_cz.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private PopupWindow pw_km1;
	private PopupWindow pw_km2;
	/**
	 * These are fields rather than locals because GetCode, VerifyCode and MyCountDownTimer read
	 * them. They point into the most recent popw_kami inflation.
	 */
	TextView tv_code;
	EditText et_code;

	/**
	 * Unlike the other popups, this one is inflated anew on every call, so each opening starts at
	 * its first stage. The label of tv_ok records which stage the popup is in.
	 */
	private void getKaMi(View view) {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_kami, null);
		pw_km1 = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw_km1.setBackgroundDrawable(new BitmapDrawable());
		final TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		final TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
		final TextView tv_ok = (TextView) v.findViewById(R.id.tv_ok);
		final LinearLayout lay_code = (LinearLayout) v
				.findViewById(R.id.lay_code);
		et_code = (EditText) v.findViewById(R.id.et_code);
		tv_code = (TextView) v.findViewById(R.id.tv_code);
		tv_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetCode();
			}
		});

		v.findViewById(R.id.img_del).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw_km1.dismiss();
			}
		});

		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// First tap: while the label still reads "马上兑换", the tap switches the popup to
				// code entry and relabels the button "确定". Every later tap goes to the else branch
				// and submits the code.
				if (tv_ok.getText().toString().equals("马上兑换")) {
					String phone = MySharedPreference_2.get("phone", "",
							activity);
					String myPhone = "";
					if (!phone.equals("")) {
						// Masks the stored phone as its first three chars, four stars, then
						// everything from index 7, so "12345678901" becomes "123****8901". This
						// assumes at least seven characters; an empty phone is skipped and shows
						// nothing after the account text.
						myPhone = phone.substring(0, 3) + "****"
								+ phone.substring(7);
					}
					tv_ok.setText("确定");
					tv_notice.setText("安全验证，您的账户" + myPhone);
					tv_content.setVisibility(View.GONE);
					lay_code.setVisibility(View.VISIBLE);
				} else {
					// An empty code is caught locally; any non-empty text is sent to the server
					// for checking.
					if (et_code.getText().toString().equals("")) {
						showToast("请输入验证码");
					} else {
						VerifyCode();
					}
				}
			}
		});
		pw_km1.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Asks the server to send an SMS code to the stored phone. Code 200 starts the 60-second
	 * countdown on tv_code; other codes show the server's data text, and unparsable replies show a
	 * busy message. A transport failure only hides the loading indicator.
	 */
	public void GetCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone",
				MySharedPreference_2.get("phone", "", activity));
		client.get(AppConfig.URL + "sms/code/send?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] arg1,
										  byte[] response) {
						String Result = new String(response);
						System.out.println("-----Result------" + Result);

						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
								case 200:// 200成功
									startTimer();
									break;
								default:
									showToast(jsonObject.getString("data"));
									break;

							}
							dismissLoading();
						} catch (JSONException e) {
							showToast("网络繁忙，请稍后再试。");
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
										  byte[] errorResponse, Throwable arg3) {
						dismissLoading();
					}
				});
	}

	/**
	 * Sends the stored phone and the typed code. On code 200 it opens ECardActivity with the
	 * entry's event id, order id and amount, then finishes this screen; otherwise it shows the
	 * server's data text.
	 */
	public void VerifyCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone",
				MySharedPreference_2.get("phone", "", activity));
		params.add("code", et_code.getText().toString());
		client.get(AppConfig.URL + "sms/code/verify?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] arg1,
										  byte[] response) {
						String Result = new String(response);
						System.out.println("-----Result------" + Result);

						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
								case 200:// 200成功
									Intent it = new Intent(activity,
											ECardActivity.class);
									it.putExtra("eventId", dateList.get(position)
											.getEventsId());
									it.putExtra("orderId", dateList.get(position)
											.getOrderId());
									it.putExtra("amount", dateList.get(position)
											.getAmount());
									activity.startActivity(it);
									finish();
									break;
								default:
									showToast(jsonObject.getString("data"));
									break;

							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
										  byte[] errorResponse, Throwable arg3) {
						dismissLoading();
					}
				});
	}

	/**
	 * 60 000 ms total with 1 000 ms ticks. A new timer is created on each successful send; tv_code
	 * stays disabled while it runs, so the button cannot be tapped again during the countdown.
	 */
	private void startTimer() {
		MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60 * 1000,
				1000);
		myCountDownTimer.start();
	}

	/**
	 * Disables tv_code in the constructor so it shows "60s" before the first tick. onTick uses
	 * integer division, so 59 999 ms remaining shows "59s". onFinish enables the button again.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			tv_code.setText((millisInFuture / 1000) + "s");
			tv_code.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_code.setText((millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			tv_code.setText("重获验证码");
			tv_code.setEnabled(true);
		}
	}

	/**
	 * Sends userId and the six-character password to the check endpoint. getBoolean accepts a JSON
	 * true or the string "true". Only a successful check continues to treasurysRecharge; otherwise
	 * the server's msg is shown.
	 */
	public void PayPassword() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.add("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("payPassword", password);
		client.post(AppConfig.DB_URL + "op_checkPayPassword?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] response) {
						String result = new String(response);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								treasurysRecharge();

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
										  byte[] errorResponse, Throwable e) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}

	/**
	 * Posts the selected orderId and lays out the screen from the returned dataObject. For each
	 * goods type, status "0" shows the two claim buttons and hides the details. A claimed status
	 * shows the yellow share button with the details. Any other status shows the details without a
	 * share button. A goodsType outside 1, 2 and 3 changes nothing.
	 */
	private void OrderDetail() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", dateList.get(position).getOrderId());

		client.post(AppConfig.DB_URL + "op_viewOrderDetail?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] response) {
						String result = new String(response);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {

								JSONObject data = json.getJSONObject("dataObject");
								// org.json getString throws JSONException for a missing key. In
								// that case the catch below runs, the views keep whatever was
								// already set, and the loading indicator is still dismissed.
								if (data.getString("goodsType") != null
										&& data.getString("goodsType").equals("2")) {//充值油卡
									if (data.getString("rechargeStatus") != null
											&& data.getString("rechargeStatus").toString().equals("0")) {//未充值
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.GONE);

										tv_b.setVisibility(View.VISIBLE);
										tv_a.setVisibility(View.VISIBLE);
										tv_b.setText("充值油卡");
										tv_a.setText("夺宝充值");

									} else if (data.getString("rechargeStatus") != null
											&& data.getString("rechargeStatus")
											.toString().equals("1")) {// 充值成功

										tv_ok.setVisibility(View.VISIBLE);
										tv_ok.setText("晒单");
										tv_ok.setTextColor(getResources().getColor(
												R.color.white));
										tv_ok
												.setBackgroundResource(R.drawable.shape_null_yellow);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										// rechargeType "0" shows one row with the coin amount plus
										// "元". Any other value shows the card number, bound phone
										// and name rows and hides lay_4.
										if (data.getString("rechargeType") != null
												&& data.getString("rechargeType")
												.toString().equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString(
													"rechargeAmount").toString()
													+ "元");

										} else {// 油卡信息

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.VISIBLE);
											lay_3.setVisibility(View.VISIBLE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("油卡卡号：");
											tv_11.setText(data.getString("sinopecCardNo")
													.toString());
											tv_2.setText("绑定手机：");
											tv_22.setText(data.getString("iphone")
													.toString());
											tv_3.setText("姓       名：");
											tv_33.setText(data.getString("gasCardName")
													.toString());
										}
									} else {//已申请
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										if (data.getString("rechargeType") != null
												&& data.getString("rechargeType")
												.toString().equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString(
													"rechargeAmount").toString()
													+ "元");

										} else {// 油卡信息

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.VISIBLE);
											lay_3.setVisibility(View.VISIBLE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("油卡卡号：");
											tv_11.setText(data.getString("sinopecCardNo")
													.toString());
											tv_2.setText("绑定手机：");
											tv_22.setText(data.getString("iphone")
													.toString());
											tv_3.setText("姓       名：");
											tv_33.setText(data.getString("gasCardName")
													.toString());
										}

									}
								} else if (data.getString("goodsType") != null
										&& data.getString("goodsType").equals("3")) {//京东E卡
									// For gift cards, giftcardStatus "1" or "2" both count as
									// claimed.
									if (data.getString("giftcardStatus") != null
											&& data.getString("giftcardStatus").toString().equals("0")) {//未充值
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.GONE);

										tv_b.setVisibility(View.VISIBLE);
										tv_a.setVisibility(View.VISIBLE);
										tv_b.setText("获取卡密");
										tv_a.setText("夺宝充值");

									} else if ((data.getString("giftcardStatus") != null
											&& data.getString("giftcardStatus").toString().equals("1"))
											|| (data.getString("giftcardStatus").toString().equals("2"))) {// 申请成功

										tv_ok.setVisibility(View.VISIBLE);
										tv_ok.setText("晒单");
										tv_ok.setTextColor(getResources().getColor(
												R.color.white));
										tv_ok
												.setBackgroundResource(R.drawable.shape_null_yellow);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										// giftcardType "0" shows the single coin-amount row.
										// Otherwise all four rows are shown: card number, card
										// secret and expiry, with tv_44 underlined. For example,
										// status "2" with type "1" shows the share button and all
										// four card rows.
										if (data.getString("giftcardType") != null
												&& data.getString("giftcardType")
												.toString().equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString(
													"rechargeAmount").toString()
													+ "元");

										} else {// 显示卡密

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.VISIBLE);
											lay_3.setVisibility(View.VISIBLE);
											lay_4.setVisibility(View.VISIBLE);
											tv_1.setText("卡号：");
											tv_11.setText(data.getString("giftCardNo")
													.toString());
											tv_2.setText("卡密：");
											tv_22.setText(data.getString("giftCardPws")
													.toString());
											tv_3.setText("过期：");
											tv_33.setText(data.getString("expireDate")
													.toString());
											Tools.addTextViewDownline(tv_44);
										}
									} else {//已申请
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										if (data.getString("giftcardType") != null
												&& data.getString("giftcardType")
												.toString().equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString(
													"rechargeAmount").toString()
													+ "元");

										} else {// 显示卡密

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.VISIBLE);
											lay_3.setVisibility(View.VISIBLE);
											lay_4.setVisibility(View.VISIBLE);
											tv_1.setText("卡号：");
											tv_11.setText(data.getString("giftCardNo")
													.toString());
											tv_2.setText("卡密：");
											tv_22.setText(data.getString("giftCardPws")
													.toString());
											tv_3.setText("过期：");
											tv_33.setText(data.getString("expireDate")
													.toString());
											Tools.addTextViewDownline(tv_44);
										}
									}
								} else if (data.getString("goodsType") != null
										&& data.getString("goodsType").equals("1")) {//充值手机
									// Phone goods read rechargeStatus and rechargeType without the
									// null guards used above. Their coin amount is shown without
									// the "元" suffix, and the alternative row shows only the bound
									// phone.
									if (data.getString("rechargeStatus").toString()
											.equals("0")) {//未充值
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.GONE);

										tv_b.setVisibility(View.VISIBLE);
										tv_a.setVisibility(View.VISIBLE);
										tv_b.setText("充值手机");
										tv_a.setText("夺宝充值");

									} else if (data.getString("rechargeStatus")
											.toString().equals("1")) {// 充值成功

										tv_ok.setVisibility(View.VISIBLE);
										tv_ok.setText("晒单");
										tv_ok.setTextColor(getResources().getColor(
												R.color.white));
										tv_ok
												.setBackgroundResource(R.drawable.shape_null_yellow);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										if (data.getString("rechargeType").toString()
												.equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString("rechargeAmount")
													.toString());

										} else {// 充值手机

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("绑定手机：");
											tv_11.setText(data.getString("iphone")
													.toString());
										}
									} else {//已申请
										tv_ok.setVisibility(View.GONE);
										lay_details.setVisibility(View.VISIBLE);

										tv_b.setVisibility(View.GONE);
										tv_a.setVisibility(View.GONE);
										if (data.getString("rechargeType").toString()
												.equals("0")) {// 充值夺宝币

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("充值夺宝币：");
											tv_11.setText(data.getString("rechargeAmount")
													.toString());

										} else {// 充值手机

											lay_1.setVisibility(View.VISIBLE);
											lay_2.setVisibility(View.GONE);
											lay_3.setVisibility(View.GONE);
											lay_4.setVisibility(View.GONE);
											tv_1.setText("绑定手机：");
											tv_11.setText(data.getString("iphone")
													.toString());

										}
									}
								}
							} else {
								// Any success value other than "true" shows the server's msg and
								// leaves the views as they were.
								showToast(json.getString("msg"));

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Reached after both the success path and the JSON error path, so the
						// loading indicator started at the top is always cleared.
						dismissLoading();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] errorResponse, Throwable e) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});

	}

}

/*
 * Lets the user pick a recharge package and a payment method, then place an order and pay through
 * WeChat or Alipay. On init it registers the WeChat API and loads the package list into dateList,
 * which MyAdapter shows as a grid whose tapped cell becomes the selection. Submitting encrypts the
 * selected package with Ase, posts it to op_submitOrder, keeps the returned order id in orderCode
 * and, by type, asks the server for WeChat or Alipay payment parameters. Alipay results return
 * through mHandler, and WeChat outcomes are read in onResume from the 'wxpay' preference.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.alipay.pay.PayResult;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.RechargeManageListBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 * 
 */
public class DuoBBXCActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.gv)
	private GridView gv;
	/**
	 * Check icons for the two payment rows; lay_1 and lay_2 swap which one shows the current icon.
	 */
	@ViewInject(R.id.iv_1)
	ImageView iv_1;
	@ViewInject(R.id.iv_2)
	ImageView iv_2;
	/**
	 * Filled from op_queryRechargeManage; MyAdapter wraps this same list instance, so the
	 * adapter's selected position indexes straight into it when the order is built.
	 */
	private List<RechargeManageListBean> dateList = new ArrayList<RechargeManageListBean>();
	/**
	 * Null until the package list has loaded; onClick treats null the same as no selection.
	 */
	MyAdapter adapter;
	int type = 0;// 0-微信 、1-支付宝
	/**
	 * Order id returned by op_submitOrder; WeixinPay and Alipay both send it as orderId, so it
	 * must be set before either runs.
	 */
	String orderCode = "";
	/**
	 * Created in HY_init and used by WeixinPay to send the payment request.
	 */
	private IWXAPI api;
	public DuoBBXCActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_duobbcz;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("充值");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The WeChat API is created and the app id registered before any PayReq can be sent, and
		// only then is the package list requested to fill the grid.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
		queryRechargeManage();
	}
	@Override
	public void onResume() {
		super.onResume();
		// A 'wxpay' value of success opens the success screen and finishes, while fail shows a
		// toast; in both cases the value is reset at once, so a later return to this screen does
		// not act on the same outcome again.
		if (MySharedPreference_2.get("wxpay", "", getApplicationContext())
				.equals("success")) {
			MySharedPreference_2.save("wxpay", "", getApplicationContext());
			Intent it = new Intent(getApplicationContext(),
					ChongZhiSuccessActivity.class);
			startActivity(it);
			finish();
		} else if (MySharedPreference_2.get("wxpay", "", getApplicationContext())
				.equals("fail")) {
			showToast("充值失败");
			MySharedPreference_2.save("wxpay", "", getApplicationContext());
		}
	}
	@OnClick(R.id.lay_1)
	void lay_1(View v) {
		// type starts at 0, so WeChat stays the method until lay_2 is tapped; the icons are
		// swapped so the chosen row shows the current icon and the other the normal one.
		type = 0;
		iv_1.setImageResource(R.drawable.icon_choosepay_current);
		iv_2.setImageResource(R.drawable.icon_choosepay_normal);
	}

	@OnClick(R.id.lay_2)
	void lay_2(View v) {
		type = 1;
		iv_2.setImageResource(R.drawable.icon_choosepay_current);
		iv_1.setImageResource(R.drawable.icon_choosepay_normal);
	}

	/**
	 * Grid adapter for the packages; select holds the last tapped position, with -1 meaning
	 * nothing chosen, and onClick and Ase read it through getSelect.
	 */
	private class MyAdapter extends BaseAdapter {
		List<RechargeManageListBean> list;
		int select = -1;

		public MyAdapter(List<RechargeManageListBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getSelect() {
			return select;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so each row
			// starts from layout defaults; that is why the selected branch below sets no amount
			// color.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.item_chongzhi, null);
			LinearLayout lay_root = (LinearLayout) view
					.findViewById(R.id.lay_root);
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_content.setText("赠送" + list.get(position).getRedPacket() + "元红包");
			SpannableStringBuilder builder = new SpannableStringBuilder(
					tv_content.getText().toString());
			// The span starts at 2 to skip the two-character prefix 赠送 and covers exactly the red
			// packet amount: for redPacket "10" the text is 赠送10元红包 and characters 2 to 4, the
			// "10", take the title color.
			builder.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.title_color)),
					2,
					list.get(position).getRedPacket().length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_content.setText(builder);
			// Only the selected cell gets the red border and shows the bonus text; the others get
			// the gray border, a hidden bonus line and a gray amount.
			if (select == position) {
				lay_root.setBackgroundResource(R.drawable.shape_red_white);
				tv_content.setVisibility(View.VISIBLE);
			} else {
				lay_root.setBackgroundResource(R.drawable.shape_gray_white);
				tv_content.setVisibility(View.GONE);
				tv_money.setTextColor(activity.getResources().getColor(
						R.color.textgray_color));
			}
			tv_money.setText(list.get(position).getRechargeAmount());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped position and redraws every cell, which clears the
					// highlight from the previously selected one.
					select = position;
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	private void queryRechargeManage() {
		// The loading indicator is dismissed after a success, a refused request, a JSON error or
		// an HTTP failure.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String query = "op_queryRechargeManage";
		asyncHttpClient.get(AppConfig.DB_URL + query, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String Result = new String(arg2);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							// success is compared as the string true; the dataObject array is then
							// parsed by Gson into beans and appended to dateList, and a new
							// adapter over that list is set on the grid, so its selection starts
							// at -1.
							if (jsonObject.getString("success").equals("true")) {
								Gson gson = new Gson();
								Type type = new TypeToken<ArrayList<RechargeManageListBean>>() {
								}.getType();
								List<RechargeManageListBean> products = gson
										.fromJson(
												jsonObject
														.getString("dataObject"),
												type);
								dateList.addAll(products);
								adapter = new MyAdapter(dateList);
								gv.setAdapter(adapter);
								
							} else {
								// On refusal the server's msg is shown and the grid keeps whatever
								// adapter it already had.
								showToast(jsonObject.getString("msg"));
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
						dismissLoading();
						showToast("服务器繁忙");
					}
				});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick(2131624045)
	public void onClick(View v) {
		if (adapter == null || adapter.getSelect() == -1) {
			showToast("请选择充值金额");
		} else {
			submitOrder(adapter.getSelect());
		}
	}

	private void createUserRecharge(int index) {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1",activity));
		params.add("rechargeAmount", dateList.get(index).getRechargeAmount());
		params.add("type", type + "");
		params.add("rechargeManageId", dateList.get(index).getId());
		params.add("redpacket", dateList.get(index).getRedPacket());
		String query = "op_createUserRecharge?";
		asyncHttpClient.get(AppConfig.DB_URL + query, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String Result = new String(arg2);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							if (jsonObject.getBoolean("success")) {
								Intent it = new Intent(getApplicationContext(),
										ChongZhiSuccessActivity.class);
								startActivity(it);
								finish();
								System.out.println("-----Result------" + 1);
							} else {
								showToast(jsonObject.getString("msg"));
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
						dismissLoading();
						showToast("服务器繁忙");
					}
				});
	}

	/**
	 * Builds the order payload for package index: user id from preferences (-1 if absent), the
	 * amount as both fee and rechargeAmount, the pay type, package id, red packet and useType
	 * RECHARGE, turned into JSON by Gson and encrypted by AESUtil. fee reads adapter.getSelect(),
	 * which equals index when reached through onClick.
	 */
	public String Ase(int index) {
		String str = "";
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("userId",
				MySharedPreference_2.get("memberId", "-1",
						getApplicationContext()));
		map.put("fee", dateList.get(adapter.getSelect()).getRechargeAmount());
		map.put("rechargeAmount", dateList.get(index).getRechargeAmount());
		map.put("type", type + "");
		map.put("rechargeManageId", dateList.get(index).getId());
		map.put("redpacket", dateList.get(index).getRedPacket());
		map.put("useType", "RECHARGE");

		Gson gson = new Gson();
		// If encryption throws, the exception is dropped and str keeps its initial value, which is
		// what gets posted.
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
			System.out.println("---str----" + str);
		} catch (Exception e) {

		}
		return str;
	}

	/**
	 * Posts the encrypted payload as the content form field; a true success flag leads to the
	 * payment flow that matches type, 0 for WeChat and 1 for Alipay.
	 */
	public void submitOrder(final int index) {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("content", Ase(index));
		asyncHttpClient.post(AppConfig.DB_URL + "op_submitOrder?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								// orderCode must be assigned before WeixinPay or Alipay run, since
								// both read it to build their own request.
								orderCode = json.getJSONObject("dataObject").getString("id");
								if (type == 0) {
									WeixinPay();
								} else if (type == 1) {
									Alipay();
								}
							}
							// Loading is dismissed once the payment request has been started, not
							// when the payment ends; a false success flag only closes the
							// indicator and shows no message.
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}
	
	/**
	 * Asks the server for the Alipay order string for orderCode, sending member id and token from
	 * preferences (-1 if absent); only code 200 goes on, and other codes, JSON errors and HTTP
	 * failures end with no feedback.
	 */
	public void Alipay() {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", orderCode);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL + "scure/pay/alipay?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							switch (json.getInt("code")) {
							case 200:
								String requestParam = json.getJSONObject("data").getString("requestParam");
								final String payInfo = requestParam;
								// PayTask.pay blocks until the Alipay flow ends, so it runs on a
								// new thread and its raw result string is posted to mHandler
								// tagged with SDK_PAY_FLAG, which brings it back to the main
								// thread where the UI may be changed.
								Runnable payRunnable = new Runnable() {
									@Override
									public void run() {
										PayTask alipay = new PayTask(
												DuoBBXCActivity.this);
										String result = alipay.pay(payInfo,
												true);
										Message msg = new Message();
										msg.what = SDK_PAY_FLAG;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								// 必须异步调用
								Thread payThread = new Thread(payRunnable);
								payThread.start();
								break;
							}
						} catch (JSONException e) {
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}
				});
	}
	/**
	 * Message tag that mHandler matches to recognise Alipay results.
	 */
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Built as a field while the activity is constructed on the main thread, so the results it
	 * handles can start activities and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				System.out.println("-----resultStatus----" + resultStatus);
				// resultStatus 9000 opens the success screen; 8000 shows 支付结果确认中 (payment result
				// being confirmed) and still opens it; any other value shows 支付失败 (payment
				// failed). Each of the three branches finishes this activity.
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent it = new Intent(getApplicationContext(),
							ChongZhiSuccessActivity.class);
					startActivity(it);
					finish();
				}else if(TextUtils.equals(resultStatus, "8000")){
					Toast.makeText(DuoBBXCActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					Intent it = new Intent(getApplicationContext(),
							ChongZhiSuccessActivity.class);
					startActivity(it);
					finish();	
				}else {
					Toast.makeText(DuoBBXCActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
		
			default:
				break;
			}
		}
	};
	/**
	 * Fetches the WeChat Pay parameters for orderCode and passes them to api.sendReq; this method
	 * does not wait for the outcome, which onResume reacts to through the 'wxpay' preference.
	 */
	public void WeixinPay() {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", orderCode);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL + "scure/pay/weixinpay?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							switch (json.getInt("code")) {
							case 200:
								PayReq req = new PayReq();  
								// Each PayReq field is copied from the matching key of
								// requestParam; if any key is missing, getString throws
								// JSONException before sendReq, so no request is sent and the
								// error is only printed.
								JSONObject requestParam = json.getJSONObject("data").getJSONObject("requestParam");
								req.appId = requestParam.getString("appid");
								req.partnerId = requestParam.getString("partnerid");  
				                req.prepayId = requestParam.getString("prepayid");
				                req.packageValue = requestParam.getString("package");
				                req.nonceStr = requestParam.getString("noncestr");  
				                req.timeStamp = requestParam.getString("timestamp");
				                req.sign = requestParam.getString("sign");
				                Toast.makeText(DuoBBXCActivity.this, "支付跳转中", Toast.LENGTH_SHORT).show();
				                api.sendReq(req);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// An HTTP failure shows a busy-server toast; no loading indicator is open
						// here to dismiss, because submitOrder has already closed it.
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}
	
}

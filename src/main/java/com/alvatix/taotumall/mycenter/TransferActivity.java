/*
 * Lets a signed-in member transfer electronic currency to another member identified by phone
 * number. A tap on the submit button checks that three fields are filled, then RealName asks the
 * server for the member's real-name verification state. Only the AGREE state goes on to Transfer,
 * which posts the transfer. Any other state opens one of three popups, each built on first need
 * and reused after that, anchored to the view saved from the click. Both requests send memberId
 * and token from shared preferences, and send "-1" when either is absent.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * 电子币转让
 *
 */
public class TransferActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_money)
	EditText et_money;
	@ViewInject(R.id.et_mima)
	EditText et_mima;
	/**
	 * Holds the tapped button so the asynchronous callbacks have an anchor for showAtLocation;
	 * onClick must set it before RealName runs.
	 */
	View view;
	/**
	 * Each popup stays null until its builder first runs, then is reused on later submits.
	 */
	PopupWindow pwGo, pwT, pwJ, pwNotice;

	/**
	 * Assigns the activity reference and layout resource inherited from HY_BaseEasyActivity before
	 * any lifecycle callback can read them.
	 */
	public TransferActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_transfer;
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

	/**
	 * Fields are checked in the order phone, amount, password, and only the first empty one is
	 * reported. Only an exactly empty string fails, so input made only of spaces passes.
	 */
	@OnClick({ 2131624443 })
	public void onClick(View v) {
		view = v;
		if (et_phone.getText().toString().equals("")) {
			showToast("请输入对方电话号码！");
		} else if (et_money.getText().toString().equals("")) {
			showToast("请输入转让金额！");
		} else if (et_mima.getText().toString().equals("")) {
			showToast("请输入支付密码！");
		} else {
			// Verification state is fetched again on every submit rather than remembered.
			RealName();
		}
	}

	public void PwNotice() {
		// Builds the full-screen, focusable success popup. Its exit button only closes it, while
		// its confirm button also finishes this screen.
		View x = LayoutInflater.from(activity).inflate(R.layout.popw_notice,
				null);
		pwNotice = new PopupWindow(x, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwNotice.setFocusable(true);
		pwNotice.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_notice_content = (TextView) x
				.findViewById(R.id.tv_notice_content);
		tv_notice_content.setText("您的电子币转让已提交，请及时确认是否交易成功。");
		TextView tv_notice_exit = (TextView) x
				.findViewById(R.id.tv_notice_exit);
		tv_notice_exit.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwNotice.dismiss();
			}
		});
		TextView tv_notice_true = (TextView) x
				.findViewById(R.id.tv_notice_true);
		tv_notice_true.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwNotice.dismiss();
				finish();
			}
		});
	}

	/**
	 * 检查用户是否实名认证
	 */
	public void RealName() {
		// Shows loading, then issues a GET with the stored credentials. On code 200 the "data"
		// string picks the branch: INIT shows the pending popup, AGREE starts the transfer, REJECT
		// shows the rejected popup, and anything else asks the member to verify.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/realname/apply/state?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String data = new String(arg2);
						try {
							JSONObject jo = new JSONObject(data);
							// A missing or non-integer "code" throws JSONException, which the
							// catch below handles by hiding loading without any toast.
							int code = jo.getInt("code");
							switch (code) {
							case 200:
								String data2 = jo.getString("data");
								if (data2.equals("INIT")) {
									if (pwT == null) {
										PWT();
									}
									pwT.showAtLocation(view, Gravity.CENTER, 0,
											0);
								} else if (data2.equals("AGREE")) {
									// Transfer sends a second request; its callbacks run later,
									// after this handler has reached dismissLoading.
									Transfer();
								} else if (data2.equals("REJECT")) {
									if (pwJ == null) {
										PWJ();
									}
									pwJ.showAtLocation(view, Gravity.CENTER, 0,
											0);
								} else {
									// Reached by any state string other than the three above, for
									// example when the server returns a state this client does not
									// list.
									if (pwGo == null) {
										PwGO();
									}
									pwGo.showAtLocation(view, Gravity.CENTER, 0,
											0);
								}
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								// A disabled account is shown a toast and then passed to ExitLog.
								ExitLog();
								break;
							default:
								// Shows the server's own message; if "data" is missing, getString
								// throws and only the catch runs.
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
						// Runs on network errors and non-success HTTP statuses, so the user gets a
						// generic busy message.
						showToast("服务器繁忙，请稍后再试");
						dismissLoading();
					}
				});
	}

	public void PwGO() {
		// Reuses the notice layout with a verification prompt. Confirming opens
		// AuthenticationActivity with type "first" and closes the popup.
		View x = LayoutInflater.from(activity).inflate(R.layout.popw_notice,
				null);
		pwGo = new PopupWindow(x, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwGo.setFocusable(true);
		pwGo.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_notice_content = (TextView) x
				.findViewById(R.id.tv_notice_content);
		tv_notice_content
				.setText("为了您和对方的账户安全，请先进行实名认证，本次交易无法继续，敬请见谅。");
		TextView tv_notice_exit = (TextView) x
				.findViewById(R.id.tv_notice_exit);
		tv_notice_exit.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwGo.dismiss();
			}
		});
		TextView tv_notice_true = (TextView) x
				.findViewById(R.id.tv_notice_true);
		tv_notice_true.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AuthenticationActivity.class);
				intent.putExtra("type", "first");
				startActivity(intent);
				pwGo.dismiss();
			}
		});
	}

	/**
	 * 等待审核
	 */
	public void PWT() {
		// Pending-review popup. Unlike the others it is not made focusable. Both of its buttons
		// close it, and the confirm button also calls dismissLoading.
		View x = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwT = new PopupWindow(x, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwT.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout lay_del = (LinearLayout) x.findViewById(R.id.lay_del);
		lay_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwT.dismiss();
			}
		});
		TextView tv_true = (TextView) x.findViewById(R.id.tv_true);
		tv_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwT.dismiss();
				dismissLoading();
			}
		});
	}

	/**
	 * 未通过
	 */
	public void PWJ() {
		// Rejected popup, built from the same layout as the pending one but with its background
		// and texts replaced. Confirming reopens AuthenticationActivity with type "again".
		View x = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwJ = new PopupWindow(x, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwJ.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout lay_root = (LinearLayout) x.findViewById(R.id.lay_root);
		lay_root.setBackgroundResource(R.drawable.cwqydls_bg_wtguo);
		LinearLayout lay_del = (LinearLayout) x.findViewById(R.id.lay_del);
		lay_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pwJ.dismiss();
			}
		});
		TextView tv_title = (TextView) x.findViewById(R.id.tv_title);
		tv_title.setText("未通过");
		TextView tv_content = (TextView) x.findViewById(R.id.tv_content);
		tv_content.setText("您的资料暂未通过审核");
		TextView tv_shuoming = (TextView) x.findViewById(R.id.tv_shuoming);
		tv_shuoming.setText("请您重新填写实名认证\n资料或与我们联系");
		TextView tv_true = (TextView) x.findViewById(R.id.tv_true);
		tv_true.setText("重新审核");
		tv_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AuthenticationActivity.class);
				intent.putExtra("type", "again");
				startActivity(intent);
				pwJ.dismiss();
			}
		});
	}

	/**
	 * 电子币转让
	 */
	public void Transfer() {
		// Field text is sent as typed; the amount is not parsed or range-checked here, so the
		// server decides validity.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("receivePhone", et_phone.getText().toString());
		params.add("password", et_mima.getText().toString());
		params.add("amount", et_money.getText().toString());
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		// Sent as a POST, unlike the GET used for the state check. The password, amount and
		// recipient travel in the request parameters.
		client.post(AppConfig.URL + "scure/remittance/elec/transfer?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String data = new String(arg2);
						try {
							JSONObject jo = new JSONObject(data);
							int code = jo.getInt("code");
							switch (code) {
							case 200:
								if (pwNotice == null) {
									PwNotice();
								}
								// Code 200 means the transfer was submitted. The success popup
								// asks the user to confirm the outcome rather than reporting it as
								// final.
								pwNotice.showAtLocation(view, Gravity.CENTER,
										0, 0);
								break;
							// Code 233 means the recipient has not completed real-name
							// verification, so the transfer stops with an explanatory toast.
							case 233:
								showToast("对方用户还未进行实名认证，为保证您的账户安全，本次交易无法继续，敬请见谅。");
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
						// The fields keep their values after a failure, so the user can resubmit
						// without retyping.
						showToast("服务器繁忙，请稍后再试");
						dismissLoading();
					}
				});
	}
}

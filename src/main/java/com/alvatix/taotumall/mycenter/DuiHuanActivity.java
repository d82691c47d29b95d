/*
 * Screen that converts member points into a discount coupon. On start it reads the current points
 * from the launching intent and shows them, and a text watcher copies each edit of the points
 * field into integral1 while previewing the coupon value. Tapping the button checks that both
 * fields are non-empty, then posts the points, password, memberId and token to the server. The
 * response code picks the outcome: 200 shows a success popup built on first use, 403 shows a
 * disabled-account toast and calls ExitLog, and any other code shows the server's data text. The
 * popup's confirm button closes the screen.
 */
package com.alvatix.taotumall.mycenter;

import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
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

public class DuiHuanActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_jf)
	TextView tv_jf;

	@ViewInject(R.id.et_jf)
	EditText et_jf;

	@ViewInject(R.id.tv_zkq)
	TextView tv_zkq;

	@ViewInject(R.id.et_mima)
	EditText et_mima;
	PopupWindow pw_success;
	String integral = "0";// 当前积分
	/**
	 * Kept up to date by the watcher; IntegralConvert sends this value rather than reading et_jf
	 * again.
	 */
	String integral1 = "";// 输入的积分

	{
		// Set in an instance initializer so both values are in place as soon as the object is
		// constructed, before any lifecycle method runs.
		activity = this;
		HY_R_layout_id = R.layout.activity_duihuan;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		integral = getIntent().getStringExtra("integral");
		tv_jf.setText(getIntent().getStringExtra("integral") + "分");
		et_jf.addTextChangedListener(new watcher());
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.show_btn })
	public void onClick(View view) {
		// Checks run in order, so an empty points field is reported before an empty password, and
		// the request is sent only when both are non-empty.
		if (et_jf.getText().toString().equals("")) {
			showToast("请输入要兑换的积分数");
		} else if (et_mima.getText().toString().equals("")) {

			showToast("请输入密码");
		} else {
			IntegralConvert();
		}

	}

	public void IntegralConvert() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("integral", integral1);
		params.add("password", et_mima.getText().toString());
		// If nothing is stored, memberId and token are both sent as "-1".
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token",
				MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.post(AppConfig.URL + "scure/member/center/integral/convert?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// The popup is built on the first successful conversion and reused
								// on later ones.
								if (pw_success == null) {
									PWSuccess();
								}
								pw_success.showAtLocation(
										(View) findViewById(R.id.lay_ll),
										Gravity.CENTER, 0, 0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							// Loading is dismissed after every handled code, and also in the catch
							// block when the body is not JSON or has no code field.
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// AsyncHttpResponseHandler routes network errors and non-2xx statuses
						// here.
						showToast("服务器繁忙，请稍后再试");
						dismissLoading();
					}
				});
	}

	/**
	 * 兑换成功的pw
	 */
	public void PWSuccess() {
		View popView = LayoutInflater.from(activity).inflate(
				R.layout.popw_notice, null);
		// Full-screen popup; being focusable with a background drawable lets a touch outside it or
		// the back key dismiss it.
		pw_success = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pw_success.setFocusable(true);
		pw_success.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_notice_exit = (TextView) popView
				.findViewById(R.id.tv_notice_exit);
		TextView tv_notice_true = (TextView) popView
				.findViewById(R.id.tv_notice_true);
		TextView tv_notice_content = (TextView) popView
				.findViewById(R.id.tv_notice_content);
		tv_notice_content.setText("积分兑换折扣券成功");

		tv_notice_exit.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit only hides the popup, leaving the user on this screen.
				pw_success.dismiss();
			}
		});

		tv_notice_true.setTextColor(getResources().getColor(R.color.blue));
		tv_notice_true.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm hides the popup and also closes the activity.
				pw_success.dismiss();
				finish();
			}
		});

	}

	/**
	 * Only afterTextChanged does work; the other two callbacks are empty.
	 */
	public class watcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			integral1 = s.toString();

			if (!"".equals(integral1)) {
				// 两积分折合一元
				tv_zkq.setText((Float.parseFloat(integral1) / 2f) + "元");
			} else {
				// Clearing the field shows "0元" and leaves integral1 empty, which onClick then
				// reports as missing.
				tv_zkq.setText(0 + "元");
			}

		}
	}
}

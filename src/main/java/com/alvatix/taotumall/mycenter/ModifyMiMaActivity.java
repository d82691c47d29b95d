/*
 * This is the first step of a password change: it sends an SMS code to the entered phone and then
 * verifies it. GetCode asks the server to send a code; on code 200 it starts a 60-second countdown
 * that disables the code button until it ends. VerifyCode sends the phone and code. On 200 it
 * opens SetMiMaActivity with type "2" and closes this screen; any other reply only dismisses
 * loading.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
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
 * 修改密码
 */
public class ModifyMiMaActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_code)
	EditText et_code;
	@ViewInject(R.id.tv_mmm_code)
	TextView tv_mmm_code;
	boolean isSend = true;

	public ModifyMiMaActivity() {
		activity = this; // 必须获取，用于初始化
		HY_R_layout_id = R.layout.activity_modifymima;// 获取该类对应的布局文件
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

	@OnClick({ R.id.tv_mmm_true, R.id.tv_mmm_code })
	public void onClick(View v) {
		// Both requests read the phone field at click time, so a number edited between sending and
		// verifying is the one that gets verified.
		switch (v.getId()) {
		case R.id.tv_mmm_code:
			GetCode();
			break;
		case R.id.tv_mmm_true:
			VerifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void GetCode() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone", et_phone.getText().toString());
		// 请求路径
		asyncHttpClient.get(AppConfig.URL + "sms/code/send?", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String Result = new String(arg2);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject json = new JSONObject(Result);
					int code = json.getInt("code");
					switch (code) {
					// Only 200 starts the countdown; 206 asks the user to fetch a code again, and
					// any other code shows the generic busy toast.
					case 200:
						startTimer();
						break;
					case 206:
						showToast("验证码获取失败，请重新获取！");
						break;
					default:
						showToast("网络繁忙，请稍后再试。");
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
				showToast("网络繁忙，请稍后再试。");
				dismissLoading();
			}
		});
	}

	/**
	 * 验证验证码
	 */
	public void VerifyCode() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone", et_phone.getText().toString());
		params.add("code", et_code.getText().toString());
		// 请求路径
		asyncHttpClient.get(AppConfig.URL + "sms/code/verify?", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String Result = new String(arg2);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject json = new JSONObject(Result);
					int code = json.getInt("code");
					switch (code) {
					// Passes type "2" to the next screen and finishes this one, so pressing back
					// does not return to verification.
					case 200:
						Intent intent = new Intent(getApplicationContext(), SetMiMaActivity.class);
						intent.putExtra("type", "2");
						startActivity(intent);
						finish();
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
				dismissLoading();
			}
		});
	}

	// 倒计时
	private void startTimer() {
		// Counts 60000 ms in 1000 ms steps. The button shows "60s" at once, then about one new
		// label per second, until onFinish re-enables it. The button is disabled meanwhile, so it
		// cannot start a second timer.
		MyCountDownTimer timer = new MyCountDownTimer(60000, 1000);
		timer.start();
	}

	private class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Sets the label and disables the button in the constructor, so the button changes
			// before the first onTick arrives.
			tv_mmm_code.setText(millisInFuture / 1000 + "s");
			tv_mmm_code.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms remaining shows "59s".
			tv_mmm_code.setText(millisUntilFinished / 1000 + "s"); // 倒计时的View
		}

		@Override
		public void onFinish() {
			// Restores the button's label and enables it so a new code can be requested.
			tv_mmm_code.setText("重获验证码");
			tv_mmm_code.setEnabled(true);
		}
	}
}

/*
 * Logs a user in with a phone number and an SMS code. Tapping send validates the number, requests
 * a code and, on success, starts a 60-second countdown on the send button. Tapping login validates
 * again and then chains requests: code verification, then member login, then push registration. A
 * successful login stores token, memberId, permission and phone in MySharedPreference_2. The push
 * request reads these back, so the saves must come first. The "isfirst" preference decides whether
 * back just closes this screen or asks for a second press to quit the app.
 */
package com.alvatix.taotumall.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.MainActivity;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MyActivityManager;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends HY_BaseEasyActivity {

	/**
	 * Both fields come from the base activity and are assigned at construction, before the
	 * framework calls any lifecycle method.
	 */
	public LoginActivity() {
		HY_R_layout_id = R.layout.activity_login;
		activity = this;
	}
	
	/**
	 * These views are filled in from the layout by the xUtils view-injection annotations, matched
	 * by view id.
	 */
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_code)
	EditText et_code;
	@ViewInject(R.id.tv_send)
	TextView tv_send;
	
	@Override
	public void HY_initWidgetAction() {

	}
	
	@OnClick(R.id.rl_root)
	void rootOnClick(View view){
		// Tapping anywhere on the root layout hides the soft keyboard.
		Tools.hideInput(activity, view);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

	}

	@OnClick(R.id.tv_send)
	public void sentCode(View view) {
		// An empty number is rejected first. Only a non-empty number reaches the format check, and
		// only one that passes both starts the send request.
		if (et_phone.getText().toString().equals("")) {
			showToast("请输入手机号码！");
		} else {
			HYFormatImpl formatImpl = new HYFormatImpl();
			if (!formatImpl.isMobilePhone(et_phone.getText().toString())) {
				showToast("请输入手机号码格式不正确！");
			} else {
				GetCode();
			}
		}
	}

	@OnClick(R.id.iv_back)
	public void backOnClick(View view) {
		// A missing key yields "-1", which is not "yes", so on a device with no stored flag the
		// icon simply finishes.
		if(MySharedPreference_2.get("isfirst", "-1", getApplicationContext()).equals("yes")){
			exitBy2Click();
		}else{
			finish();
		}
	}

	@OnClick(R.id.btn_login)
	public void btn_loginOnClick(View view) {
		if (et_phone.getText().toString().equals("")) {
			showToast("请输入手机号码！");
		} else {
			HYFormatImpl formatImpl = new HYFormatImpl();
			if (!formatImpl.isMobilePhone(et_phone.getText().toString())) {
				showToast("请输入手机号码格式不正确！");
			} else if (et_code.getText().toString().equals("")) {
				showToast("请输入验证码！");
			} else {
				// The phone is saved before verification, so it stays stored even if verification
				// or login later fails.
				MySharedPreference_2.save("phone", et_phone.getText().toString(),
						getApplicationContext());
				VerifyCode();
			}
		}
	}

	@OnClick(R.id.tv_register)
	public void tv_registerOnClick(View view) {
		Intent intent = new Intent(activity,RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	// 获取验证码
	public void GetCode() {
		showLoading();
		// The request parameters are appended to this GET URL as a query string.
		String URL = AppConfig.URL + "sms/code/send?";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.add("phone", et_phone.getText().toString());

		client.get(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String Result = new String(arg2);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					int code = jsonObject.getInt("code");
					// A code of 200 only starts the countdown. Any other code shows the server's
					// "data" field as the message. A body that is not JSON, or has no "code", goes
					// to the catch instead.
					switch (code) {
					case 200:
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A network failure only hides the loading indicator and shows no message. The
				// send button stays enabled because the countdown never started.
				dismissLoading();
			}
		});
	}

	// 短信验证
	public void VerifyCode() {
		showLoading();
		String URL = AppConfig.URL + "sms/code/verify?";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.add("phone", et_phone.getText().toString());
		params.add("code", et_code.getText().toString());

		client.get(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String Result = new String(arg2);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					int code = jsonObject.getInt("code");
					// On 200 the login request starts. Because it is asynchronous, Login() returns
					// at once, and the dismissLoading below runs before the login response
					// arrives.
					switch (code) {
					case 200:
						showToast("验证码验证成功！");
						Login();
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissLoading();
			}
		});
	}
	// 登录
		public void Login() {
			showLoading();
			// The SMS code is sent again here as "verifyCode", next to the phone it was verified
			// for.
			String URL = AppConfig.URL + "member/login?";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			params.add("phone", et_phone.getText().toString());
			params.add("verifyCode", et_code.getText().toString());

			client.get(URL, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String Result = new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(Result);
						int code = jsonObject.getInt("code");
						switch (code) {
						case 200:
							// Each read below throws JSONException if its key is missing. That
							// skips the remaining saves and the navigation, but values saved
							// before the failure stay stored.
							JSONObject data = jsonObject.getJSONObject("data");
							// 保存参数
							String token = data.getString("token");
							MySharedPreference_2.save("token", token,
									getApplicationContext());
							String memberId = data.getString("memberId");
							MySharedPreference_2.save("memberId", memberId,
									getApplicationContext());
							String permission = data.getString("permission");
							MySharedPreference_2.save("permission", permission,
									getApplicationContext());
							// The push registration called next reads memberId and token back from
							// preferences, so these saves must come before it.
							MySharedPreference_2.save("phone", et_phone.getText().toString(),
									getApplicationContext());
							
							//注册推送
							JGRegister();
							
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							// If MainActivity is already in the task, the activities above it are
							// closed rather than a new copy being stacked on top.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// Once "isfirst" is no longer "yes", back on this screen simply
							// finishes instead of asking to quit.
							MySharedPreference_2.save("isfirst", "no", getApplicationContext());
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
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					showToast("服务器繁忙，请稍后再试！");
					dismissLoading();
				}
			});
		}

	// 倒计时
	private class MyCountDownTimer extends CountDownTimer {

		/**
		 * Shows the full count and disables the button as soon as the timer is built. For 60000 ms
		 * the label reads "60s".
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			tv_send.setText(millisInFuture / 1000 + "s");
			tv_send.setEnabled(false);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Integer division floors the remaining time. For example, 59400 ms shows "59s".
			tv_send.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// Sending is enabled again only here, so a new code can't be requested while the
			// countdown runs.
			tv_send.setText("重获验证码");
			tv_send.setEnabled(true);
		}

	}

	// 启动验证码倒计时
	private void startTimer() {
		// 总共60秒，每1秒时间间隔
		final MyCountDownTimer timer = new MyCountDownTimer(60 * 1000, 1000);
		// A new timer is made on each successful send. The disabled button keeps a second one from
		// starting while the first runs.
		timer.start();
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses the same "isfirst" rule as the back icon. Other keys get no handling here, and
		// false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(MySharedPreference_2.get("isfirst", "-1", getApplicationContext()).equals("yes")){
				exitBy2Click();
			}else{
				finish();
			}
		}
		return false;
	}

	/**
	 * Stays true for two seconds after a first back press; a second press within that window
	 * quits.
	 */
	boolean isExit = false;

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			// The Timer clears the flag on its own thread after 2000 ms. For example, presses at 0
			// s and 1.5 s quit the app, while presses at 0 s and 2.5 s only show the hint twice.
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			// Clears the activities held by MyActivityManager, finishes this one, then ends the
			// process.
			MyActivityManager.getInstance().clearAllActivity();
			finish();
			System.exit(0);
		}
	}
	
	//注册极光推送
		public void JGRegister(){
			
			// Sends the stored registrationId with memberId and token; any key that is missing is
			// sent as "-1".
			final String URL = AppConfig.URL + "scure/member/center/register_jiguang?";
			
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("registrationId",MySharedPreference_2.get("registrationId", "-1", 
					getApplicationContext()));
			params.add("memberId",MySharedPreference_2.get("memberId", "-1",
					getApplicationContext()));
			params.add("token",MySharedPreference_2.get("token", "-1",
					getApplicationContext()));
		
	
			client.get(URL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					try {
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");
						// Both branches show the server's "data" field, so success and error texts
						// both come from the server.
						switch (code) {
						case 200:
							showToast(json.getString("data"));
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
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
							showToast("服务器繁忙，请稍后再试");
							dismissLoading();
				}
			});
		}

}

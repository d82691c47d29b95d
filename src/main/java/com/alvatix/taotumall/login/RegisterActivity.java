/*
 * Registers a new member with a phone number, an SMS code and an invitation code. The flow mirrors
 * login: send validates the number, requests a code and starts a 60-second countdown on the send
 * button. The register button validates, verifies the code and, on success, posts the
 * registration. A successful registration stores token, memberId, permission and phone in
 * MySharedPreference_2 and opens SetMiMaActivity with type "1". A separate link opens WebActivity
 * for the user agreement.
 */
package com.alvatix.taotumall.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
import com.alvatix.taotumall.mycenter.WebActivity;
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

public class RegisterActivity extends HY_BaseEasyActivity {

	/**
	 * Both base-activity fields are assigned at construction, before the framework calls any
	 * lifecycle method.
	 */
	public RegisterActivity() {
		HY_R_layout_id = R.layout.activity_register;
		activity = this;
	}
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.et_code)
	EditText et_code;
	@ViewInject(R.id.tv_send)
	TextView tv_send;
	/**
	 * This field is not validated; its text, empty or not, goes straight into the register
	 * request.
	 */
	@ViewInject(R.id.et_invitationcode)
	EditText et_invitationcode;
	
	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

	}

	@OnClick(R.id.tv_send)
	public void tv_verifyOnClick(View view){
		// Same order of checks as registering: empty first, then format, and only then the send
		// request.
		if(et_phone.getText().toString().equals("")){
			showToast("请输入手机号码！");
		}else {
			HYFormatImpl formatImpl = new HYFormatImpl();
			if(!formatImpl.isMobilePhone(et_phone.getText().toString())){
				showToast("请输入手机号码格式不正确！");
			}else {
				GetCode();
			}
		}	
	}
	
	@OnClick(R.id.btn_login)
	public void btn_loginOnClick(View view){
		if(et_phone.getText().toString().equals("")){
			showToast("请输入手机号码！");
		}else {
			HYFormatImpl formatImpl = new HYFormatImpl();
			if(!formatImpl.isMobilePhone(et_phone.getText().toString())){
				showToast("输入手机号码格式不正确！");
			}else if(et_code.getText().toString().equals("")){
				showToast("请输入验证码");
			}else {
				// The phone is saved before verification, so it stays stored even if verification
				// or registration fails.
				MySharedPreference_2.save("phone", et_phone.getText().toString(),
						getApplicationContext());
				VerifyCode();
			}
		}	
	}
	//用户协议
	@OnClick(R.id.rel_xieyi)
	public void XieYi(View view){
		Intent bIntent = new Intent(getApplicationContext(), WebActivity.class);
		bIntent.putExtra("type", "注册协议");
		startActivity(bIntent);
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
	
	//获取验证码
		public void GetCode() {
			showLoading();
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
						// Unlike the login screen, a success toast is shown before the countdown
						// starts.
						switch (code) {
						case 200:
							showToast("验证码发送成功！");
							startTimer();
							break;
						default:
							// Any code other than 200 shows the server's "data" field. A non-JSON
							// body, or one with no "code", goes to the catch without a message.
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
					// A network failure only hides the loading indicator; no countdown starts, so
					// the button stays usable.
					dismissLoading();
				}
			});
		}

		// 短信验证
		public void VerifyCode(){
			showLoading();
			String URL = AppConfig.URL + "sms/code/verify?";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			
			params.add("phone",et_phone.getText().toString());
			params.add("code",et_code.getText().toString());
		
			client.get(URL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String Result = new String(arg2);
					System.out.println("-----Result------" + Result);
					try {
						JSONObject jsonObject = new JSONObject(Result);
						int code = jsonObject.getInt("code");
						// On 200 the register request starts. Because it is asynchronous, the
						// dismissLoading below runs before its response arrives.
						switch (code) {
						case 200:
							showToast("验证码验证成功！");
							Register();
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
		//注册
		public void Register(){
			showLoading();
			String URL = AppConfig.URL + "member/register?";
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			
			params.add("phone", et_phone.getText().toString());
			params.add("verifyCode", et_code.getText().toString());
			// An empty invitation field is sent as an empty value rather than left out.
			params.add("invitationCode", et_invitationcode.getText().toString());
			
			client.get(URL, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String Result = new String(arg2);
					try {
						JSONObject jsonObject = new JSONObject(Result);
						int code = jsonObject.getInt("code");
						switch (code) {
						case 200:
							// A missing key throws JSONException, which skips the later saves and
							// the navigation but keeps earlier saves.
							JSONObject data = jsonObject.getJSONObject("data");
							//保存参数
							String token = data.getString("token");
							MySharedPreference_2.save("token",token, getApplicationContext());
							String memberId = data.getString("memberId");
							MySharedPreference_2.save("memberId",memberId, getApplicationContext());
							String permission = data.getString("permission");
							MySharedPreference_2.save("permission",permission, getApplicationContext());
							MySharedPreference_2.save("phone", et_phone.getText().toString(), getApplicationContext());
							Intent intent = 
									new Intent(getApplicationContext(), SetMiMaActivity.class);
							// The "1" type is passed to the password screen, and finish() keeps
							// back from returning to this form.
							intent.putExtra("type", "1");
							startActivity(intent);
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
							dismissLoading();
				}
			});
		}
		
		//倒计时
		private class MyCountDownTimer extends CountDownTimer {  
	        public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);  
	            // Shows the full count and disables the button as soon as the timer is built. For
	            // 60000 ms the label reads "60s".
	            tv_send.setText(millisInFuture/1000+"s");
	            tv_send.setEnabled(false);
	        }  
	  
	        @Override  
	        public void onTick(long millisUntilFinished) {  //计时过程显示  
	            // Integer division floors the remaining seconds. For example, 30999 ms shows
	            // "30s".
	            tv_send.setText(millisUntilFinished/1000+"s");
	        }  
	  
	        @Override  
	        public void onFinish() {         //计时完毕时触发  
	            tv_send.setText("重获验证码");
	            // Sending is enabled again only when the countdown ends.
	            tv_send.setEnabled(true);
	        }  
	        
	    }
	    //启动验证码倒计时
	    private void startTimer(){
	        // 60*1000 gives a 60000 ms countdown with roughly one label update per second.
	        MyCountDownTimer timer = new MyCountDownTimer(60*1000, 1000);  //总共60秒，每1秒时间间隔  
	        timer.start();  
	    }

}

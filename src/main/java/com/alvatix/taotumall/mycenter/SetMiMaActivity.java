/*
 * Lets the user set a six-digit payment password by typing it twice, showing each typed digit as
 * an asterisk in one of six placeholder text views per entry row, then posts it to the server.
 * Tapping the first field clears the confirmation and attaches a watcher that copies its text into
 * password1; at six characters it moves focus to the second field. Tapping the second field
 * attaches its watcher only once password1 has six characters. The confirm button checks length
 * and equality before calling PaymentPassword, which on a first-time setup also calls JGRegister
 * and opens the main screen.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.MainActivity;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMiMaActivity extends HY_BaseEasyActivity{
	/**
	 * Fills the activity reference and layout resource id fields inherited from
	 * HY_BaseEasyActivity.
	 */
	public SetMiMaActivity(){
		activity = SetMiMaActivity.this;
		HY_R_layout_id = R.layout.activity_setmima;
	}
	/**
	 * Latest text of each field, written in afterTextChanged; they start empty, so the length
	 * checks fail until the user types.
	 */
	String password1 = "", password2 = "";
	@ViewInject(R.id.et_password1)
	EditText et_password1;
	@ViewInject(R.id.et_password2)
	EditText et_password2;
	@ViewInject(R.id.tv_1)
	TextView tv_1;
	@ViewInject(R.id.tv_2)
	TextView tv_2;
	@ViewInject(R.id.tv_3)
	TextView tv_3;
	@ViewInject(R.id.tv_4)
	TextView tv_4;
	@ViewInject(R.id.tv_5)
	TextView tv_5;
	@ViewInject(R.id.tv_6)
	TextView tv_6;

	/**
	 * Second placeholder row, mirroring the confirmation entry.
	 */
	@ViewInject(R.id.tv_11)
	TextView tv_11;
	@ViewInject(R.id.tv_21)
	TextView tv_21;
	@ViewInject(R.id.tv_31)
	TextView tv_31;
	@ViewInject(R.id.tv_41)
	TextView tv_41;
	@ViewInject(R.id.tv_51)
	TextView tv_51;
	@ViewInject(R.id.tv_61)
	TextView tv_61;
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// The confirmation field starts unfocusable so entry begins in the first field; the first
		// field's watcher makes it focusable again at six characters.
		et_password2.setFocusable(false);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> map) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> paramMap) {
	}
	@OnClick({R.id.et_password1,R.id.et_password2,R.id.tv_set_true})
	public void onClick(final View v){
		switch(v.getId()){
		case R.id.et_password1:
			// Editing the first password discards any confirmation, so it must be retyped; if a
			// watcher is already on the second field, this setText also blanks its asterisks.
			et_password2.setText("");
			password2 = "";
			et_password1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Slot i gets "*" when the length reaches exactly i and is cleared when the
					// length drops below i, so filled slots stay starred while typing continues;
					// for example, typing three digits stars slots 1 to 3, and deleting one clears
					// only slot 3.
					if(s.length()==1){
						tv_1.setText("*");
					}else if(s.length()<1){
						tv_1.setText("");
					}
					if(s.length()==2){
						tv_2.setText("*");
					}else if(s.length()<2){
						tv_2.setText("");
					}
					if(s.length()==3){
						tv_3.setText("*");
					}else if(s.length()<3){
						tv_3.setText("");
					}
					if(s.length()==4){
						tv_4.setText("*");
					}else if(s.length()<4){
						tv_4.setText("");
					}
					if(s.length()==5){
						tv_5.setText("*");
					}else if(s.length()<5){
						tv_5.setText("");
					}
					// At six characters the keyboard is hidden through the tapped view and focus
					// moves to the confirmation field; a seventh character matches no branch, so
					// all six slots stay starred.
					if(s.length()==6){
						tv_6.setText("*");
						Tools.hideInput(getApplicationContext(), v);
						et_password2.setFocusable(true);
						et_password2.setFocusableInTouchMode(true);
						et_password2.requestFocus();
					}else if(s.length()<6){
						tv_6.setText("");
					}
					System.out.println("-------11"+s.length());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					password1 = s.toString();
				}
			});
			break;
		case R.id.et_password2:
			// Blocks confirmation input until a full six-character first entry exists, showing a
			// toast asking for the 6-digit password first.
			if(password1.length()<6){
				Toast.makeText(getApplicationContext(), "请先设置6位支付密码", Toast.LENGTH_SHORT).show();
			}else{
				et_password2.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						if(s.length()==1){
							System.out.println("-------"+s.length());
							tv_11.setText("*");
						}else if(s.length()<1){
							tv_11.setText("");
						}
						if(s.length()==2){
							tv_21.setText("*");
						}else if(s.length()<2){
							tv_21.setText("");
						}
						if(s.length()==3){
							tv_31.setText("*");
						}else if(s.length()<3){
							tv_31.setText("");
						}
						if(s.length()==4){
							tv_41.setText("*");
						}else if(s.length()<4){
							tv_41.setText("");
						}
						if(s.length()==5){
							tv_51.setText("*");
						}else if(s.length()<5){
							tv_51.setText("");
						}
						if(s.length()==6){
							tv_61.setText("*");
							// Only hides the keyboard; submission still waits for the confirm
							// button.
							Tools.hideInput(getApplicationContext(), v);
						}else if(s.length()<6){
							tv_61.setText("");
						}
						System.out.println("-------12"+s.length());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						password2 = s.toString();
					}
				});	
			}
			
			break;
		case R.id.tv_set_true:
			// Requires exactly six characters in the first entry and an identical second entry. On
			// a mismatch the confirmation is cleared so it can be retyped. A short first entry
			// only shows a toast.
			if(!password1.equals("")&&password1.length()==6){
				if(password2.equals(password1)){
					PaymentPassword();					
				}else{
					et_password2.setText("");
					password2 = "";
					Toast.makeText(getApplicationContext(), "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getApplicationContext(), "请输入6位完整的支付密码", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	/**
	 * 用户支付密码
	 */
	public void PaymentPassword() {
		// Posts password1 with the memberId and token stored in shared preferences, each
		// defaulting to "-1" when absent.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("password", password1);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.post(AppConfig.URL+"scure/member/center/update/paymentpassword?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is read as JSON, and its integer "code" selects the branch. The
						// loading indicator is dismissed after every branch and also when parsing
						// fails.
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								showToast(json.getString("data"));
								// A "type" extra of "1" in the launching intent marks first-time
								// setup: the push registration id is sent, the main screen opens,
								// and "isfirst" is saved as "no" before this screen finishes.
								if(getIntent().getExtras().getString("type").equals("1")){
									JGRegister();
									Intent intent = new Intent(getApplicationContext(),MainActivity.class);
									startActivity(intent);
									MySharedPreference_2.save("isfirst", "no", getApplicationContext());
								}
								finish();
								break;
							// 403 shows a disabled-account message and calls ExitLog instead of
							// finishing.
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
						// Any HTTP or network failure shows a generic server-busy toast.
						showToast("服务器繁忙，请稍后再试");
						dismissLoading();
					}
				});
	}
	/**
	 * 注册极光推送id
	 */
	public void JGRegister() {
		// Sends, as a GET, the stored push registrationId with memberId and token, each defaulting
		// to "-1". The response codes are handled as in PaymentPassword: 200 and other codes show
		// the "data" message, and 403 shows the disabled-account message and calls ExitLog.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("registrationId", MySharedPreference_2.get("registrationId", "-1",getApplicationContext()));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL+"scure/member/center/register_jiguang?", params,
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
								showToast(json.getString("data"));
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
						dismissLoading();
					}
				});
	}
}

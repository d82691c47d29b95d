/*
 * Lets the member change their nickname. The submit button first checks that the text field is not
 * empty. UpdateNickname then sends the name, plus the memberId and token read from
 * MySharedPreference_2, as a GET request. On code 200 the new name is stored locally under
 * "nickname" and the screen closes. On code 403 a disabled-account toast is shown and ExitLog is
 * called. The constructor picks the layout by setting HY_R_layout_id for the base class.
 */
package com.alvatix.taotumall.mycenter;

import android.view.View;
import android.widget.EditText;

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

public class ModifyNameActivity extends HY_BaseEasyActivity {

	public ModifyNameActivity(){
		activity = this;
		HY_R_layout_id = R.layout.activity_modifyname;
	}

	@Override
	public void HY_initWidgetAction() {}
	@Override
	public void HY_initLayoutParams() {}
	@Override
	protected void HY_init() {}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {}
	@Override
	protected void HY_activity_return(Map<String, String> value) {}

	@ViewInject(R.id.et_mn_name)
	EditText et_mn_name;
	@OnClick({R.id.btn_mn_submit})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.btn_mn_submit:
			// Only an exactly empty string is refused, so a name made only of spaces is still sent
			// to the server.
			if(et_mn_name.getText().toString().equals("")){
				showToast("请填写您的姓名！");
			}else{
				UpdateNickname();
			}
			break;
		}
	}
	
	/**修改昵称*/
	public void UpdateNickname(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("nickname", et_mn_name.getText().toString());
		// When no login is stored, "-1" is sent as both memberId and token, and the server's reply
		// decides what happens.
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL+"scure/member/center/update/nickname?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					
					// getInt throws JSONException when "code" is missing or not numeric, so the
					// catch below only hides the loading spinner.
					int code = json.getInt("code");
					switch(code){
					case 200:
						// The field is read again at reply time, so text edited while the request
						// was in flight is what gets saved.
						MySharedPreference_2.save("nickname", et_mn_name.getText().toString(), getApplicationContext());
						showToast("修改成功！");
						finish();
						break;
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					// Any other code leaves the screen open with no message.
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
}

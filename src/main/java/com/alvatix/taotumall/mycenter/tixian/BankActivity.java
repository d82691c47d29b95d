/*
 * Collects a bank name, account number and holder name, checks each is filled in, then asks for a
 * six-character password in a full-screen popup before posting a bank withdrawal request. onClick
 * validates the fields and opens the popup through PopwMM. The popup's confirm button calls bank,
 * which sends the three fields, the password mirrored by the popup's text watcher and the "money"
 * extra read in HY_init. A code of 200 closes the activity; other codes leave it open with the
 * server's message.
 */
package com.alvatix.taotumall.mycenter.tixian;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.json.JSONObject;

public class BankActivity extends HY_BaseEasyActivity 
{	
	Bundle bundle;
	
	@ViewInject(R.id.et_bankname) private EditText et_bankname;
	@ViewInject(R.id.et_code) private EditText et_code;
	@ViewInject(R.id.et_name) private EditText et_name;
	
	public BankActivity()
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_bank;
	}

	@Override
	protected void HY_init() 
	{
		bundle = new Bundle();
		// Overwrites the empty bundle with the launching intent's extras, from which bank later
		// reads "money".
		bundle = getIntent().getExtras();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	
	}

	@Override
	public void HY_initWidgetAction() {
		
		
	}
	
	@Override
	public void HY_initLayoutParams() {
		
		
	}
	
	/**
	 * Fields are checked in the order bank name, account, name; the first empty one shows its
	 * prompt and stops, so the popup opens only when all three hold text.
	 */
	@OnClick({R.id.tv_ok})
	public void onClick(View view)
	{
		switch (view.getId()) {
		
		case R.id.tv_ok:
			
			if (et_bankname.getText().toString().equals("")) 
			{
				showToast("请输入开户行");
				return ;
			}
			
			if (et_code.getText().toString().equals("")) {
				
				showToast("请输入银行账号");
				return ;
			}
			
			if (et_name.getText().toString().equals("")) {
				
				showToast("请输入姓名");
				return ;
			}
			
			PopwMM(view);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 密码框
	 */
	PopupWindow pwMM;
	/**
	 * These three are shared by the popup's listeners and bank; password mirrors the popup field
	 * after every edit.
	 */
	EditText et_password;
	String password = "";
	private void PopwMM(View view)
	{
		// Built on the first call only; later calls reshow the same window, keeping any text the
		// exit button did not clear.
		if (pwMM == null)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			final View v = layoutInflater.inflate(R.layout.popw_password, null);
			// -1 is MATCH_PARENT, so the popup covers the screen.
			pwMM = new PopupWindow(v, -1, -1);
			pwMM.setBackgroundDrawable(new BitmapDrawable());
			
			et_password = (EditText) v.findViewById(R.id.et_password);
			
			final TextView tv_1 = (TextView) v.findViewById(R.id.tv_1);
			final TextView tv_2 = (TextView) v.findViewById(R.id.tv_2);
			final TextView tv_3 = (TextView) v.findViewById(R.id.tv_3);
			final TextView tv_4 = (TextView) v.findViewById(R.id.tv_4);
			final TextView tv_5 = (TextView) v.findViewById(R.id.tv_5);
			final TextView tv_6 = (TextView) v.findViewById(R.id.tv_6);
			
			TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
			tv_exit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					et_password.setText("");
					password = "";
					pwMM.dismiss();
				}
			});
			
			TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
			tv_true.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Six or more characters pass; bank is called without dismissing the popup.
					if (password.length() < 6) 
					{
						showToast("请输入完整的密码");
					}else 
					{
						bank();
					}
				}
			});
			
			et_password.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) 
				{
					// Slot n gets a star when the length is exactly n and is cleared when the
					// length is below n, while lower slots keep their stars. Typing the third
					// character stars tv_3 and clears tv_4 to tv_6, while deleting from four to
					// three clears tv_4.
					if (s.length() == 1) {
						
						tv_1.setText("*");
					}else if (s.length() < 1) 
					{
						tv_1.setText("");
					}
					
					
					if (s.length() == 2) {
						
						tv_2.setText("*");
					}else if (s.length() < 2) 
					{
						tv_2.setText("");
					}
					
					if (s.length() == 3) {
						
						tv_3.setText("*");
					}else if (s.length() < 3) 
					{
						tv_3.setText("");
					}
					
					if (s.length() == 4) {
						
						tv_4.setText("*");
					}else if (s.length() < 4) 
					{
						tv_4.setText("");
					}
					
					if (s.length() == 5) {
						
						tv_5.setText("*");
					}else if (s.length() < 5) 
					{
						tv_5.setText("");
					}
					
					if (s.length() == 6) {
						
						tv_6.setText("*");
						// Hides the soft keyboard once the sixth character arrives.
						Tools.hideInput(getApplication(), v);
					}else if (s.length() < 6) 
					{
						tv_6.setText("");
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					password = s.toString();
				}
			});
			
		}
		// Set before showing so the password field can take keyboard input.
		pwMM.setFocusable(true);
		pwMM.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 提交银行卡提现申请
	 */
	public void bank()
	{
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("money", bundle.getString("money"));
		params.add("code", et_code.getText().toString());
		params.add("name", et_name.getText().toString());
		params.add("bankName", et_bankname.getText().toString());
		params.add("password", password);
		// Absent login values are sent as "-1".
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.post(AppConfig.URL + "scure/withdraw/apply/bank?", params,
				new AsyncHttpResponseHandler() 
				{
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String s = new String(arg2);

						try 
						{
							JSONObject jo = new JSONObject(s);
							int code = jo.getInt("code");
							switch (code) 
							{
							// The server's "data" text is shown for every code; only 200 also
							// closes the activity.
							case 200:
									showToast(jo.getString("data"));
									finish();
								break;
								
							default:
								showToast(jo.getString("data"));
								break;
							}
						} catch (Exception e) {
							// A body that is not the expected JSON is only logged; dismissLoading
							// still runs after the catch.
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3)
					{
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}
				});
	}
}

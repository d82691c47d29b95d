/*
 * Shows the member's saved addresses in a pull-to-refresh list and opens NewAddressActivity from
 * the add button. AddressList fetches the list from the server when the activity is set up, on
 * each resume, and when the handler receives message 1. It sends the memberId and token stored in
 * shared preferences. On code 200 it rebuilds the adapter from the reply's data field, passing the
 * addType read from the launching intent; on 403 it shows a disabled-account toast and calls
 * ExitLog.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.AddressAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.AddressBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.refresh)
	PullToRefreshLayout refresh;
	ListView list;
	AddressAdapter adapter;
	
	List<AddressBin> addressBins = new ArrayList<AddressBin>();
	/**
	 * Overwritten in HY_init by the intent's "addtype" extra, and handed to each new
	 * AddressAdapter.
	 */
	int addType = 1;
	
	 /**
	  * Posting message 1 reloads the list; any other what value is ignored.
	  */
	 public Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					AddressList();
					break;
				default:
					break;
				}
			}
		};
		
		public Handler getHandler(){
			
			return handler;
		}
	public AddressActivity(){
		 activity = this;
		 HY_R_layout_id = R.layout.activity_address;
	}

	@Override
	public void HY_initWidgetAction() {
		
		
	}

	@Override
	public void HY_initLayoutParams() {
		
		
		
	}

	@Override
	protected void HY_init() {
		
		// Requires the starting intent to carry extras, since getExtras() is dereferenced
		// directly; if "addtype" is absent getInt gives 0.
		addType = getIntent().getExtras().getInt("addtype");
		
		
		// Both gestures are off, so the layout only hosts the list, though the loader still calls
		// its finish methods.
		refresh.setPullDownEnable(false);
		refresh.setPullUpEnable(false);
		
		// Must be assigned before a reply arrives, because the success callback calls setAdapter
		// on it.
		list = (ListView)refresh.getPullableView();
		
		
		
		AddressList();
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
		
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
		
		
	}
	

	@OnClick({R.id.address_add})
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), NewAddressActivity.class);
		startActivity(intent);
		
		
	}
	
	 //获取地址数据
	@Override
	public void onResume() {
		super.onResume();
		
		AddressList();
	}
	
	public void AddressList(){
		
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// A value never stored is sent as "-1"; the same applies to the token.
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL+"scure/address/list?", params,  new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				// Decodes the body with the platform default charset.
				String result = new String(arg2);
				
				try {
					JSONObject json = new JSONObject(result);
					switch (json.getInt("code")) {
					case 200:
						
						Gson gson = new Gson();
						
						Type type = new TypeToken<List<AddressBin>>(){}.getType();
						
						// The data field is parsed as a JSON array, and the result replaces the
						// previous list instead of merging into it.
						addressBins = gson.fromJson(json.getString("data"), type);
						
						adapter = new AddressAdapter(activity, addressBins, addType);
						list.setAdapter(adapter);
						refresh.loadmoreFinish(0);
						refresh.refreshFinish(0);
						break;
					case 403:
						
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						
						break;
					// Other codes leave the current list and adapter untouched.
					default:
						break;
					}
					
					dismissLoading();
					
				} catch (JSONException e) {
					// Parse errors also hide the loader, so the spinner does not stay on screen.
					dismissLoading();
					
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
				dismissLoading();
				showToast("服务器繁忙。请稍后再试！");
				
			}
		});
		
	}
	

}

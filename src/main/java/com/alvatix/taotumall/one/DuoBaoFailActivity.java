/*
 * Shows an order page with two ways out. HY_initLayoutParams decodes two JSON lists of
 * JieSuanGoodsBean from the intent and joins event types, event ids, buy counts and the second
 * list's counts into comma-terminated strings. cancelCreateOrder sends those strings with
 * orderCode to op_cancelCreateOrder. HY_init stores -1 under the wxpay preference key. Each button
 * opens another screen and closes this one.
 */
package com.alvatix.taotumall.one;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.five.DuoBaoJiLuActivity;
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

@SuppressLint("NewApi") public class DuoBaoFailActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.img_right)private ImageView img_right;
	@ViewInject(R.id.tv_title)private TextView tv_title;
	/**
	 * list and HBlist are read together index by index, so HBlist must be non-null and at least as
	 * long as list.
	 */
	private List<JieSuanGoodsBean> list = new ArrayList<JieSuanGoodsBean>();
	private List<JieSuanGoodsBean> HBlist = new ArrayList<JieSuanGoodsBean>();
	/**
	 * Comma-terminated joins: events 5 and 9 give eventIds "5,9," with a trailing comma.
	 */
	private String eventIds ="";
	private String payFee = "";
	private String eventType = "";
	private String buyCounts = "";
	private String orderCode = "";
	
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_dbfail;
	}
	@Override
	public void HY_initWidgetAction() {
		
		tv_title.setText("订单");
		img_right.setVisibility(View.GONE);
		
	}
	@Override
	public void HY_initLayoutParams() {
	
		orderCode = getIntent().getStringExtra("orderCode");
		Gson gs = new Gson();
		Type type = new TypeToken<List<JieSuanGoodsBean>>(){}.getType();
		// Gson returns null for a missing extra, and the check below then builds no joins.
		list = gs.fromJson(getIntent().getStringExtra("bean"), type);
		HBlist = gs.fromJson(getIntent().getStringExtra("hbbean"), type);
		if(list != null && list.size() > 0){
			for(int i=0;i<list.size();i++){
				eventType += list.get(i).getEventType()+",";
				eventIds += list.get(i).getEventId()+ ",";
				buyCounts += list.get(i).getCounts()+",";
				// payFee takes each HBlist entry's getCounts at the same index as list.
				payFee += HBlist.get(i).getCounts()+",";
			}
		}
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	@OnClick({R.id.tv_1,R.id.tv_2})public void onClick(View v){
		switch(v.getId()){
		case R.id.tv_1:
			// Each branch finishes this activity after starting the next screen, so Back does not
			// return here.
			Intent it = new Intent(getApplicationContext(),DuoBaoJiLuActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.tv_2:
			Intent it1 = new Intent(getApplicationContext(),OneHomeActivity.class);
			it1.putExtra("type", 1);
			startActivity(it1);
			finish();
			break;
		}
	}
	@Override
	protected void HY_init() {
		// Resets the wxpay preference to -1 each time this page initialises.
		MySharedPreference_2.save("wxpay", "-1", getApplicationContext());
	}
	
	/**
	 * Relies on orderCode and the joined strings that HY_initLayoutParams builds.
	 */
	public void cancelCreateOrder(){
		showLoading();
		 AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 params.add("orderCode", orderCode);
		 params.add("eventId", eventIds);
		 params.add("buyCount", buyCounts);
		 params.add("payFee", payFee);
		 client.post(AppConfig.DB_URL+"op_cancelCreateOrder?", params, new  AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String re = new String(responseBody);
				System.out.println(".........."+re);
				try {
					JSONObject jo = new JSONObject(re);
					// The flag does not change the outcome: the indicator is dismissed either way,
					// and a missing flag is handled in the catch.
					jo.getBoolean("success");
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
				
			}
			 
		 });
	}
}

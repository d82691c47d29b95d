/*
 * Points mall home screen: a header with a check-in button and the member's points balance, above
 * a product list loaded 10 at a time. Checkin decides whether the button is shown. Tapping it
 * opens LoginActivity when no member id is stored, and otherwise calls Scure. On code 200 Scure
 * stores the returned value in integral and shows a popup that is built once and reused. Closing
 * the popup hides the button and reloads the balance and the list. IntegralList shares pageIndex
 * and total with onRefresh and onLoadMore, clearing the products list only for page 1.
 */
package com.alvatix.taotumall.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.IntegralMallAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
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

/**
 * 积分商城首页
 *
 */
public class IntegralMallActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

	/**
	 * Stores this instance and the layout resource id in fields inherited from
	 * HY_BaseEasyActivity.
	 */
	public IntegralMallActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_integralmall;
	}
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreahview;
	ListView list;
	TextView tv_sign;
	TextView tv_integral;
	/**
	 * Value returned by the last successful Scure call; pWSign copies it into the popup when the
	 * popup is built.
	 */
	String integral = "";
	/**
	 * 1-based page sent to the server; onRefresh and onResume reset it to 1.
	 */
	int pageIndex = 1;
	IntegralMallAdapter adapter;
	List<ProductsBin> products = new ArrayList<ProductsBin>();
	/**
	 * Product count from the last list response; onLoadMore derives the page count from it.
	 */
	int total = 1;
	protected void HY_init() {
		Checkin();
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		list = (ListView) refreahview.getPullableView();
		// The 6 dp gap between rows is converted to pixels for the current screen density.
		list.setDividerHeight(Tools.dip2px(getApplicationContext(), 6));
		View view = LayoutInflater.from(activity).inflate(R.layout.header_integramall, null);
		tv_sign = (TextView) view.findViewById(R.id.header_integalmall_tv_Sign);
		tv_integral = (TextView) view.findViewById(R.id.header_integalmall_tv_integal);
		// The header is added before setAdapter, which older Android versions require.
		list.addHeaderView(view);
		adapter = new IntegralMallAdapter(activity, products);
		list.setAdapter(adapter);
		
		IntegralIndex();
		IntegralList();
		tv_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "-1" is the default returned when no member id is stored, and is treated as not
				// logged in.
				if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
					Intent intent = new Intent();
					intent.setClass(IntegralMallActivity.this, LoginActivity.class);
					startActivity(intent);
				}else
					Scure(v);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		IntegralIndex();
		// Resetting to page 1 makes the list response replace the products instead of appending.
		pageIndex = 1;
		IntegralList();
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	/**
	 * 领取积分弹出框
	 */
	PopupWindow pWsign;
	/**
	 * Built only when Scure finds pWsign null, so one instance is reused; the text is set from
	 * integral at build time.
	 */
	private void pWSign() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_sign, null);
		pWsign = new PopupWindow(v,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		pWsign.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by the back key or
		// an outside touch.
		pWsign.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_inte = (TextView) v.findViewById(R.id.tv_integral);
		tv_inte.setText(integral);
		TextView exit = (TextView) v.findViewById(R.id.tv_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After closing, the check-in button is hidden and both the balance and the list
				// are reloaded.
				tv_sign.setVisibility(View.GONE);
				IntegralIndex();
				IntegralList();
				pWsign.dismiss();
			}
		});
	}
	
	/** 
	 * 是否签到
	 */
	public void Checkin(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		parame.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		httpClient.get(AppConfig.URL+"scure/checkin/check?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						// The data field is compared as a string; only "false" shows the button,
						// and any other value hides it.
						if(json.getString("data").equals("false")){
							tv_sign.setVisibility(View.VISIBLE);
						}else{
							tv_sign.setVisibility(View.GONE);
						}
						break;
					// Code 403 shows a toast and calls the base class ExitLog.
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("系统繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	
	/**
	 * 签到
	 * @param v
	 */
	public void Scure(final View v){
		showLoading();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		parame.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		httpClient.get(AppConfig.URL+"scure/checkin?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						// The returned data is kept for the popup before it is built or shown.
						integral = json.getString("data");
						if(pWsign==null){
							pWSign();
						}
						pWsign.showAtLocation(v, Gravity.CENTER, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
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
				showToast("系统繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/** 
	 * 首页
	 */
	public void IntegralIndex(){
		showLoading();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		parame.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		httpClient.get(AppConfig.URL+"scure/mall/index?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println("-----result---"+result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						// This local variable shadows the field, so the popup's value is left
						// unchanged; the balance comes from data.member.integral.
						String integral = json.getJSONObject("data").getJSONObject("member").getString("integral");
						System.out.println("-----integral---"+integral);
						tv_integral.setText("我的积分："+integral+"分");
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
				showToast("系统繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/** 
	 * 商品列表
	 */
	public void IntegralList(){
		showLoading();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("pageIndex", String.valueOf(pageIndex));
		parame.add("pageSize", "10");
		parame.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		parame.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		httpClient.get(AppConfig.URL+"scure/mall/product?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println("-----result---"+result);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						// total arrives as a string and is parsed to an int.
						total = Integer.parseInt(data.getString("total"));
						// Page 1 drops the old products so a refresh does not duplicate rows.
						if(pageIndex ==1){
			    			products.clear();
			    		}
		        		Gson gson = new Gson();
		        		// The TypeToken keeps the generic element type so Gson builds ProductsBin
		        		// objects.
		        		Type type = new TypeToken<List<ProductsBin>>(){}.getType();
		        		List<ProductsBin> datalist = gson.fromJson(data.getString("rows"), type);
		        		products.addAll(datalist);
		        		adapter.notifyDataSetChanged();
						refreahview.refreshFinish(0);
						refreahview.loadmoreFinish(0);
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
				showToast("系统繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down always reloads the first page.
		this.pageIndex = 1;
		IntegralList();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		int totalNum = 0;
		// Pages of 10 match pageSize in IntegralList; for example, total 7 gives 1 page, so a
		// pull-up on page 1 shows the finished toast and fetches nothing.
		if(total%10>0){
			totalNum = total / 10+1;
		}else{
			totalNum = total /10;
		}
		if(pageIndex!=totalNum){
			pageIndex=pageIndex+1;
			IntegralList();
		}else{
			showToast("已加载完毕！");
			refreahview.loadmoreFinish(0);
			refreahview.refreshFinish(0);
		}
	}
}

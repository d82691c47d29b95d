/*
 * Shows a paged, pull-to-refresh list of hot products fetched from the server ten at a time.
 * HY_init connects the pull layout and adapter to the shared products1 list and then requests page
 * 1. onRefresh resets pageIndex to 1, and onLoadMore moves it forward only while pages remain;
 * both then call HotProduct. HotProduct's async reply replaces the list for page 1 and appends for
 * later pages, stores the total that drives the page count, and ends both pull animations. If the
 * request fails, pageIndex is stepped back.
 */
package com.alvatix.taotumall.home;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.HomePageAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MyActivityManager;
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
 * 
 * @Description:爆款专区
 *
 */
public class AllGoodsActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

	{
		// These are set in an instance initializer, so both fields are assigned during
		// construction, before any lifecycle callback runs.
		activity = this;
		HY_R_layout_id = R.layout.activity_allgoods;
	}
	
	/**
	 * The adapter is given this same list instance, and replies change it in place before calling
	 * notifyDataSetChanged, so the field must never be reassigned.
	 */
	List<ProductsBin> products1=new ArrayList<ProductsBin>();
	ListView list;
	HomePageAdapter adapter;
	@ViewInject(R.id.refreahview) PullToRefreshLayout refreahview;
	/**
	 * pageIndex is the 1-based page last requested. totalNum is the item count from the last
	 * successful reply; it starts at 1 so the page count is 1 before any reply.
	 */
	int pageIndex=1;//当前页
	int totalNum=1;//总条数
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		MyActivityManager.getInstance().addActivity(activity);
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		list=(ListView) refreahview.getPullableView();
		// Divider of 6 dp, converted to pixels for this screen.
		list.setDividerHeight(Tools.dip2px(getApplicationContext(), 6));
	    adapter=new HomePageAdapter(activity,products1); 
	    list.setAdapter(adapter);
	    HotProduct();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Going back to page 1 makes the success handler clear products1 before adding the fresh
		// rows.
		pageIndex=1;
		 HotProduct();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上拉加载 
		int total;
		// Rounds totalNum up to whole pages of 10. For example, totalNum 25 gives 25/10+1 = 3
		// pages, and totalNum 20 gives 2.
		if(totalNum%10 >0){
			total = totalNum/10+1;
		}else {
			total = totalNum/10;
		}
		// The next page is requested only while one remains; otherwise both animations are
		// finished here so the layout does not stay in its loading state.
		if(pageIndex<total){
			pageIndex++;
			 HotProduct();
		}else {
			showToast("已加载完毕！");
			refreahview.loadmoreFinish(0);
			refreahview.refreshFinish(0);
		}
	}
	
	/***
	 * 热销商品<br>
	 */
	public void HotProduct(){
		showLoading();
	    AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		// pageSize must stay 10 to match the divisor used in onLoadMore.
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		client.get(AppConfig.URL + "product/hot?",params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String Result=new String(responseBody);
					System.out.println("-----Result------"+Result);
					try {
						JSONObject jsonObject=new JSONObject(Result);
						int code=jsonObject.getInt("code");
						
						switch (code) {
						case 200:
							JSONObject data=jsonObject.getJSONObject("data");
							totalNum=data.getInt("total");
							Gson gson=new Gson();
							Type type=new TypeToken<List<ProductsBin>>() {}.getType();
							// Page 1 replaces the contents, and any later page is appended to what
							// is already shown.
							if(pageIndex==1){
								products1.clear();
							}
							List<ProductsBin> products = gson.fromJson(data.getString("rows"), type);
							products1.addAll(products);
							adapter.notifyDataSetChanged();
							refreahview.refreshFinish(0);
							refreahview.loadmoreFinish(0);
							break;

						// Other codes leave the list and the pull animations as they are.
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
					dismissLoading();
					// Undoes the increment made in onLoadMore so the same page is asked for next
					// time; page 1 is never lowered.
					if(pageIndex>1){
						pageIndex--;
					}
					refreahview.refreshFinish(0);
					refreahview.loadmoreFinish(0);
				}
			});
	}
}

/*
 * Shows one share post. The post id from the intent is posted to the view endpoint, the reply is
 * parsed into bean, and showShareOrder fills in avatar, name, issue, title, time, text and one
 * image view per picture URL. The go button, hidden when the intent's type is 1, looks up the
 * newest event for the same goods and event type and opens OneGoodsDetailsActivity on it with
 * status "1". bean stays null until the post loads, and the button does nothing until then.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.QueryShareOrderBean;
import com.alvatix.taotumall.config.AppConfig;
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

/**
 * 晒单详情
 */
public class ShaiDanDetailsActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_head)
	private ImageView img_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_eventno)
	private TextView tv_eventno;
	@ViewInject(R.id.tv_eventtitle)
	private TextView tv_eventtitle;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	// 晒单图片
	@ViewInject(R.id.lay_pics)
	private LinearLayout lay_pics;
	// 参与最新一期
	@ViewInject(R.id.tv_go)
	private TextView tv_go;

	private QueryShareOrderBean bean;

	public ShaiDanDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_shaidan_details;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("晒单详情");
		// 晒单记录（自己的晒单）不显示
		if (getIntent().getIntExtra("type", 0) == 1)
			tv_go.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		viewShareOrder();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick(R.id.tv_go)
	public void onClick(View v) {
		if (bean != null)
			queryLastestEvent();
	}

	/**
	 * 晒单详情
	 */
	public void viewShareOrder() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// getExtras() must not be null here, so the launching intent has to carry extras.
		params.add("id", getIntent().getExtras().getString("id"));
		asyncHttpClient.post(AppConfig.DB_URL + "op_viewShareOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						// dataObject is read back as a string and handed to Gson.
						bean = new Gson().fromJson(json.getString("dataObject"), new TypeToken<QueryShareOrderBean>() {
						}.getType());
						showShareOrder();
					} else {
						showToast(json.getString("msg"));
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
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}

	private void showShareOrder() {
		Tools.ImageLoaderShow(activity, bean.getUserPicture(), img_head);
		String name = bean.getNickName();
		// Besides null, empty and "null", the text "<null>" also counts as no nickname; the phone
		// masking matches the details page (13800001111 becomes 138****1111, fewer than 11
		// characters give an empty name).
		if (name == null || name.equals("") || name.equals("null") || name.equals("<null>")) {
			String telephone = bean.getTelephone();
			name = telephone != null && telephone.length() >= 11 ? telephone.substring(0, 3) + "****" + telephone.substring(7) : "";
		}
		tv_name.setText(name);
		// Example: issue 12 shows as "[第12期] ".
		tv_eventno.setText("[第" + bean.getEventNo() + "期] ");
		tv_eventtitle.setText(bean.getEventTitle());
		tv_time.setText(bean.getShareTime());
		tv_content.setText(bean.getDescription());
		// Clears earlier images so a reload does not add them twice.
		lay_pics.removeAllViews();
		// A null picture list leaves the area empty.
		if (bean.getPictruesx() != null) {
			for (String url : bean.getPictruesx()) {
				ImageView img = new ImageView(activity);
				img.setAdjustViewBounds(true);
				img.setPadding(0, 10, 0, 0);
				// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; with adjustViewBounds
				// the image keeps its aspect ratio, and the 10 px top padding spaces the images
				// apart.
				lay_pics.addView(img, new LinearLayout.LayoutParams(-1, -2));
				Tools.ImageLoaderShow(activity, url, img);
			}
		}
	}

	/**
	 * 最新一期
	 */
	public void queryLastestEvent() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("goodsId", bean.getGoodsId());
		// The event type is taken straight from the post, not worked out from ten-yuan flags as on
		// the details page.
		params.add("type", bean.getEventsType());
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryLastestEvent?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					if (json.getBoolean("success")) {
						Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
						// Uses the "status" and "categoryId" keys that
						// OneGoodsDetailsActivity.HY_init reads; the latter carries the event id.
						it.putExtra("status", "1");
						it.putExtra("categoryId", json.getJSONObject("dataObject").getString("eventId"));
						startActivity(it);
					} else {
						showToast("该商品已下架，暂无最新活动！");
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
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}
}

/*
 * Hosts the lottery section's five tabs in one container. Each tab fragment is created and added
 * the first time it is shown; after that it is only hidden or shown, and the selected label is
 * tinted. The first tab comes from the intent's "type" extra, and onNewIntent reads it again. The
 * cart badge reloads on every resume and on any MsgEvent except "15" and "17", which this class
 * posts itself to make tabs 2 and 3 refresh when shown again. Child fragments return to tab 1 by
 * sending message 1 to the public handler.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyFragmentActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.five.MyDuoBaoFragment;
import com.alvatix.taotumall.one.four.CartFragment;
import com.alvatix.taotumall.one.one.DuoBaoFragment;
import com.alvatix.taotumall.one.three.NiuRenBangFragment;
import com.alvatix.taotumall.one.two.ZuiXinJieJiangFragment;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 一元夺宝：1夺宝 2最新揭晓 3牛人榜 4清单 5我的
 */
public class OneHomeActivity extends HY_BaseEasyFragmentActivity {

	@ViewInject(R.id.tv_tab1)
	private TextView tv_tab1;
	@ViewInject(R.id.tv_tab2)
	private TextView tv_tab2;
	@ViewInject(R.id.tv_tab3)
	private TextView tv_tab3;
	@ViewInject(R.id.tv_tab4)
	private TextView tv_tab4;
	@ViewInject(R.id.tv_tab5)
	private TextView tv_tab5;
	// 清单数量
	@ViewInject(R.id.tv_cartpoint)
	private TextView tv_cartpoint;

	/**
	 * Slot type-1 holds tab type's fragment; it stays null until that tab is first shown.
	 */
	private Fragment[] fragments = new Fragment[5];
	/**
	 * 0 means nothing shown yet, so showTab has nothing to hide.
	 */
	private int current = 0;// 当前显示的页

	// 各页的返回键：回到夺宝首页
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showTab(1);
				break;
			}
		}
	};

	public OneHomeActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_one_home;
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	public void HY_initWidgetAction() {
		// With no "type" extra, the first tab is shown.
		showTab(getIntent().getIntExtra("type", 1));
	}

	@Override
	protected void HY_init() {
	}

	@Override
	public void onResume() {
		super.onResume();
		MyCarts();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest launch.
		setIntent(intent);
		showTab(intent.getIntExtra("type", 1));
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({ R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab1:
			showTab(1);
			break;
		case R.id.tv_tab2:
			showTab(2);
			break;
		case R.id.tv_tab3:
			showTab(3);
			break;
		case R.id.tv_tab4:
			showTab(4);
			break;
		case R.id.tv_tab5:
			showTab(5);
			break;
		}
	}

	/**
	 * 切换页面：每页只创建一次，之后显示/隐藏
	 */
	private void showTab(int type) {
		// Any out-of-range type falls back to tab 1, so fragments[type - 1] stays within bounds.
		if (type < 1 || type > 5)
			type = 1;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Re-selecting the current tab hides nothing.
		if (current != 0 && current != type)
			ft.hide(fragments[current - 1]);
		if (fragments[type - 1] == null) {
			switch (type) {
			case 1:
				fragments[0] = new DuoBaoFragment();
				break;
			case 2:
				fragments[1] = new ZuiXinJieJiangFragment();
				break;
			case 3:
				fragments[2] = new NiuRenBangFragment();
				break;
			case 4:
				fragments[3] = new CartFragment();
				break;
			case 5:
				fragments[4] = new MyDuoBaoFragment();
				break;
			}
			// A tab shown for the first time is only added; the refresh events below are posted
			// only when an existing fragment is shown again.
			ft.add(R.id.fl_content, fragments[type - 1]);
		} else {
			ft.show(fragments[type - 1]);
			// 再次显示时刷新
			if (type == 2)
				EventBus.getDefault().post(new MsgEvent("17"));
			else if (type == 3)
				EventBus.getDefault().post(new MsgEvent("15"));
		}
		// Allows the commit even after the activity state has been saved.
		ft.commitAllowingStateLoss();
		current = type;
		TextView[] tabs = { tv_tab1, tv_tab2, tv_tab3, tv_tab4, tv_tab5 };
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTextColor(Color.parseColor(i == type - 1 ? "#C30D23" : "#666666"));
	}

	/**
	 * 清单有变化时刷新数量
	 */
	public void onEventMainThread(MsgEvent msg) {
		// Skips the two tab-refresh events this class posts itself; any other message reloads the
		// badge.
		if (!msg.getMsg().equals("15") && !msg.getMsg().equals("17"))
			MyCarts();
	}

	/**
	 * 查询清单数量
	 */
	public void MyCarts() {
		// A logged-out user gets a hidden badge and no request.
		if (!Tools.isLogin(getApplicationContext())) {
			tv_cartpoint.setVisibility(View.INVISIBLE);
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		client.get(AppConfig.DB_URL + "op_queryMyCarts?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					if (json.getBoolean("success")) {
						// The count is also saved as a string under "redPoint"; 0 hides the badge.
						int redPoint = json.getInt("records");
						MySharedPreference_2.save("redPoint", redPoint + "", getApplicationContext());
						if (redPoint == 0) {
							tv_cartpoint.setVisibility(View.INVISIBLE);
						} else {
							tv_cartpoint.setVisibility(View.VISIBLE);
							tv_cartpoint.setText(redPoint + "");
						}
					}
				} catch (Exception e) {
					// Any failure while parsing is only printed, and a network failure does
					// nothing, so the badge keeps its last state.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}
}

/*
 * Displays one message's content and time, both taken from the launching intent's "content" and
 * "time" string extras, with no network call.
 */
package com.alvatix.taotumall.home;

import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

/**
 * 
 * @Description:首页消息详情
 *
 */
public class HomeMessageDetailsActivity extends HY_BaseEasyActivity{

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_homemsgdetails;
	}
	
	@ViewInject(R.id.tv_time) TextView tv_time;
	@ViewInject(R.id.tv_content) TextView tv_content;
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		// A missing extra gives null, and setText shows null as empty text.
		String content = getIntent().getStringExtra("content");
		String time = getIntent().getStringExtra("time");
		tv_content.setText(content);
		tv_time.setText(time);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
}

/*
 * Shows a fixed app download page in a WebView. The layout's back button and the system back key
 * both start MainActivity and close this screen.
 */
package com.alvatix.taotumall;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class WebRefreshActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.web) WebView web;
	public WebRefreshActivity() {
		activity = this;
		HY_R_layout_id  = R.layout.activity_web_refresh;
	}

	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {

		// JavaScript is enabled before loading, so the page's scripts run.
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl("https://a.app.qq.com/o/simple.jsp?pkgname=com.alvatix.taotumall");
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	/**
	 * Overrides the base class's back handler so it always returns to MainActivity rather than the
	 * previous screen.
	 */
	@Override
	public void back(View v) {
		Intent it = new Intent(WebRefreshActivity.this,MainActivity.class);
		startActivity(it);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		Intent it = new Intent(WebRefreshActivity.this,MainActivity.class);
		startActivity(it);
		finish();
		super.onBackPressed();
	}
}

/*
 * Shows one of six fixed explanation pages in a WebView, chosen by the "type" string extra of the
 * launching intent. The title is set to that same string, and the page URL is AppConfig.URL plus
 * explanation/detail with a matching type query value, for example "使用帮助" loads type=help.
 */
package com.alvatix.taotumall.mycenter;

import android.webkit.WebView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class WebActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.web)
	WebView web;

	public WebActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_web;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// A type that matches none of the six strings leaves the title and the WebView as they
		// were inflated, with no page loaded.
		String type = getIntent().getStringExtra("type");
		if (type.equals("关于平台")) {
			tv_title.setText("关于平台");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=about");
		} else if (type.equals("使用帮助")) {
			tv_title.setText("使用帮助");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=help");
		} else if (type.equals("保障说明")) {
			tv_title.setText("保障说明");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=guarantee");
		} else if (type.equals("退款说明")) {
			tv_title.setText("退款说明");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=refund");
		} else if (type.equals("交易规则")) {
			tv_title.setText("交易规则");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=trade");
		} else if (type.equals("注册协议")) {
			tv_title.setText("注册协议");
			web.loadUrl(AppConfig.URL + "explanation/detail?type=register");
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
}

/*
 * Receives the payment result intent and passes it to the API object, which calls onResp with a
 * response. onResp stores "success" under key wxpay only for errCode 0 and "fail" for any other
 * code, then finishes. Intents the API does not recognise close the screen at once.
 */
package com.alvatix.taotumall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：保存到 wxpay（success/fail），由发起支付的界面在 onResume 中读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// 没有微信的回应时直接关闭
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest result and not the
		// one from onCreate.
		setIntent(intent);
		if (!api.handleIntent(intent, this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		MySharedPreference_2.save("wxpay", resp.errCode == 0 ? "success" : "fail", getApplicationContext());
		// Finishes right after saving so this screen never stays over the paying screen.
		finish();
	}
}

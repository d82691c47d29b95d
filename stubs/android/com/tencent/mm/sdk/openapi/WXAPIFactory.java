/* Stand-in for the WeChat Open SDK WXAPIFactory. No WeChat app is installed here: registering is refused and
 * a share request is not sent. A payment request is answered as WeChat answers when the user backs out of it:
 * the app's <package>.wxapi.WXPayEntryActivity is started with errCode -2 (cancelled), so a payment is never
 * reported paid. Only a test may make the next answer paid, through answerForTests; nothing in the app or at
 * start sets it. */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String ERR_CODE = "wxapi_errCode";
	private static volatile int errCode = -2;

	/** For tests only: the errCode the next payment answers (0 paid, -2 cancelled). */
	public static void answerForTests(int code) {
		errCode = code;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					Log.w("WXAPI", "WeChat is not installed, request not sent: " + req.getClass().getSimpleName());
					return false;
				}
				Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
						.putExtra(ERR_CODE, errCode);
				errCode = -2;
				if (!(context instanceof Activity))
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(ERR_CODE))
					return false;
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra(ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

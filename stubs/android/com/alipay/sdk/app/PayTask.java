/* Stand-in for the Alipay SDK PayTask. There is no Alipay here: pay() answers "user cancelled" (6001, not paid).
 * Only a test may change the answer, through answerForTests; nothing in the app or at start sets it. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the resultStatus the next pay() calls answer (e.g. "9000" paid, "6001" cancelled). */
	public static void answerForTests(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo, boolean showLoading) {
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
				+ "};result={}";
	}
}

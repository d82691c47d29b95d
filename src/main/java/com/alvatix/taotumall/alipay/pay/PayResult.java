/*
 * Pulls resultStatus and result out of a raw key={value};key={value} string, leaving either null
 * when its key is missing or the input is null.
 */
package com.alvatix.taotumall.alipay.pay;

/** 解析支付宝 PayTask.pay() 的返回串：resultStatus={..};result={..};memo={..} */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String rawResult, String key) {
		// For "resultStatus={A};result={B}", the resultStatus value starts at 14 and ends at the
		// "};" at 15, giving "A"; result starts at 25, finds no "};", ends at the last '}' at 26,
		// giving "B".
		int start = rawResult.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = rawResult.indexOf("};", start);
		return rawResult.substring(start, end < 0 ? rawResult.lastIndexOf('}') : end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

/*
 * Reads and writes string values in the one private preferences file named by NAME; save uses
 * commit(), which writes to storage synchronously on the calling thread before returning.
 */
package com.alvatix.taotumall.utils;

import android.content.Context;

/** 本地保存的用户数据（登录信息等），全部存在一个 SharedPreferences 文件中 */
public class MySharedPreference_2 {

	private static final String NAME = "taotumall";

	public static String get(String key, String defValue, Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void save(String key, String value, Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

/*
 * Encrypts a string with AES/ECB/PKCS5Padding using the class's constant key taken as ASCII bytes.
 * The UTF-8 input becomes unwrapped Base64 text. Any cipher or encoding failure reaches the caller
 * as a checked exception.
 */
package com.alvatix.taotumall.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** 一元夺宝请求参数加密：AES/ECB/PKCS5Padding，结果为 Base64 */
public class AESUtil {

	private static final String KEY = "TaoTuMall0123456";

	public static String encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("US-ASCII"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}

/*
 * Holds the key and signature checks of the package: a 32-character alphabet, a 256-entry table b
 * filled once in the static initializer, and format checks that accept only alphabet characters.
 */
package com.tencent.keycheck;

/**
 * 注册码格式与校验表：a 与 a$1 共用的字母表、CRC 表和格式检查
 * */
final class i {

	private i() {
	}

	/** 32 个字符的字母表，签名的每一位都取自它 */
	static final String a = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/** CRC 表（多项式 0xA001） */
	static final int[] b = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
			b[n] = c;
		}
	}

	/** 字符在字母表中的位置，不在表中为 -1 */
	static int a(char c) {
		// Uppercases first, so a lower-case letter matches its upper-case entry.
		return a.indexOf(Character.toUpperCase(c));
	}

	/** key 的格式：非空，且每一位都在字母表中 */
	static boolean a(String key) {
		if (key == null || key.length() == 0)
			return false;
		for (int idx = 0; idx < key.length(); idx++)
			if (a(key.charAt(idx)) < 0)
				return false;
		return true;
	}

	/** 签名的格式：29 位，每一位都在字母表中 */
	static boolean b(String signature) {
		// Requires exactly 29 characters before the per-character alphabet check runs.
		return signature != null && signature.length() == 29 && a(signature);
	}
}

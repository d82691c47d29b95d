/*
 * Singleton entry point for key checks. a() returns the shared instance. The two-argument a
 * accepts a key only if key and signature pass i.a and i.b, a$1 confirms the key-to-signature
 * mapping, and a checksum over signature chars 0–26 matches chars 27 and 28.
 */
package com.tencent.keycheck;

/**
 * 注册码验证类
 * */
public final class a{
		
		private a(){
			
		}
		
		private static a a_3 = null;
		
		/**
		 * Lazily created; synchronized so concurrent first calls share one instance.
		 */
		public static synchronized a a(){
			if (null == a_3){
				a_3 = new a();
			}
			return a_3;
		}
		
		/**
		 * 验证key是否被允许使用
		 */
		public final boolean a(String key, String signature){
			
			//签名和key必须为合法的格式，否则直接不允许
			if (!i.a(key) || !i.b(signature)){
				return false;
			}
			
			//验证字符串匹配，前面验证的是格式，这里验证签名和key的匹配关系
			boolean matchResult = new a$1(this).a(key, signature);
			if (!matchResult)
				return false;
			
			//校验签名前27位的crc
			int crc = 0;
			for (int idx = 0; idx < 27; idx++){
				char c = signature.charAt(idx);
				int hc = i.a(c);
				crc = (crc >> 8 & 255) ^ i.b[(crc ^ hc) & 255];
			}
			
			
			char c0 = signature.charAt(27);
			if (c0 != i.a.charAt(crc & 0x1F)){
				return false;
			}
			
			char c1 = signature.charAt(28);
			if (c1 != i.a.charAt(crc >> 5 & 0x1F)){
				return false;
			}
			return true;
		}
		
}

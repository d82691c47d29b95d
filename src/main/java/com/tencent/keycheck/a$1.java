/*
 * Checks that a signature's fixed positions agree with values derived from the key. A sum of i.a
 * over the key's chars, mixed with its length, yields hash. Seven formulas on hash each give a
 * 0–31 index, and the char at that index in i.a must match signature positions 4, 7, 12, 14, 19,
 * 21 and 26. A running checksum over the key must then match positions 0 and 1. Any mismatch
 * returns false at once.
 */
package com.tencent.keycheck;

/**
 * 注册码pattern合法性验证类
 * */
class a$1 {
		final a this$0;
		a$1(a outer){
			super();
			this$0 = outer;
		}
		
		/**
		 * 由key的hash和crc校验签名中对应位置的字符
		 * */
		public boolean a(String key, String signature){
			int len = key.length();
			int hashSum = 0;		//char sum
			for(int idx = 0; idx < len; idx++){
				char c = key.charAt(idx);
				int ivtmp = i.a(c); 
				hashSum += ivtmp;
			}
			
			
			// + binds tighter than ^, so hash is (len*129) ^ hashSum; a 3-char key gives 387 ^
			// hashSum.
			int hash = (len << 7) + len ^ hashSum;
			int val;
			
			
			int xt1 = (9 * hash + 10);
			int xt2 = (xt1/3);
			int xt3 = xt2 + 36;
			// Masking with 0x1F keeps every index in 0..31.
			val = xt3 & 0x1F;
			
			if (signature.charAt(4) != i.a.charAt(val)){
				return false;
			}
			
			int yt1 = (5 * hash + 11);
			int yt2 = (yt1/5);
			val = yt2 & 0x1F;
			if (signature.charAt(7) != i.a.charAt(val)){
				return false;
			}
			
			// The shift comes before the mask, so only multiples of 8 survive: hash 20 gives 30/3
			// = 10, 10 << 3 = 80, 80 & 31 = 16.
			val = (hash + 10) / 3 << 3 & 0x1F;
			if (signature.charAt(12) != i.a.charAt(val))
				return false;

			
			val = (hash * 3 + 19) / 9 & 0x1F;
			if (signature.charAt(14) != i.a.charAt(val))
				return false;
			
			val = (hash * 3 + 39) / 8 & 0x1F;
			if (signature.charAt(19) != i.a.charAt(val))
				return false;
			
			val = ((hash / 23) + 67) / 7 & 0x1F;
			if (signature.charAt(21) != i.a.charAt(val))
				return false;
			
			
			val = (((hash + 23 )/6)+3) * 7 & 0x1F;
			// The signature must be at least 27 chars long, or charAt throws.
			if (signature.charAt(26) != i.a.charAt(val))
				return false;
			
			
			//verify crc of the key against the first two signature chars
			int crc = 0;
			int len2 = key.length();
			for(int idx = 0; idx < len2; idx++){
				char c = key.charAt(idx);
				crc = (crc >> 8 & 255) ^ i.b[(crc ^ i.a(c)) & 255];
			}
			
			char c0 = signature.charAt(0);
			// The low 5 bits pick char 0 and the next 5 bits pick char 1, so only 10 bits of crc
			// are checked.
			if (c0 != i.a.charAt(crc & 0x1F)){
				return false;
			}	
			
			char c1 = signature.charAt(1);
			if (c1 != i.a.charAt(crc >> 5 & 0x1F)){
				return false;
			}
			
			return true;
			
		}
	}

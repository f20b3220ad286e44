/*
 * Wraps strings in Base64 with the android.util.Base64 DEFAULT flags, URL-encodes the result as
 * UTF-8 and appends key. getDecodeStr reverses this: it cuts key.length() characters off the end,
 * URL-decodes, then Base64-decodes. Both methods convert text with the platform default charset
 * and return null for null or empty input.
 */
package com.jalvivio.enjoywifi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Base64 {
	/**
	 * Not final: decoding removes exactly key.length() characters, so a string encoded while key
	 * held a different value will not decode correctly.
	 */
	public static String key = "MTEyMzU4%0A";

	// 返回字符串编译后的数据
	public static String getEncodeStr(String str) {
		String Encode_data = null;
		// 判断传递进来的字符串是否为null
		if (str != null) {
			try {
				// 判断传递进来的字符串，是否大于0
				if (str.length() > 0) {
					Encode_data = new String(android.util.Base64.encode(
							str.getBytes(), android.util.Base64.DEFAULT));
					Encode_data = URLEncoder.encode(Encode_data, "utf-8") + key;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Encode_data;
	}

	// 返回字符串解码后的数据
	public static String getDecodeStr(String str) {
		String Decode_data = null;
		// 判断传递进来的字符串是否为null
		if (str != null) {
			try {
				// 判断传递进来的字符串，是否大于0
				if (str.length() > 0) {
					// 取的字符串的长度，去掉秘钥key这个长度，拿到自己加密后的数据
					Decode_data = str.substring(0, str.length() - key.length());
					// 解密的时候，先解码，再解密
					Decode_data = URLDecoder.decode(Decode_data, "utf-8");
					// 解码
					Decode_data = new String(android.util.Base64.decode(
							Decode_data.getBytes(), android.util.Base64.DEFAULT));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return Decode_data;
	}
}

/*
 * Hashes text with MD5 and signs parameter maps with it.
 */
package cn.obvifen.sdk.common.utils;

import java.util.Arrays;
import java.util.Map;

/**
 * MD5 摘要与参数签名
 */
public class Md5 {

	/** 32位小写十六进制 */
	public static String md5Digest(String s) {
		return DevUtil.md5Encode(s);
	}

	/** 按键名排序拼成 k=v&...&key=签名key 后取MD5 */
	public static String buildSign(Map<String, String> params, String key) {
		// Keys sort in String order, so {b=2, a=1} with key k signs "a=1&b=2&key=k". A null value
		// is written as "null".
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (Object k : keys) {
			sb.append(k).append("=").append(params.get(k)).append("&");
		}
		sb.append("key=").append(key);
		return md5Digest(sb.toString());
	}
}

/*
 * Builds a lower-case MD5 hex signature from a parameter map and a merchant key.
 */
package com.android.unipay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {
	/**
	 * 签名：参数按名称排序，去掉空值，以 k=v 用 & 连接，再接上 &key=商户密钥，取MD5（小写十六进制）
	 */
	public static String sign(Map<String, String> map, String key) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts the keys in natural String order, so the caller's map order
		// does not change the signature; a null key would make this copy throw.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		// Each pair already ends with '&', so the key joins without a separator check; with no
		// non-empty values the signed text is just "key=" plus the key.
		sb.append("key=").append(key);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// For a Byte argument, %x formats a negative value as its unsigned value, so each
				// byte yields exactly two hex digits and the result has 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path should not be reached.
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Encrypts and decrypts account strings with AES through one shared instance. The data travels as
 * UTF-8 text inside no-wrap Base64. Null input, or any failure in either direction, yields null.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Base64;

import java.util.Arrays;

/**
 * 本地账号加解密（AES，同一输入得到同一密文，数据库按加密后的用户名查找）
 */
public class SE {

	private static SE instance = new SE();

	private SE() {
	}

	public static SE getInstance() {
		return instance;
	}

	/**
	 * Synchronized on the shared instance, so concurrent callers run one at a time.
	 */
	public synchronized byte[] encrypt(byte[] buf) {
		return Aes.Encrypt(buf);
	}

	public synchronized byte[] decrypt(byte[] buf, int off, int len) {
		return Aes.Decrypt(Arrays.copyOfRange(buf, off, off + len));
	}

	public static String DO_ENCRYPT_BASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			return Base64.encodeToString(getInstance().encrypt(s.getBytes("utf-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String DO_DECRYPT_BASE64(String s) {
		if (s == null) {
			return null;
		}
		try {
			byte[] b = Base64.decode(s, Base64.NO_WRAP);
			return new String(getInstance().decrypt(b, 0, b.length), "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
}

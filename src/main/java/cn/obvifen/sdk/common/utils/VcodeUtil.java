/*
 * Holds the verification-code display switch and decodes a Base64 image into a Bitmap. Bad Base64,
 * undecodable bytes or null input give null.
 */
package cn.obvifen.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 验证码
 */
public class VcodeUtil {

	public static boolean SHOW_VCODE = false;

	/** 服务端下发的 Base64 验证码图片 */
	public static Bitmap string2Bitmap(String s) {
		try {
			byte[] b = Base64.decode(s, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (Exception e) {
			return null;
		}
	}
}

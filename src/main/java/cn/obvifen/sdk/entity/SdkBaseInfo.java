/*
 * Reads SDK service details from the "csdkbaseinfo" preferences, each stored under a one-letter
 * key. A key that was never saved returns an empty string, not null.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;

/**
 * SDK 基本信息：客服、找回密码、用户协议等由 GameLoginRespResult 存入 "csdkbaseinfo"
 */
public class SdkBaseInfo {

	/**
	 * Public and not final, so any caller may overwrite it at run time.
	 */
	public static int sdkVersion = 2016;

	private static String get(Context ctx, String key) {
		return ctx.getSharedPreferences("csdkbaseinfo", Context.MODE_PRIVATE).getString(key, "");
	}

	public static String getServQQ(Context ctx) {
		return get(ctx, "a");
	}

	public static String getServEmail(Context ctx) {
		return get(ctx, "b");
	}

	public static String getServTel(Context ctx) {
		return get(ctx, "c");
	}

	public static String getBackPwdSms(Context ctx) {
		return get(ctx, "e");
	}

	public static String getBackPwdSpNumber(Context ctx) {
		return get(ctx, "f");
	}

	public static String getUserAgreementUrl(Context ctx) {
		return get(ctx, "g");
	}
}

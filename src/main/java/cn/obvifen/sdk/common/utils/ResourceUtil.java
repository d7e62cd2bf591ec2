/*
 * Reads a string resource by id. An id that does not exist throws Resources.NotFoundException.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * 资源字符串读取
 */
public class ResourceUtil {

	public static String getStringFromRes(Context ctx, int resId) {
		return ctx.getResources().getString(resId);
	}
}

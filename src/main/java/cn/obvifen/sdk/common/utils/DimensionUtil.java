/*
 * Converts dip to pixels by screen density and rounds the result: 10 dip at density 1.5 gives 15.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimensionUtil {

	public static int dip2px(Context ctx, float dip) {
		return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
}

/*
 * Looks up resource ids by name and type in the context's own package at run time, so no compiled
 * R constants are needed. Each getter fixes the type, and a name that is not found gives 0.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;

/**
 * 按名字查找资源id（不使用R常量）
 */
public class ResUtil {

	private static int getResId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static int getLayoutId(Context ctx, String name) {
		return getResId(ctx, name, "layout");
	}

	public static int getId(Context ctx, String name) {
		return getResId(ctx, name, "id");
	}

	public static int getStringId(Context ctx, String name) {
		return getResId(ctx, name, "string");
	}

	public static int getDrawableId(Context ctx, String name) {
		return getResId(ctx, name, "drawable");
	}

	public static int getStyleId(Context ctx, String name) {
		return getResId(ctx, name, "style");
	}

	public static int getAnimId(Context ctx, String name) {
		return getResId(ctx, name, "anim");
	}
}

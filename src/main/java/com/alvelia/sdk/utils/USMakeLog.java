package com.alvelia.sdk.utils;

import android.util.Log;

/**
 * 客服模块日志
 */
public class USMakeLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

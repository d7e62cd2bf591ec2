/*
 * Writes messages at error level through android.util.Log only while DEBUG is true, using
 * obvifen_sdk when no tag is given; every overload drops the call if its tag or message is null.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "obvifen_sdk";
	private static boolean DEBUG = true;

	public static void print_red(String TAG, String msg) {
		if (TAG == null || msg == null) {
			return;
		}

		if (DEBUG)
			Log.e(TAG, msg + "");
	}

	public static void print_red(String msg) {
		if (msg == null) {
			return;
		}

		print_red(TAG, msg);
	}

	public static void e(String msg) {
		if (msg == null) {
			return;
		}

		print_red(TAG, msg + "");

	}

	public static void e(String TAG, String msg) {
		if (TAG == null || msg == null) {
			return;
		}

		print_red(TAG, msg + "");
		

	}
}

/*
 * Reports a Xiaomi device by matching the manufacturer name, ignoring case.
 */
package cn.obvifen.sdk;

import android.os.Build;

/**
 * 判断是否为小米手机
 */
public class JudgeMIUI {

	public static boolean isMIUI() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
}

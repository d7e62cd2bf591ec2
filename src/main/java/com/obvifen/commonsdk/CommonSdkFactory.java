package com.obvifen.commonsdk;

/**
 * 通用SDK的版本信息
 */
public class CommonSdkFactory {

	public static String getCommonSdkVersion() {
		return "2.0.1.6";
	}

	public static String getSvnVersion() {
		return "1";
	}
}

package com.obvifen.commonsdk;

/**
 * 通用SDK的应用标识，由 initSDK 传入
 */
public abstract class ComSDKAbstract {
	public static String AppId = null;
	public static String AppKey = null;
}

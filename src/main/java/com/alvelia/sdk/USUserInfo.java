package com.alvelia.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 客服模块的用户信息（进程内共享）。pid、ditchid、包名、版本来自 setContext，
 * 角色信息（serverid、uid、roleid、username、charge、level、vip）及 gameid、key 来自 setUserInfo/setSingleParam。
 */
public class USUserInfo {
	private static final String[] USER_KEYS = {"serverid", "uid", "roleid", "username", "charge", "level", "vip"};
	private static Map<String, String> params = new HashMap<String, String>();

	static void setContext(Context context, String platformId, String ditchId) {
		params.put("pid", platformId);
		params.put("ditchid", ditchId);
		params.put("sdkver", QDAlveliaSdk.getSvnVersion());
		params.put("packagename", context.getPackageName());
		try {
			params.put("packageversion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (Exception e) {
			params.put("packageversion", "");
		}
	}

	// 未设置的属性返回 ""
	public static String output(String attr) {
		String value = params.get(attr);
		return value == null ? "" : value;
	}

	// 把属性 attr 以 key 为名放入请求参数，并返回它的值
	static String output(Map<String, String> dest, String attr, String key) {
		String value = output(attr);
		dest.put(key, value);
		return value;
	}

	static Map<String, String> getParams() {
		return params;
	}

	// 合并，不清除 setContext 设置的信息
	static void setUserInfo(Map<String, String> info) {
		params.putAll(info);
	}

	static void setSingleParam(String attr, String value) {
		params.put(attr, value);
	}

	// 注销时清除角色信息
	static void resetInfo() {
		for (String key : USER_KEYS) {
			params.remove(key);
		}
	}
}

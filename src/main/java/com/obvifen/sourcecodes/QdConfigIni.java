package com.obvifen.sourcecodes;

import java.util.HashMap;

/**
 * qdCommonSdkConfig.ini 的编译形式：section -> (key -> value)
 */
public class QdConfigIni {

	private static HashMap<String, HashMap<String, String>> params = null;

	public static void initParams() {
		params = new HashMap<String, HashMap<String, String>>();
		section("qdCommonSdkInfo", "sdkProvider", "obvifen", "version", "2.0.1.6");
		section("qdCommonSdkDitchInfo", "platform", "obvifen", "ditchName", "obvifen", "ditchId", "1865");
		section("qdCommonSdkServerApi", "qdLogCatEnabled", "false");
		// 插件：key -> 插件名（加载 com.obvifen.plugin.<插件名>.QdPlugin），每个key有自己的参数section
		section("qdCommonSdkPlugins", "Alvelia", "Alvelia");
		section("Alvelia");
	}

	public static HashMap<String, HashMap<String, String>> getParams() {
		if (params == null) {
			initParams();
		}
		return params;
	}

	private static void section(String name, String... keyValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		params.put(name, map);
	}
}

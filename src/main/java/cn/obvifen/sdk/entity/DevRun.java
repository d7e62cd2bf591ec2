/*
 * An empty device-run part under the key "DevRun". It builds an empty object and ignores parsed
 * JSON.
 */
package cn.obvifen.sdk.entity;

import org.json.JSONObject;

/**
 * 请求中的设备运行信息部分
 */
public class DevRun implements JsonParseInterface {

	@Override
	public JSONObject buildJson() {
		return new JSONObject();
	}

	@Override
	public void parseJson(JSONObject json) {
	}

	@Override
	public String getShortName() {
		return "DevRun";
	}
}

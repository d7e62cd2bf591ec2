/*
 * An empty device-extension part under the key "DevExt". It builds an empty object and ignores
 * both parsed JSON and the constructor's context.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;

import org.json.JSONObject;

/**
 * 请求中的设备扩展信息部分
 */
public class DevExt implements JsonParseInterface {

	public DevExt(Context ctx) {
	}

	@Override
	public JSONObject buildJson() {
		return new JSONObject();
	}

	@Override
	public void parseJson(JSONObject json) {
	}

	@Override
	public String getShortName() {
		return "DevExt";
	}
}

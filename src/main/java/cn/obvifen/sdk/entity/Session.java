/*
 * Keeps the last parsed "Session" object in one static field shared by all instances, so buildJson
 * on any instance returns it. clear sets it back to null.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;

import org.json.JSONObject;

/**
 * 会话：服务端应答中的 "Session" 部分，解析即保存为最近一次会话，随请求带回
 */
public class Session implements JsonParseInterface {

	private static JSONObject lastSession = null;

	public static JSONObject getLastSessionAsJson() {
		return lastSession;
	}

	/** 清除会话 */
	public static void clear(Context ctx) {
		lastSession = null;
	}

	@Override
	public JSONObject buildJson() {
		return lastSession;
	}

	@Override
	public void parseJson(JSONObject json) {
		lastSession = json;
	}

	@Override
	public String getShortName() {
		return "Session";
	}
}

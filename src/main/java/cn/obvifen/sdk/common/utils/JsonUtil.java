/*
 * Builds server entities from JSON by reflection. The class needs a no-arg constructor and must
 * implement JsonParseInterface. Any failure, including a bad cast or malformed JSON, returns null.
 */
package cn.obvifen.sdk.common.utils;

import org.json.JSONObject;

import cn.obvifen.sdk.entity.JsonParseInterface;

/**
 * 把服务端 JSON 解析成实体（实体须有无参构造并实现 JsonParseInterface）
 */
public class JsonUtil {

	/** 整个应答交给实体解析 */
	public static Object parseJSonObjectNotShortName(Class<?> cls, String json) {
		try {
			JsonParseInterface obj = (JsonParseInterface) cls.newInstance();
			obj.parseJson(new JSONObject(json));
			return obj;
		} catch (Exception e) {
			return null;
		}
	}

	/** 先取出实体短名对应的部分再解析 */
	public static Object parseJSonObject(Class<?> cls, String json) {
		try {
			JsonParseInterface obj = (JsonParseInterface) cls.newInstance();
			// A missing short-name key returns null before the entity parses anything.
			JSONObject part = new JSONObject(json).optJSONObject(obj.getShortName());
			if (part == null) {
				return null;
			}
			obj.parseJson(part);
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Reads the result code from the "a" field of the "Result" object. If the object is missing, the
 * previous value stays (-1 at first); if only "a" is missing, the code becomes -1.
 */
package cn.obvifen.sdk.entity;

import org.json.JSONObject;

/**
 * 应答结果："Result" 部分的 a 为结果码
 */
public class Result implements JsonParseInterface {

	public int resultCode = -1;

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject json) {
		JSONObject my = json == null ? null : json.optJSONObject(getShortName());
		if (my != null) {
			resultCode = my.optInt("a", -1);
		}
	}

	@Override
	public String getShortName() {
		return "Result";
	}
}

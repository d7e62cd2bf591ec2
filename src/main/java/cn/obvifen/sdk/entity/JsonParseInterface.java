/*
 * Contract for entities read by JsonUtil: each one builds and parses its JSON and names its key.
 */
package cn.obvifen.sdk.entity;

import org.json.JSONObject;

/**
 * 与服务端交换的 JSON 实体：短名为它在请求/应答中的键
 */
public interface JsonParseInterface {

	public JSONObject buildJson();

	public void parseJson(JSONObject json);

	public String getShortName();
}

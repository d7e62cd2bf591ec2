/*
 * Reply holder named "YysChargeResp" that builds nothing, since buildJson returns null, and reads
 * no fields when parsing.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONObject;

/**
 * 运营商计费接口返回数据实体
 */
public class YysChargeResult implements JsonParseInterface {

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject json) {
	}

	@Override
	public String getShortName() {
		return "YysChargeResp";
	}
}

/*
 * Card section for charge-card requests: it always builds an empty object under "Charge" and reads
 * nothing back in parseJson.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONObject;

/**
 * 充值卡支付请求中的卡信息部分
 */
public class Charge implements JsonParseInterface {

	@Override
	public JSONObject buildJson() {
		return new JSONObject();
	}

	@Override
	public void parseJson(JSONObject json) {
	}

	@Override
	public String getShortName() {
		return "Charge";
	}
}

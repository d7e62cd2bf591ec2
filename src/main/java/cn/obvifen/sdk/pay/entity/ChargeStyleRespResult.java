/*
 * Holds the help text and charge list strings read from a response object under keys "a" and "b";
 * parseJson fills them and the getters return them.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * getchargetype接口返回数据实体
 */

public class ChargeStyleRespResult implements JsonParseInterface {

	public static final String _helpInfo = "a"; // String 否 充值帮助
	public static final String _chargeLists = "b"; // String 是 计费列表

	private String helpInfo;
	private String chargeLists;

	public String getHelpInfo() {
		return helpInfo;
	}

	public String getChargeLists() {
		return chargeLists;
	}

	public JSONObject buildJson() {
		return null;
	}

	public void parseJson(JSONObject json) {
		// A null object leaves both fields unchanged.
		if (null == json)
			return;
		try {
			// A key that is absent or JSON null yields null rather than an exception; a non-null
			// value of another type comes back in string form.
			helpInfo = (json.isNull(_helpInfo))?null:json.getString(_helpInfo);
			chargeLists = (json.isNull(_chargeLists))?null:json.getString(_chargeLists);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getShortName() {
		return "ChargeStyleResp";
	}

	@Override
	public String toString() {
		return "ChargeStyleRespResult [helpInfo=" + helpInfo
				+ ", chargeLists=" + chargeLists + "]";
	}

}

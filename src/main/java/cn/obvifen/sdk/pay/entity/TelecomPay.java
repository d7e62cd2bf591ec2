/*
 * Telecom pay product record that goes to and from JSON: parseJson reads six fields under keys "a"
 * to "f" with defaults for anything absent, buildJson writes the same keys back, and toString
 * gives a comma-separated line.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class TelecomPay implements JsonParseInterface {

//	propsId:商品id
//	propsName:商品名称
//	payCode:商品计费码
//	supportQuota:0:仅支持点卡祺云充值，1:点卡和弹窗混用 2:（默认）仅支持弹窗 -1:仅支持sdo计费
//	money:价值（元）
//	transId:商户内部交易ID

	private final String _propsId = "a";
	private final String _propsName = "b";
	private final String _payCode = "c";
	private final String _supportQuota = "d";
	private final String _money = "e";
	private final String _transId = "f";

	public String propsId = "";
	public String propsName = "";
	public String payCode = "";
	/**
	 * Integer.MIN_VALUE marks that no quota was parsed, since 0, 1, 2 and -1 all carry meaning in
	 * the listed codes.
	 */
	public int supportQuota = Integer.MIN_VALUE;
	public double money = 0;
	public String transId = "";

	@Override
	public void parseJson(JSONObject json) {
		// A null object leaves every field at its current value.
		if (null == json)
			return;
		propsId = json.optString(_propsId, "");
		propsName = json.optString(_propsName, "");
		payCode = json.optString(_payCode, "");
		// optInt falls back when the key is missing or cannot be read as a number, so a bad quota
		// also becomes Integer.MIN_VALUE; money likewise falls back to 0.
		supportQuota = json.optInt(_supportQuota, Integer.MIN_VALUE);
		money = json.optDouble(_money, 0);
		transId = json.optString(_transId, "");
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("propsId=");
		sb.append(propsId).append(",");
		sb.append("propsName=");
		sb.append(propsName).append(",");
		sb.append("payCode=");
		sb.append(payCode).append(",");
		sb.append("supportQuota=");
		sb.append(supportQuota).append(",");
		sb.append("money=");
		sb.append(money).append(",");
		sb.append("transId=");
		// The record ends with a newline instead of a comma, so several records can be joined one
		// per line.
		sb.append(transId).append("\n");
		return sb.toString();
	}

	@Override
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			json.put(_propsId, propsId);
			json.put(_propsName, propsName);
			json.put(_payCode, payCode);
			json.put(_supportQuota, supportQuota);
			json.put(_money, money);
			json.put(_transId, transId);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getShortName() {
		return "TelecomPay";
	}

}

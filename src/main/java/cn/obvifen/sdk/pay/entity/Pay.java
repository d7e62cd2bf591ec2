/*
 * Order section of a payment request, sent under "Pay": buildJson reads the chosen method id and
 * the current cppayment values into keys a to e each time it is called.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求中的订单部分
 */
public class Pay implements JsonParseInterface {

	private final String _paymentId = "a";// int 支付方式
	private final String _money = "b";// int 金额（元）
	private final String _propsId = "c";// String 商品id
	private final String _itemDesc = "d";// String 商品描述
	private final String _ext = "e";// String 透传参数

	private int paymentId;
	private Cppayment cppayment;

	public Pay(int paymentId, Cppayment cppayment) {
		this.paymentId = paymentId;
		this.cppayment = cppayment;
	}

	@Override
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			json.put(_paymentId, paymentId);
			json.put(_money, cppayment.getMoney());
			json.put(_propsId, cppayment.getPropsId());
			json.put(_itemDesc, cppayment.getItem_desc());
			// org.json drops a key whose value is null, so an unset propsId, item_desc or ext is
			// left out; on a JSONException the method returns null.
			json.put(_ext, cppayment.getExt());
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void parseJson(JSONObject json) {
	}

	@Override
	public String getShortName() {
		return "Pay";
	}
}

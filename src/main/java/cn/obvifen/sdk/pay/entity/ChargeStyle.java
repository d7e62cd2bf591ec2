/*
 * Request payload for a charge: the setters fill the fields and buildJson writes them under
 * single-letter keys, leaving out optional values that are unset.
 */
package cn.obvifen.sdk.pay.entity;

import cn.obvifen.sdk.entity.JsonParseInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeStyle implements Serializable, JsonParseInterface {

	public static final String _serverId = "a";// int 是 服务器的ID
	public static final String _roleId = "b";// int 是 角色的id
	public static final String _customizedPrice = "d";// double 否 自定义金额，当传入时以实际为准
	public static final String _telecomPayPropsId = "e";// String 否
														// getrule返回的中telecompay中的对应商品Id
	public static final String _chargeSource = "f";// int
													// 充值来源(0:表示界面充值;1:表示通知管理器充值等)

	private String serverId;// int 是 服务器的ID
	private String roleId;// int 是 角色的id
	/**
	 * 0 means no custom amount; buildJson writes it only when above 0.
	 */
	private double customizedPrice = 0;// double 否 自定义金额，当传入时以实际为准
	private String telecomPayPropsId = "";// String 否 getrule返回的中telecompay中的对应商品Id
	private int chargeSource = 0;// int 充值来源(0:表示界面充值;1:表示通知管理器充值等)

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setCustomizedPrice(double customizedPrice) {
		this.customizedPrice = customizedPrice;
	}

	public void setTelecomPayPropsId(String telecomPayPropsId) {
		this.telecomPayPropsId = telecomPayPropsId;
	}

	public void setChargeSource(int chargeSource) {
		this.chargeSource = chargeSource;
	}

	/**
	 * serverId and roleId are put as they are, and org.json drops a key whose value is null;
	 * chargeSource is always written, 0 by default. Returns null if a put throws, as it does for
	 * an infinite customizedPrice.
	 */
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			json.put(_serverId, serverId);
			json.put(_roleId, roleId);
			if (customizedPrice>0) {
				json.put(_customizedPrice, customizedPrice);
			}
			// Null or empty ids are left out, so key "e" appears only when a props id was set.
			if (null != telecomPayPropsId && !"".equals(telecomPayPropsId)) {
				json.put(_telecomPayPropsId, telecomPayPropsId);
			}
			json.put(_chargeSource, chargeSource);
			
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void parseJson(JSONObject json) {
		
	}

	public String getShortName() {
		return "ChargeStyle";
	}

	@Override
	public String toString() {
		// Only serverId and roleId appear in the string.
		return "ChargeStyle [serverId=" + serverId + ", roleId=" + roleId
				+ "]";
	}

}

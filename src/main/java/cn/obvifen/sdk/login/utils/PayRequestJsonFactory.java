/*
 * Builds the JSON bodies for payment requests. Every body holds the device objects under their own
 * short names and the current session under "Session". Each method then adds the entity it was
 * given, under that entity's short name, only when it is not null. The single instance is created
 * lazily by the holder with the context stored through getInstance, and the constructor fills the
 * static device fields that every method reads.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.DevExt;
import cn.obvifen.sdk.entity.DevRun;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.pay.entity.Charge;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.TelecomPay;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestJsonFactory {
	/**
	 * Static so that getInstance can store the context before the holder builds the instance. The
	 * value present when the holder is first loaded is the one used.
	 */
	private static Context cxt;
	private static DevBase devBase;
	private static DevRun devRun;
	
	private static class PayRequestJsonFactoryHolder{
		/**
		 * Built on first access with whatever cxt holds at that moment. Later getInstance calls
		 * with other contexts do not rebuild it.
		 */
		private static PayRequestJsonFactory instance = new PayRequestJsonFactory(cxt);
	}
	
	/**
	 * Sets no fields. Methods called on such an object read the static devBase and devRun, which
	 * stay null until the singleton has been built through getInstance.
	 */
	public PayRequestJsonFactory(){}
	
	private PayRequestJsonFactory(Context context) { 
		cxt = context;
		devBase = new DevBase(cxt);
		devRun = new DevRun();
		new DevExt(cxt);
	}

	/*
	 * 返回一个单例，首次调用时用传入的context创建
	 */
	public static PayRequestJsonFactory getInstance(Context context) {
		// Only the first non-null context is kept; later calls cannot replace it.
		if (cxt == null) {
			cxt = context;
		}
		return PayRequestJsonFactoryHolder.instance;
	}

	/**
	 * 获取支付方式请求json
	 * 
	 * @return
	 */
	public JSONObject getPaylistRequestJSON(ChargeStyle chargeStyle) {
		JSONObject json = null;
		try {
			// Created before any put, so a JSONException returns an object holding the keys added
			// so far, never null.
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			// Read at each call, so the body carries the session that is current when it is built.
			json.put("Session", Session.getLastSessionAsJson());
			if (chargeStyle != null) {
				json.put(chargeStyle.getShortName(), chargeStyle.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 请求支付信息json
	 * 
	 * @return
	 */
	public JSONObject getChargeRequestJSON(Pay pay) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 请求充值卡支付信息json
	 * @param pay
	 * @param charge
	 * @return
	 */
	public JSONObject getChargeCardRequestJSON(Pay pay, Charge charge) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
			// Checked apart from pay, so passing only a charge gives a body with the charge part
			// but no pay part.
			if (charge != null) {
				json.put(charge.getShortName(), charge.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 请求运营商短信支付信息json
	 * @param pay
	 * @param telecomPay
	 * @return
	 */
	public JSONObject getYysChargeRequestJSON(Pay pay, TelecomPay telecomPay) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
			if (telecomPay != null) {
				json.put(telecomPay.getShortName(), telecomPay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 请求微信支付信息json
	 * @param pay
	 * @return
	 */
	public JSONObject getWeixinChargeRequestJSON(Pay pay) {
		// Gives the same keys as getChargeRequestJSON for the same pay.
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
			if (pay != null) {
				json.put(pay.getShortName(), pay.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}

/*
 * Plain holder for one payment method offered to the player, together with the order details that
 * go with it; only the method id and name can be read back through getters. Ints default to 0 and
 * strings to null until their setters run.
 */
package cn.obvifen.sdk.pay.entity;

/**
 * 一种支付方式：1 支付宝，2 财付通，3 银联，4 神州付，5 微信
 */
public class ChargeListsResult {
	private int paymentId;
	private String paymentName;
	private String gameName;
	private String ext;
	private String item_desc;
	private int money;
	private String propsId;
	private String title;

	public int getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setPropsId(String propsId) {
		this.propsId = propsId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

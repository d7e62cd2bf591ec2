/*
 * Order details passed in by the game. Pay.buildJson copies money, propsId, item_desc and ext into
 * the request, and the pay views report money back in the result and use titleStr as the payment
 * page title. Unset ints read 0 and unset strings null.
 */
package cn.obvifen.sdk.pay.entity;

/**
 * 游戏传入的订单信息
 */
public class Cppayment {
	private int money;// 元
	private String titleStr;
	private String callBackInfo;
	private String item_desc;
	private String ext;
	private String propsId;
	private String gameName;

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getTitleStr() {
		return titleStr;
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public String getItem_desc() {
		return item_desc;
	}

	public void setItem_desc(String item_desc) {
		this.item_desc = item_desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getPropsId() {
		return propsId;
	}

	public void setPropsId(String propsId) {
		this.propsId = propsId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
}

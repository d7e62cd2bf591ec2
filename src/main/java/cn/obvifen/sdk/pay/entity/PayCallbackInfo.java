/*
 * Result handed to the game; statusCode meanings are those listed on QdPayCallback.
 */
package cn.obvifen.sdk.pay.entity;

/**
 * 返回给游戏的充值结果
 */
public class PayCallbackInfo {
	public int statusCode;
	public double money;
	public String desc;

	@Override
	public String toString() {
		return "PayCallbackInfo [statusCode=" + statusCode + ", money=" + money + ", desc=" + desc + "]";
	}
}

/*
 * Receives the final PayCallbackInfo once a charge ends or the user leaves.
 */
package cn.obvifen.sdk.pay;

import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

/**
 * 充值结果回调：statusCode 0 为充值成功，-1 为用户离开充值界面
 */
public interface QdPayCallback {
	void onPayFinish(PayCallbackInfo callback);
}

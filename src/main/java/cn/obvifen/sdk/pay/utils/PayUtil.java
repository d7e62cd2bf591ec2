/*
 * Keeps the last chosen payment id in the private preferences file obvifen_pay and shows short
 * toasts.
 */
package cn.obvifen.sdk.pay.utils;

import android.content.Context;
import android.widget.Toast;

public class PayUtil {

	/**
	 * 上次使用的支付方式（PayListView 选择时保存）；没有记录时返回0，不对应任何支付方式
	 */
	public static int getLastPaymentID(Context ctx) {
		return ctx.getSharedPreferences("obvifen_pay", Context.MODE_PRIVATE).getInt("last_payment_id", 0);
	}

	public static void saveLastPaymentID(Context ctx, int paymentId) {
		// commit writes synchronously on the calling thread; its success flag is not checked.
		ctx.getSharedPreferences("obvifen_pay", Context.MODE_PRIVATE).edit().putInt("last_payment_id", paymentId).commit();
	}

	public static void toast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}

// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app.PayTask), which cannot be had or pay here.
// It answers unpaid: a result whose resultStatus is not 9000/8000. Only test code sets `paid` to make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Blocking, on a worker thread; returns resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}

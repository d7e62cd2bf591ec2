// Stand-in for the UnionPay client SDK's UPPayAssistEx (com.unionpay.UPPayAssistEx), which cannot be had or pay here.
// It answers unpaid: "cancel" as extra pay_result to the activity's onActivityResult, as the SDK's own screen would.
// Only test code sets `paid` to make it answer "success".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	public static boolean paid = false;

	public static int startPay(final Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		final Intent data = new Intent().putExtra("pay_result", paid ? "success" : "cancel");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_OK, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return 0;
	}
}

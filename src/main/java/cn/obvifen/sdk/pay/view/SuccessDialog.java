/*
 * Builds a modal, untitled dialog with a transparent background that reports a successful payment,
 * with the service phone number filled into its message; the caller supplies the confirm button's
 * click handler.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.pay.PayActivity;

public class SuccessDialog extends Dialog{
	private PayActivity mActivity;

	public SuccessDialog(PayActivity activity, View.OnClickListener onClickListener) {
		super(activity);
		this.mActivity = activity;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(activity, "obvifen_pay_success_dialog"));
		// Not cancelable, so the back key and outside taps don't close it; closing is left to the
		// supplied confirm handler.
		setCancelable(false);
		TextView desTv = (TextView)findViewById(ResUtil.getId(activity, "obvifen_paysuccess_des"));
		Button confirmBt = (Button)findViewById(ResUtil.getId(activity, "obvifen_paysuccess_comfirm"));
		confirmBt.setOnClickListener(onClickListener);
		// The text is used as a format string with one argument: the service phone number, or an
		// empty string when none is stored.
		String des = getContext().getResources().getString(ResUtil.getStringId(activity,"obvifen_pay_success"));
		final String servTel = SdkBaseInfo.getServTel(mActivity.getBaseContext());		
		if(servTel != null ){
			des = String.format(des, servTel == null ? "" : servTel);
		} else {
			des = String.format(des, "");
		}
		desTv.setText(des);
	}
	
}

/*
 * Help panel: createView makes a TextView and fills it with activity.helpInfo via activityCreated.
 */
package cn.obvifen.sdk.pay.view;

import android.view.View;
import android.widget.TextView;

import cn.obvifen.sdk.pay.ChargeAbstractView;
import cn.obvifen.sdk.pay.PayActivity;

/**
 * 未选择支付方式时右侧显示的帮助说明
 */
public class PayHelpView extends ChargeAbstractView {

	private PayActivity activity;
	private TextView helpTv;

	public PayHelpView(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public View createView() {
		helpTv = new TextView(activity);
		activityCreated();
		return helpTv;
	}

	@Override
	public void activityCreated() {
		// Needs createView to have run first, since helpTv is only set there; calling it again
		// reloads helpInfo.
		helpTv.setText(activity.helpInfo);
	}
}

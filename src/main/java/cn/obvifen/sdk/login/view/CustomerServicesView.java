package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;

public class CustomerServicesView extends BaseView {

	LinearLayout CopyRight;
	IActivityManager mActivityManager;
	Context mContext;
	private TextView hotlineTv;
	private TextView qqTv;

	public CustomerServicesView(Activity cActivity, IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(),
				"obvifen_customer_services_view"));
		this.mContext = cActivity.getBaseContext();
		this.mActivityManager = activityMgr;
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		// The title bar is only changed when the manager really is a LoginViewDialog; other
		// managers get no title.
		if (mActivityManager instanceof LoginViewDialog) {
			((LoginViewDialog) mActivityManager).showTitleBar(true);
			((LoginViewDialog) mActivityManager).setTitleDesc(
					View.VISIBLE,
					ResourceUtil.getStringFromRes(getContext(),
							ResUtil.getStringId(mContext, "obvifen_login_contactus_tv1")));
		}

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Undoes the attach-time title changes, so later views start with the title bar hidden.
		if (mActivityManager instanceof LoginViewDialog) {
			((LoginViewDialog) mActivityManager).showTitleBar(false);
			((LoginViewDialog) mActivityManager).setTitleDesc(View.GONE, "");
		}

		super.onDetachedFromWindow();
	}

	private void initView() {
		hotlineTv = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_s_hotline_tv"));
		qqTv = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_s_qq_tv"));

		// Both lines are cleared first, so a missing contact value leaves its line blank rather
		// than showing the layout's text.
		hotlineTv.setText("");
		qqTv.setText("");

		String servQQ = SdkBaseInfo.getServQQ(mContext);
		String servTel = SdkBaseInfo.getServTel(mContext);

		if (servTel != null && !"".equals(servTel)) {
			// String.replace swaps every "x" in the resource template, so a template such as
			// "Hotline: x" with "12345" becomes "Hotline: 12345".
			hotlineTv.setText(ResourceUtil.getStringFromRes(getContext(),
					ResUtil.getStringId(mContext, "obvifen_hotline")).replace("x", servTel));
		}

		if (servQQ != null && !"".equals(servQQ)) {
			qqTv.setText(ResourceUtil.getStringFromRes(getContext(),
					ResUtil.getStringId(mContext, "obvifen_qq")).replace("x", servQQ));
		}
		CopyRight = (LinearLayout) findViewById(ResUtil.getId(mContext, "obvifen_s_4"));
		if (DevBase.DevEnv.LOGO == 0) {
			CopyRight.setVisibility(View.GONE);
		} else {
			CopyRight.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
	}
}

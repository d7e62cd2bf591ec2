/*
 * Shows a two-page password-recovery screen inside a ViewFlipper, filled in when the view is
 * built. initView reads the service hotline, QQ, recovery SMS text and SMS number from SdkBaseInfo
 * and writes them into labels on both pages. It also keeps the SMS pair in msgContent and
 * msgPhone, which onClick later uses to open an SMS composer. leftClicked and rightClicked switch
 * pages and keep currentPos in step with the title-bar step indicator owned by activityMgr.
 * Attaching the view sets up that title bar, and detaching it clears it again.
 */
package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.SdkBaseInfo;

public class FindPasswordView extends BaseView {
	TextView smsContentTv;
	TextView smsNumberTv;
	TextView sendTv;
	TextView hotlineTv ;
	TextView qqTv;
	TextView shortHelpTv;
	TextView applyHotlineTv;
	TextView applyqqTv;
	
	// 找回密码view层显示
	ViewFlipper vFlipper;
	IActivityManager activityMgr;
	/**
	 * Starts as empty rather than null so onClick can call equals without a null check, and is
	 * replaced only when SdkBaseInfo returns a non-empty value.
	 */
	String msgContent = "";
	String msgPhone = "";
	private Button sendBtn;
	private LinearLayout sendLayout;
	
	/**
	 * Page currently shown: 1 for the first flipper child, 2 for the second. The guards in
	 * leftClicked and rightClicked read it so that showPrevious and showNext never wrap around
	 * past either end.
	 */
	int currentPos = 1;
	
	Context mContext;
	
	public FindPasswordView(Context context, IActivityManager activityMgr) {
		super(context, ResUtil.getLayoutId(context, "obvifen_find_password_view"));
		mContext  = context;
		this.activityMgr = activityMgr;
		initView();
	}


	@Override
	protected void onAttachedToWindow() {
		// Each call made here is undone in onDetachedFromWindow, so the shared title bar does not
		// keep this screen's steps after it leaves.
		activityMgr.showTitleBar(true);
		activityMgr.showTitleSteps(View.VISIBLE, 1);
		activityMgr.setTitleStep1Content(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_find_s1")));
		activityMgr.setTitleStep2Content(ResourceUtil.getStringFromRes(getContext(),ResUtil.getStringId(mContext, "obvifen_find_s2")));
		super.onAttachedToWindow();
	}


	@Override
	protected void onDetachedFromWindow() {
		activityMgr.setTitleStep1Content("");
		activityMgr.setTitleStep2Content("");
		activityMgr.showTitleSteps(View.GONE, 0);
		activityMgr.showTitleBar(false);
		super.onDetachedFromWindow();
	}
	 /**
	  * Format template with two slots: %1$s receives the SMS text and %2$s the target number. Both
	  * values are HTML-escaped in initView before they are inserted.
	  */
	 final String html = "<span><font color='#535353'>您可以使用绑定手机编辑短信</font><font color='#ff7700'>%1$s</font><font color='#535353'>发送到  </font><font color='#ff7700'>%2$s</font><font color='#535353'>找回密码！</font></span> ";

	private void initView() {
		vFlipper = (ViewFlipper)findViewById(ResUtil.getId(mContext, "obvifen_find_view_flipper"));
		shortHelpTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_111"));
		sendBtn = (Button)findViewById(ResUtil.getId(mContext, "obvifen_find_phone_send_bt"));
		sendBtn.setOnClickListener(this);
		sendLayout = (LinearLayout)findViewById(ResUtil.getId(mContext, "obvifen_find_1_2"));
		TelephonyManager phoneMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		// With PHONE_TYPE_NONE the send-SMS block is hidden. Any other phone type shows it.
		int phoneType = phoneMgr.getPhoneType();
		if(phoneType==TelephonyManager.PHONE_TYPE_NONE){
			sendLayout.setVisibility(View.GONE);
		}else{
			sendLayout.setVisibility(View.VISIBLE);
		}
		
		//客服电话和QQ
		hotlineTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_phone_hotline_tv"));
		qqTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_phone_qq_tv"));
		smsContentTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_1_1_msg_content"));
		smsNumberTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_1_1_msg_phone"));
		
		applyHotlineTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_apply_hotline_tv"));
		applyqqTv = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_find_apply_qq_tv"));

		String qq = SdkBaseInfo.getServQQ(mContext);
		String phone = SdkBaseInfo.getServTel(mContext);
		String sms = SdkBaseInfo.getBackPwdSms(mContext);
		String phoneNumber = SdkBaseInfo.getBackPwdSpNumber(mContext);
		if(phone!=null&&!"".equals(phone)){
			// Every "x" in the obvifen_hotline string is replaced by the number. The same text
			// goes to the labels on both pages. When the number is null or empty, both labels keep
			// their layout text.
			hotlineTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_hotline")).replace("x", phone));
			applyHotlineTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_hotline")).replace("x", phone));
		}
		if(qq!=null&&!"".equals(qq)){
			qqTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_qq")).replace("x", qq));
			applyqqTv.setText(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_qq")).replace("x", qq));
		}
		if(sms!=null&&!"".equals(sms)){
			smsContentTv.setText(sms);
			this.msgContent = sms;
		}
		if(phoneNumber!=null&&!"".equals(phoneNumber)){
			smsNumberTv.setText(phoneNumber);
			this.msgPhone = phoneNumber;
		}
		
		// The help line is shown only when both the SMS text and the number are non-empty and
		// DevBase.DevEnv.ORI is 0. In every other case it is hidden.
		if(msgContent == null || "".equals(msgContent) || msgPhone==null
				|| "".equals(msgPhone)||DevBase.DevEnv.ORI!=0){
			shortHelpTv.setVisibility(View.GONE);
		}else{
			// escapeHtml stops characters such as < or & in the server-supplied values from being
			// read as markup by fromHtml.
			String showingHtml = String.format(html, Html.escapeHtml(this.msgContent), Html.escapeHtml(this.msgPhone));
			shortHelpTv.setVisibility(View.VISIBLE);
			shortHelpTv.setText(Html.fromHtml(showingHtml));
		}
	}
	
	public void leftClicked(){
		if(currentPos==1){
			// The first page is already showing. Returning here stops showPrevious from wrapping
			// to the last child.
			return;
		}
		activityMgr.showTitleSteps(View.VISIBLE, 1);
		currentPos = 1;
		
		vFlipper.setInAnimation(getContext(), ResUtil.getAnimId(mContext,"obvifen_find_in_left_to_right"));
		vFlipper.setOutAnimation(getContext(), ResUtil.getAnimId(mContext,"obvifen_find_out_left_to_right"));
		vFlipper.showPrevious();
	}

	public void rightClicked(){
		if(currentPos==2){
			return;
		}
		currentPos  =2;
		activityMgr.showTitleSteps(View.VISIBLE, 2);
		vFlipper.setInAnimation(getContext(), ResUtil.getAnimId(mContext,"obvifen_find_in_right_to_left"));
		vFlipper.setOutAnimation(getContext(), ResUtil.getAnimId(mContext,"obvifen_find_out_right_to_left"));
		vFlipper.showNext();
	}


	@Override
	public void onClick(View v) {
		// The id is looked up by name through ResUtil, the same way initView found the button.
		if(v.getId()==ResUtil.getId(mContext, "obvifen_find_phone_send_bt")){
			if( !msgPhone.equals("") && !msgContent.equals("")){
			    // ACTION_SENDTO with an smsto: URI opens an SMS app addressed to msgPhone, with
			    // the text prefilled through the sms_body extra. FLAG_ACTIVITY_NEW_TASK lets the
			    // activity start even when the context is not an Activity.
			    Uri uri = Uri.parse("smsto:"+msgPhone);
			    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
			    sendIntent.putExtra("sms_body", msgContent);
			    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    getContext().startActivity(sendIntent);
			}
		}
		
	}

}

/*
 * Common base for the per-channel payment detail pages. createView inflates the shared detail
 * layout and picks the ChargeListsResult whose payment id matches the one given to the
 * constructor. It then copies the activity's cppayment, binds the widgets in init, and only then
 * calls the subclass hook activityCreated. Payment id 4 shows the card-entry block and every other
 * id shows the amount block. The user-agreement row stays visible only when DevBase.DevEnv.LOGO is
 * not 0 and an agreement URL is set.
 */
package cn.obvifen.sdk.pay.view;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.pay.ChargeAbstractView;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.pay.entity.ChargeListsResult;
import cn.obvifen.sdk.pay.entity.Cppayment;
import cn.obvifen.sdk.pay.utils.PayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class PayDetailView extends ChargeAbstractView {

	/**
	 * Owning activity; it supplies chargeLists, cppayment and resources, and is the context for
	 * every ResUtil lookup.
	 */
	protected PayActivity activity;
	protected View view;
	protected LinearLayout cardLayout,
							baseInfoLayout,
							smsChannelLayout,
							smsPayInfoLayout,
							payConfirmLayout;
	protected RelativeLayout moneyLayout;
	protected TextView username,usernameVal;
	protected EditText cardNumEt;
	protected TextView cardNum;
	protected EditText cardPwdEt;
	protected TextView cardPwd;
	protected TextView detailMoney;
	protected EditText detailCardTypeEt;
	protected TextView detailCardType;
	protected EditText detailMoneyTypeEt;
	protected TextView detailMoneyType;
	protected ImageView cardTypeIb, cardMoneyIb;
	protected Button detailConfirmBt;
	protected LinearLayout userserviceLl;
	protected TextView userserviceTv;
	protected TextView detailHelp;
	/**
	 * Entry of activity.chargeLists matching paymentId, set in createView; init reads its payment
	 * id, so a matching entry is expected to exist.
	 */
	protected ChargeListsResult chargeIntem;
	/**
	 * Order data copied from the activity in createView; it gives the amount shown and the title
	 * for the agreement page.
	 */
	protected Cppayment cppayment;
	/**
	 * Channel id from the constructor, used to pick chargeIntem in createView.
	 */
	protected int paymentId;
	/**
	 * Set by subclasses such as UppayView while a request runs, so it can be closed when the
	 * result arrives.
	 */
	protected Dialog dialog;
	
	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			v.getId();
		}
		
	};
	
	/**
	 * Handles taps on the agreement text only; any other view id is ignored.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if(vid == ResUtil.getId(activity, "obvifen_paydetail_userservice_tv")){
				
				// The URL is read again at click time and opened in WebViewActivity, titled with
				// the order's title.
				String userAgreementUrl = SdkBaseInfo.getUserAgreementUrl(activity.getBaseContext());
				WebViewActivity.start(activity, null,0,userAgreementUrl,cppayment.getTitleStr());
			}
		}
	};
	public PayDetailView(PayActivity activity, int id){
		this.activity = activity;
		paymentId = id;
		
	}
	@Override
	public View createView() {
		// Inflated with no parent, so the caller attaches the returned view.
		view = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "obvifen_pay_paydetail_view"), null);
		// The first non-null entry whose payment id equals paymentId wins; null entries are
		// skipped.
		for(ChargeListsResult charge : activity.chargeLists){
			if(null != charge){
				if(charge.getPaymentId() == paymentId){
					chargeIntem = charge;
					break;
				}
			}
		}
		cppayment = activity.cppayment;
		// init must run before activityCreated, because subclass hooks such as UppayView.initView
		// use widgets like detailConfirmBt that init binds.
		init();
		activityCreated();
		return view;
	}
	/**
	 * Binds the widgets from view, which createView must have inflated first, and sets which
	 * blocks are visible; the card-type and amount fields are disabled so they only display
	 * values.
	 */
	private void init() {
		baseInfoLayout=(LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_pay_baseInfo"));
		moneyLayout = (RelativeLayout) view.findViewById(ResUtil.getId(activity, "obvifen_pay_money_layout"));
		cardLayout = (LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_pay_card_layout"));
		smsChannelLayout = (LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_sms_channel_layout"));
		smsPayInfoLayout = (LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_sms_pay_info_layout"));
		payConfirmLayout = (LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_confirm_layout"));
		username = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_pay_usernameTex"));
		usernameVal = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_username"));
		usernameVal.setText(ObvifenBaseInfo.getInstance().getUserName());
		detailMoney = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_money"));
		detailCardTypeEt = (EditText)view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_cardtype"));
		detailCardTypeEt.setEnabled(false);
		cardTypeIb = (ImageView)view.findViewById(ResUtil.getId(activity, "obvifen_chargecard"));
		detailCardTypeEt.setHint(activity.getResources().getString(ResUtil.getStringId(activity,"obvifen_pay_cardtype")));
		detailMoneyTypeEt = (EditText)view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_cardmoney"));
		cardMoneyIb = (ImageView)view.findViewById(ResUtil.getId(activity, "obvifen_cardmoney"));
		detailMoneyTypeEt.setEnabled(false);
		detailMoneyTypeEt.setHint(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_cardmoneytype")));
		cardNum = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_pay_cardnum"));
		cardNumEt = (EditText) view.findViewById(ResUtil.getId(activity,"obvifen_pay_cardnumEt"));
		cardNumEt.setOnFocusChangeListener(mOnFocusChangeListener);
		cardPwd = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_pay_cardpwd"));
		cardPwdEt = (EditText) view.findViewById(ResUtil.getId(activity,"obvifen_pay_cardpwdEt"));
		cardPwdEt.setOnFocusChangeListener(mOnFocusChangeListener);
		detailConfirmBt = (Button) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_confirm"));
		userserviceLl = (LinearLayout) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_userservice_ll"));
		userserviceTv = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_userservice_tv"));
		// Underlines the agreement text so it reads as a link.
		userserviceTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		detailHelp = (TextView) view.findViewById(ResUtil.getId(activity, "obvifen_paydetail_help"));
		
		
		// Id 4 gets the card number and password block; the help text's top margin is set to 20
		// pixels, since setMargins takes pixels, and moneyLayout keeps its layout default.
		if(chargeIntem.getPaymentId() == 4){					
			smsChannelLayout.setVisibility(View.GONE);
			smsPayInfoLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.VISIBLE);
			payConfirmLayout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)detailHelp.getLayoutParams();
			layoutParams.setMargins(0, 20, 0, 0);
			detailHelp.setLayoutParams(layoutParams);
		} else {
			// Every other id hides the card block and shows the amount block; the SMS blocks are
			// hidden in both branches.
			smsChannelLayout.setVisibility(View.GONE);
			smsPayInfoLayout.setVisibility(View.GONE);
			cardLayout.setVisibility(View.GONE);
			moneyLayout.setVisibility(View.VISIBLE);
			payConfirmLayout.setVisibility(View.VISIBLE);
		}
		
		// The amount is shown with the yuan unit appended.
		detailMoney.setText(String.valueOf(cppayment.getMoney())+"元");
		
		String userAgreementUrl = SdkBaseInfo.getUserAgreementUrl(activity.getBaseContext());
		// The agreement row is hidden when LOGO is 0 or the URL is null or empty; the listener is
		// still attached, but a GONE view receives no taps.
		if(DevBase.DevEnv.LOGO == 0 || userAgreementUrl == null || userAgreementUrl.length() == 0){
			userserviceLl.setVisibility(View.GONE);
		}
		userserviceTv.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * <b> 获取卡类型参数
	 * 
	 * @return 充值卡类型
	 */
	protected String getInputCardType() {
		// Maps the displayed carrier name to a code: 移动 gives 0, 联通 gives 1, and anything else,
		// including an empty field, gives 2.
		String card_type_str = detailCardTypeEt.getText().toString();
		if(card_type_str.equals("移动"))
			return "0";
		if(card_type_str.equals("联通"))
			return "1";
		return "2";
	}
	/**
	 * <b> 获取卡面值参数
	 * 
	 * @return 充值卡面值
	 */
	protected String getInputCardMoney() {
		// Returns the field text as is, empty when nothing was chosen, with no numeric check.
		return detailMoneyTypeEt.getText().toString();
	}
	
	protected void showfailInfo(String des) {
		// Failures are shown only as a toast; nothing is passed to the activity's callback.
		PayUtil.toast(activity, des);
	}
	
	protected void selectAmount(){
		List<String> list = new ArrayList<String>();
		// With no amounts to offer, a toast is shown and no dialog opens.
		if(list.size() == 0){
			showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity,"obvifen_pay_amount_not_select")));
			return;
		}
		AmountDialogHelper dlg = new AmountDialogHelper(activity,list,detailMoney);
		dlg.show();
	}
}

/*
 * Runs the payment screen for an in-game purchase. The static start method stores the result
 * listener and launches the activity with purchase extras, and onCreate copies those extras into a
 * Cppayment and a ChargeStyle. getChargeLists turns the static CommMessage switches into an
 * ordered array of payment options and builds the layout, with the option list in the left pane
 * and whichever detail view replaceRight installs in the right pane. Results reach the shared
 * listener as a PayCallbackInfo through the callback methods or the back button, and every path
 * except callbackSmsFastPay ends by finishing the activity. A full wake lock is held from onResume
 * to onPause.
 */
package cn.obvifen.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.pay.entity.ChargeListsResult;
import cn.obvifen.sdk.pay.entity.ChargeStyle;
import cn.obvifen.sdk.pay.entity.Cppayment;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.uppay.UppayView;
import cn.obvifen.sdk.pay.view.PayDetailView;
import cn.obvifen.sdk.pay.view.PayListView;
import cn.obvifen.sdk.pay.view.SuccessDialog;
import cn.obvifen.sdk.utils.CommMessage;

public class PayActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_ROLE = "role";
	public static final String EXTRA_SERVER = "server";
	public static final String EXTRA_SERVERID = "serverId";
	public static final String EXTRA_ROLEID = "roleId";
	public static final String EXTRA_CALLBACKINFO = "callBackInfo";
	public static final String EXTRA_PROPSID = "propsId";
	public static final String EXTRA_MONEY = "money";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CHARGERESOURCE = "chargeSource";
	public static final String EXTRA_LISTENER = "listener";
	public static final String EXTRA_GAMENAME = "gameName";
	public static final String EXTRA_ITEM_DESC = "item_desc";
	public static final String EXTRA_EXT = "ext";
	private ChargeStyle chargeStyle;
	/**
	 * Static handle to the most recently created activity; onDestroy clears it only while it still
	 * points at the instance being destroyed.
	 */
	public static PayActivity instance = null;

	private Context mContext;
	private LinearLayout qdazzlelogobarLl;
	private TextView titleTv;
	private ImageView backIv;
	private LinearLayout leftLl, rightLl;
	public Dialog dialog;
	public Cppayment cppayment;
	/**
	 * Static, so it is set by start and shared by every instance; each result path checks it for
	 * null before calling it.
	 */
	private static QdPayCallback listener;
	SuccessDialog successDialog;
	protected ChargeAbstractView mCurrentView;
	/**
	 * Filled by getChargeLists with one entry per enabled payment method, in a fixed order.
	 */
	public ChargeListsResult[] chargeLists;
	/**
	 * 帮助说明
	 */
	public String helpInfo;
	/**
	 * 记录创建该Activity的类型.
	 */
	int type = Integer.MIN_VALUE;
	/**
	 * Holds the context last passed to start.
	 */
	public static Context staticmContext;

	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		Intent intent = getIntent();
		chargeStyle = new ChargeStyle();
		cppayment = new Cppayment();
		// A missing money extra becomes 0, and that value is copied into every payment option
		// built later.
		int money = intent.getIntExtra(EXTRA_MONEY, 0);
		cppayment.setMoney(money);
		cppayment.setTitleStr(intent.getStringExtra(EXTRA_TITLE));
		cppayment.setCallBackInfo(intent.getStringExtra(EXTRA_CALLBACKINFO));
		cppayment.setItem_desc(intent.getStringExtra(EXTRA_ITEM_DESC));
		cppayment.setExt(intent.getStringExtra(EXTRA_EXT));
		cppayment.setPropsId(intent.getStringExtra(EXTRA_PROPSID));
		cppayment.setGameName(intent.getStringExtra(EXTRA_GAMENAME));
		// start puts none of the type, server id, role id or charge source extras, so when
		// launched through it these stay Integer.MIN_VALUE, null, null and 0.
		type = intent.getIntExtra(EXTRA_TYPE, Integer.MIN_VALUE);
		chargeStyle.setServerId(intent.getStringExtra(EXTRA_SERVERID));
		chargeStyle.setRoleId(intent.getStringExtra(EXTRA_ROLEID));
		chargeStyle.setChargeSource(intent.getIntExtra(EXTRA_CHARGERESOURCE, 0));
		// Must run after cppayment is filled, because each option copies its fields; it also
		// builds the content view, so the view fields are set only from this point on.
		getChargeLists();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here, acquired in onResume and released in onPause; the lifecycle always runs
		// onResume after onCreate, so the lock exists before it is first acquired.
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "M_Lock");
		HttpReq.doStatistics(this, "charge", "open", "");
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the static handle, and it must not be cleared
		// when an older activity is destroyed.
		if (instance == this) {
			instance = null;
		}
	}

	private void initView() {
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_pay_activity"));
		qdazzlelogobarLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "obvifen_logo_bar"));
		titleTv = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_pay_title"));
		titleTv.setText(cppayment.getTitleStr());
		backIv = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_pay_back"));
		leftLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "left"));
		rightLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "right"));
		// A LOGO setting of 0 hides the logo bar; any other value leaves it visible.
		if (DevBase.DevEnv.LOGO == 0) {
			qdazzlelogobarLl.setVisibility(View.GONE);
		}
		// A tap on the back arrow reaches onClick, which calls onBackPressed, so it reports
		// failure exactly as the hardware back key does.
		backIv.setOnClickListener(this);

	}

	@Override
	public void onBackPressed() {
		// The cancel statistic is skipped when ObvifenBaseInfo.isObvifenCharge is set. The
		// listener is still told the payment failed.
		if(!ObvifenBaseInfo.isObvifenCharge) {
			HttpReq.doStatistics(this, "charge", "cancel", "");
		}
		PayCallbackInfo callback = new PayCallbackInfo();
		// A cancel is reported as status -1 with an amount of 0.
		callback.statusCode = -1;
		callback.money = 0.00;
		callback.desc = this.getResources().getString(ResUtil.getStringId(mContext, "obvifen_pay_fail"));
		if (listener != null) {
			listener.onPayFinish(callback);
		}
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the screen stays on only while this activity is
		// in the foreground.
		wakeLock.acquire();
	}

	/**
	 * 充值回调函数
	 * 
	 */
	public void callback(final PayCallbackInfo callBack) {
		// Closes the progress dialog kept in the dialog field before the success dialog replaces
		// it.
		DialogView.cancelDialog(dialog);
		try {

			// The listener is told the result when the success dialog's button is clicked, and the
			// activity finishes after that; if the dialog cannot be shown, both happen at once.
			successDialog = new SuccessDialog(PayActivity.this, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					successDialog.cancel();
					if (listener != null) {
						listener.onPayFinish(callBack);
					}
					finish();
				}
			});
			successDialog.show();
		} catch (Exception e) {
			// 成功对话框出不来时直接回调结果并关闭
			callbackNotHint(callBack);
		}
	}

	/**
	 * Only notifies the listener; unlike the other result paths it neither closes the dialog nor
	 * finishes the activity, so the payment screen stays open.
	 */
	public void callbackSmsFastPay(final PayCallbackInfo callBack) {
		if (listener != null) {
			listener.onPayFinish(callBack);
		}
	}

	/**
	 * 充值回调函数
	 * 
	 */
	public void callbackNotHint(final PayCallbackInfo callBack) {
		// Reports the result without the success dialog: the progress dialog is closed, the
		// listener is told, and the activity finishes.
		DialogView.cancelDialog(dialog);
		if (listener != null) {
			listener.onPayFinish(callBack);
		}
		finish();
	}

	// 获取充值方式
	public void getChargeLists() {
		ChargeListsResult weixinList = null;
		ChargeListsResult alipayList = null;
		ChargeListsResult uppayList = null;
		ChargeListsResult tenpayList = null;
		ChargeListsResult shenzhouCard = null;
		// Counts the enabled methods so the array below has exactly one slot for each.
		int i = 0;
		// This switch is enabled by a value of 1 or 2, while every other switch below is enabled
		// only by 1.
		if (CommMessage.weixinpay == 1 || CommMessage.weixinpay == 2) {
			i++;
			weixinList = new ChargeListsResult();
			weixinList.setPaymentId(5);
			weixinList.setPaymentName("微信");
			weixinList.setGameName(cppayment.getGameName());
			weixinList.setExt(cppayment.getExt());
			weixinList.setItem_desc(cppayment.getItem_desc());
			weixinList.setMoney(cppayment.getMoney());
			weixinList.setPropsId(cppayment.getPropsId());
			weixinList.setTitle(cppayment.getTitleStr());
		}
		if (CommMessage.zhifubaopay == 1) {
			i++;
			alipayList = new ChargeListsResult();
			alipayList.setPaymentId(1);
			alipayList.setPaymentName("支付宝");
			alipayList.setGameName(cppayment.getGameName());
			alipayList.setExt(cppayment.getExt());
			alipayList.setItem_desc(cppayment.getItem_desc());
			alipayList.setMoney(cppayment.getMoney());
			alipayList.setPropsId(cppayment.getPropsId());
			alipayList.setTitle(cppayment.getTitleStr());
		}
		if (CommMessage.yinlianpan == 1) {
			i++;
			uppayList = new ChargeListsResult();
			uppayList.setPaymentId(3);
			uppayList.setPaymentName("银联");
			uppayList.setGameName(cppayment.getGameName());
			uppayList.setExt(cppayment.getExt());
			uppayList.setItem_desc(cppayment.getItem_desc());
			uppayList.setMoney(cppayment.getMoney());
			uppayList.setPropsId(cppayment.getPropsId());
			uppayList.setTitle(cppayment.getTitleStr());
		}
		if (CommMessage.caifutongpay == 1) {
			i++;
			tenpayList = new ChargeListsResult();
			tenpayList.setPaymentId(2);
			tenpayList.setPaymentName("财付通");
			tenpayList.setGameName(cppayment.getGameName());
			tenpayList.setExt(cppayment.getExt());
			tenpayList.setItem_desc(cppayment.getItem_desc());
			tenpayList.setMoney(cppayment.getMoney());
			tenpayList.setPropsId(cppayment.getPropsId());
			tenpayList.setTitle(cppayment.getTitleStr());
		}
		if (CommMessage.shenzhoufupay == 1) {
			i++;
			shenzhouCard = new ChargeListsResult();
			shenzhouCard.setPaymentId(4);
			shenzhouCard.setPaymentName("神州付");
			shenzhouCard.setGameName(cppayment.getGameName());
			shenzhouCard.setExt(cppayment.getExt());
			shenzhouCard.setItem_desc(cppayment.getItem_desc());
			shenzhouCard.setMoney(cppayment.getMoney());
			shenzhouCard.setPropsId(cppayment.getPropsId());
			shenzhouCard.setTitle(cppayment.getTitleStr());
		}
		// With no method enabled the array has length 0, the loop is skipped, and the layout is
		// still built with an empty list.
		ChargeListsResult[] chargeList = new ChargeListsResult[i];
		// Each pass takes the first option still set, in the order of payment ids 5, 1, 3, 2, 4,
		// and nulls it so the next pass moves on; with only ids 5 and 2 enabled, i is 2 and the
		// array becomes [id 5, id 2].
		for (int r = 0; r < chargeList.length; r++) {
			if (weixinList != null) {
				chargeList[r] = weixinList;
				weixinList = null;
				continue;
			}
			if (alipayList != null) {
				chargeList[r] = alipayList;
				alipayList = null;
				continue;
			}
			if (uppayList != null) {
				chargeList[r] = uppayList;
				uppayList = null;
				continue;
			}
			if (tenpayList != null) {
				chargeList[r] = tenpayList;
				tenpayList = null;
				continue;
			}
			if (shenzhouCard != null) {
				chargeList[r] = shenzhouCard;
				shenzhouCard = null;
				continue;
			}
		}
		chargeLists = chargeList;
		// Builds the layout and the option list, which is why the views exist only after
		// getChargeLists has run.
		success();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back with no data Intent are ignored.
		if (data == null) {
			return;
		}
		PayDetailView currentView = null;
		// A ClassCastException is caught here, so when the current right-pane view is not a
		// PayDetailView, currentView stays null and the result is dropped.
		try {
			currentView = (PayDetailView) mCurrentView;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (currentView != null) {
			// Only an UppayView gets the returned result string, read from the "pay_result" extra.
			if (currentView instanceof UppayView) {
				/**
				 * 解析银联返回值.
				 */
				Bundle extra = data.getExtras();
				String str = extra.getString("pay_result");
				UppayView uppayView = (UppayView) currentView;
				uppayView.payResult(str);
			}
		}
	}

	private void success() {
		initView();
		// The option list always fills the left pane; the chosen method's detail view later goes
		// to the right pane through replaceRight.
		PayListView payListView = new PayListView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		leftLl.addView(payListView.createView(), lp);
	}

	public void replaceRight(ChargeAbstractView view) {
		// Recorded so that onActivityResult can pass a returned result to the view that is
		// currently shown.
		mCurrentView = view;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Removing the previous views first keeps only one detail view in the right pane.
		rightLl.removeAllViews();
		rightLl.addView(view.createView(), lp);
	}

	@SuppressWarnings("unused")
	private void fail(String error) {
		initView();
		LinearLayout errorLl = (LinearLayout) findViewById(ResUtil.getId(mContext, "obvifen_pay_list_error"));
		TextView errorTv = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_pay_error"));
		errorLl.setVisibility(View.VISIBLE);
		errorTv.setText(error);

	}

	/**
	 * 充值入口
	 * 
	 * @param context
	 * @param sdklistener
	 *            充值完成后的回调.
	 */
	public static void start(Context context, String propsId, String gamename, int money, String title, String item_desc,
			String ext, QdPayCallback sdklistener) {
		staticmContext = context;
		Intent intent = new Intent();
		// Stored in a static field, so a later call to start replaces the listener for any payment
		// screen still open.
		listener = sdklistener;
		intent.putExtra(EXTRA_PROPSID, propsId);
		intent.putExtra(EXTRA_MONEY, money);
		intent.putExtra(EXTRA_ITEM_DESC, item_desc);
		intent.putExtra(EXTRA_EXT, ext);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_GAMENAME, gamename);
		// Starting an activity from a context that is not an Activity requires this flag on
		// Android.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, PayActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by name at run time and compared with the id of the clicked view.
		if (v.getId() == ResUtil.getId(mContext, "obvifen_pay_back")) {
			onBackPressed();
		}

	}

	public void showToastMsg(final String msg) {

		// Posting to the UI thread lets this method be called from a background thread, such as
		// one handling a network reply.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

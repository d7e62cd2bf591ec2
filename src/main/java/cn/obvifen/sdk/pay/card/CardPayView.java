/*
 * Card charge panel: the type and value fields are filled from pick lists, and the confirm button
 * snapshots the inputs, shows a waiting dialog and runs ChargeTask, which posts the card
 * parameters in the background and on return either calls activity.callback with success or shows
 * a failure message.
 */
package cn.obvifen.sdk.pay.card;

import android.app.Activity;
import android.view.View;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.AmountDialogHelper;
import cn.obvifen.sdk.pay.view.PayDetailView;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

/**
 * 神州付充值卡界面
 */
public class CardPayView extends PayDetailView implements View.OnClickListener {

	private long lasttime = 0;
	private String cardNumStr, cardPwdStr, cardMoneyStr, cardTypeStr;

	public CardPayView(PayActivity activity, int id) {
		super(activity, id);
	}

	@Override
	public void activityCreated() {
		detailConfirmBt.setOnClickListener(this);
		cardTypeIb.setOnClickListener(this);
		cardMoneyIb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == ResUtil.getId(activity, "obvifen_chargecard")) {// 卡类型，对应 getInputCardType
			new AmountDialogHelper(activity, Arrays.asList("移动", "联通", "电信"), detailCardTypeEt).show();
		} else if (vid == ResUtil.getId(activity, "obvifen_cardmoney")) {// 卡面值
			new AmountDialogHelper(activity, Arrays.asList("10", "20", "30", "50", "100", "300", "500"), detailMoneyTypeEt).show();
		} else if (vid == ResUtil.getId(activity, "obvifen_paydetail_confirm")) {
			long time = System.currentTimeMillis();
			// Only the confirm button is debounced: with lasttime at 10000, a click at 11000 is
			// dropped and one at 11600 goes through.
			if (time - lasttime < 1500) {
				return;// 防止多次点击
			}
			lasttime = time;
			// The inputs are copied into fields on the UI thread so doInBackground reads strings
			// rather than views.
			cardNumStr = cardNumEt.getText().toString();
			cardPwdStr = cardPwdEt.getText().toString();
			cardMoneyStr = getInputCardMoney();
			cardTypeStr = getInputCardType();
			dialog = DialogView.showWaitingDialog(activity);
			new ChargeTask().execute();
			ObvifenBaseInfo.isObvifenCharge = true;
			HttpReq.doStatistics(activity, "charge", "open", "szf");
		}
	}

	class ChargeTask extends SdkAsyncTask<String> {

		@Override
		protected String doInBackground() {
			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCardPayParams(activity, cardNumStr, cardPwdStr,
					cardMoneyStr, cardTypeStr, cppayment.getMoney(), cppayment.getItem_desc(), cppayment.getExt());
			// When no parameters can be built nothing is sent and null is returned, which
			// onPostExecute treats as a failure.
			if (params != null) {
				String rsp = HttpReq.doPayRequest(params);
				Logger.e("szf 订单", rsp + "");
				// A null reply becomes "" so the log upload gets a string; it still fails to parse
				// later.
				if (rsp == null) {
					rsp = "";
				}
				// Request and reply are uploaded only when the open_log switch is "1".
				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(activity, params.toString(), rsp, "szf_charge");
				}
				return rsp;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			DialogView.cancelDialog(dialog);
			// Stays -1 when the reply is empty, not JSON or lacks an integer code, so every such
			// case takes the failure branch.
			int code = -1;
			try {
				code = new JSONObject(resultstr).getInt("code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (code == 0) {
				HttpReq.doStatistics(activity, "charge", "success", "szf");
				PayCallbackInfo callback = new PayCallbackInfo();
				callback.statusCode = 0;
				// The order's whole-yuan amount from cppayment is widened to the double money
				// field.
				callback.money = cppayment.getMoney();
				callback.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
				activity.callback(callback);
			} else {
				HttpReq.doStatistics(activity, "charge", "fail", "szf");
				showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
			}
		}

		@Override
		public Activity getOwnerActivity() {
			return activity;
		}

		@Override
		protected void onCancelled() {
		}
	}
}

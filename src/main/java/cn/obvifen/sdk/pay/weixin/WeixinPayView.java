/*
 * WeChat charge panel: confirm runs ChargeTask, which posts the order built by
 * PayRequestJsonFactory and then opens WebViewActivity on the returned page url; WebViewActivity
 * later sends its outcome string to hander, which reports success to the game or shows a failure.
 */
package cn.obvifen.sdk.pay.weixin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.config.RequestURL;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.PayRequestJsonFactory;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import org.json.JSONObject;

/**
 * 微信充值界面：以 getWeixinChargeRequestJSON 请求充值凭证，在支付页面中完成支付
 */
public class WeixinPayView extends PayDetailView implements View.OnClickListener {

	private long lasttime = 0;

	public WeixinPayView(PayActivity activity, int id) {
		super(activity, id);
	}

	@Override
	public void activityCreated() {
		detailConfirmBt.setOnClickListener(this);
	}

	/**
	 * Created with no Looper argument, so it handles messages on the looper of the thread that
	 * builds this view.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only "success", in any letter case, counts as paid; "cancel" from the back key or
			// any other pay_result value takes the failure branch.
			if (msg.obj.toString().equalsIgnoreCase("success")) {
				HttpReq.doStatistics(activity, "charge", "success", "weixin");
				PayCallbackInfo callback = new PayCallbackInfo();
				callback.statusCode = 0;
				callback.money = cppayment.getMoney();
				callback.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
				activity.callback(callback);
			} else {
				showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
				HttpReq.doStatistics(activity, "charge", "fail", "weixin");
			}
		}
	};

	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// Clicks less than 1500 ms after the previous accepted one are dropped, e.g. after one at
		// 10000 a click at 11200 is ignored.
		if (time - lasttime < 1500) {
			return;// 防止多次点击
		}
		lasttime = time;
		if (v.getId() == ResUtil.getId(activity, "obvifen_paydetail_confirm")) {
			dialog = DialogView.showWaitingDialog(activity);
			new ChargeTask().execute();
			ObvifenBaseInfo.isObvifenCharge = true;
			HttpReq.doStatistics(activity, "charge", "open", "weixin");
		}
	}

	class ChargeTask extends SdkAsyncTask<String> {

		@Override
		protected String doInBackground() {
			// The body carries the device sections, the last session and a Pay section for this
			// panel's paymentId.
			JSONObject json = PayRequestJsonFactory.getInstance(activity).getWeixinChargeRequestJSON(new Pay(paymentId, cppayment));
			String rsp = GetDataImpl.getInstance(activity).doRequest(RequestURL.RID.GET_CHARGE.getPayUrl(), json.toString());
			Logger.e("weixin 订单", rsp + "");
			return rsp;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			DialogView.cancelDialog(dialog);
			try {
				JSONObject js = new JSONObject(resultstr);
				if (js.getInt("code") == 0) {
					// On code 0 the message field is itself a JSON string whose url names the page
					// to open; returning here skips the failure report.
					String url = new JSONObject(js.getString("message")).getString("url");
					WebViewActivity.start(activity, hander, 1, url, cppayment.getTitleStr());
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a non-zero code or when the reply, its message or the url cannot be
			// parsed.
			showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
			HttpReq.doStatistics(activity, "charge", "fail", "weixin");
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

/*
 * Alipay payment screen: a throttled tap on confirm shows a waiting dialog and runs ChargeTask,
 * which builds the common pay parameters from cppayment, posts them to the pay server and returns
 * the raw reply. Back on the UI thread, a reply with code 0 hands its message, the order string,
 * to AlipayThread. That thread runs the Alipay PayTask and posts the result to mHandler. mHandler
 * turns the result status into a success callback on the PayActivity or a failure message, and
 * sends a statistic either way.
 */
package cn.obvifen.sdk.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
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
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝充值界面
 */
public class AlipayView extends PayDetailView implements View.OnClickListener{

	public AlipayView(PayActivity activity, int vid) {
		super(activity, vid);
	}

	/**
	 * Message.what tag for the Alipay result; mHandler only acts on this value.
	 */
	private static final int RQF_PAY = 1;
	private ChargeTask chargeTask;// 请求联网异步线程
	private Pay pay;
	private String orderId;
	/**
	 * Time of the last accepted click in ms; starting at 0 lets the first click always pass the
	 * throttle.
	 */
	private long lasttime = 0;
	
	@Override
	public void activityCreated() {
		initView();
	}
	
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		//确认
		detailConfirmBt.setOnClickListener(this);
	};

	/**
	 * 点击监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// Clicks less than 1500 ms after the last accepted one are dropped: a tap at 10,000 ms
		// after one at 9,000 ms gives 1000 < 1500 and returns, and only accepted clicks move
		// lasttime.
		if (time - lasttime < 1 * 1500) {
			return;// 防止多次点击
		}
		lasttime = time;
		final int vid = v.getId();
		if(vid == ResUtil.getId(activity, "obvifen_paydetail_confirm")){//确认按钮
			dialog =  DialogView.showWaitingDialog(activity);
			chargeTask = new ChargeTask();
			chargeTask.execute();
			ObvifenBaseInfo.isObvifenCharge = true;
			HttpReq.doStatistics(activity,"charge","open","alipay");
			return;
			
		}else if(vid == ResUtil.getId(activity, "obvifen_pay_chargemoney")){
			selectAmount();
		}
	}

	/**
	 * 联网异步任务
	 * 
	 * 
	 */
	class ChargeTask extends SdkAsyncTask<String> {

		@Override
		protected String doInBackground() {
			// Runs off the UI thread; params can be null, in which case no request is sent and
			// null is returned.
			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney(), cppayment.getItem_desc()
					, cppayment.getExt(), "alipay_charge", activity);
			
			if(params != null){
				String rsp = HttpReq.doPayRequest(params);
				Logger.e("alipay 订单",rsp + "");
				// A missing reply becomes an empty string so the log upload gets a non-null value;
				// onPostExecute treats null and empty alike.
				if (rsp == null) {
					rsp = "";
				}
				// Request and reply are uploaded only when the global switch open_log is the
				// string "1".
				if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(activity, params.toString(), rsp, "alipay_charge");
				}
				return rsp;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			DialogView.cancelDialog(dialog);
			// Null or empty reply: only a fail statistic is sent and no message is shown to the
			// user.
			if (resultstr == null || resultstr.equals("")) {
				HttpReq.doStatistics(activity,"charge","fail","alipay");
			} else {
				try {
					JSONObject js = new JSONObject(resultstr);
					if (js != null) {
						// Code 0 means message holds the order string handed to the Alipay SDK;
						// any other code sends a fail statistic and shows the fail text.
						int code = js.getInt("code");// 0|1
						String msg = js.getString("message");
						if (code == 0) {
							AlipayThread alipay = new AlipayThread(msg);
							alipay.start();
						} else {
							HttpReq.doStatistics(activity,"charge","fail","alipay");
							showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
						}
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing code or message key ends here with a fail
					// statistic and no user message.
					e.printStackTrace();
					HttpReq.doStatistics(activity,"charge","fail","alipay");
				}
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
	 
	
	

	class AlipayThread extends Thread {

		String alipayStr = "";

		public AlipayThread(String alipayStr) {
			this.alipayStr = alipayStr;
		}

		@Override
		public void run() {
			PayTask alipay = new PayTask(activity);
			DialogView.cancelDialog(dialog);
			// pay blocks until the Alipay flow returns, which is why it runs on this thread; its
			// raw result string goes to the main thread through mHandler.
			String result = alipay.pay(alipayStr);
			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the view, and handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.e("tag", "mHandler .................");
			String alipayRes = (String) msg.obj;
			// A null or empty SDK result counts as failure before any parsing.
			if (alipayRes == null||alipayRes.length()==0) {
				showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
				HttpReq.doStatistics(activity,"charge","fail","alipay");
				return;
			}
			AlipayResult zfbresult = new AlipayResult((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Boolean isPaySucess = false;
				// Only statuses "9000" and "8000" are treated as success; every other status
				// reports failure and shows the fail message.
				if (zfbresult.resultStatus.equals("9000") || zfbresult.resultStatus.equals("8000")) {
					HttpReq.doStatistics(activity,"charge","success","alipay");
					isPaySucess = true;
				} else {
					HttpReq.doStatistics(activity,"charge","fail","alipay");
				}

				if (isPaySucess) {
					PayCallbackInfo callback = new PayCallbackInfo();
					callback.statusCode = 0;
					// The amount reported back comes from cppayment, not from the Alipay result.
					callback.money = cppayment.getMoney();
					callback.desc = activity.getResources().getString(
							ResUtil.getStringId(activity, "obvifen_pay_success_des"));
					activity.callback(callback);

				} else {
					showfailInfo(activity.getResources()
							.getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
				}
				break;
			}
		}

	};
}

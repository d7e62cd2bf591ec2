/*
 * Tenpay payment screen: a throttled tap on confirm shows a waiting dialog and runs ChargeTask,
 * which posts the common pay parameters to the pay server. A reply with code 0 carries a JSON
 * message whose url is opened through WebViewActivity, which is also given the hander handler.
 * hander decides the outcome from the text of the message object: "success" in any letter case
 * gives a success callback to the PayActivity, and anything else shows the fail message.
 * Statistics are sent for open, success and fail.
 */
package cn.obvifen.sdk.pay.tenpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayServiceView extends PayDetailView implements View.OnClickListener{

	public TenpayServiceView(PayActivity activity, int vid) {
		super(activity, vid);
	}

	private Pay pay;
	private String orderId;
	@Override
	public void activityCreated() {
		initView();
	}
	
	/**
	 * Receives the result after the page opened in onPostExecute; it does not check what, so every
	 * message is read as a result.
	 */
	private Handler hander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    String des = msg.obj.toString();
	        // Letter case is ignored, so "SUCCESS" and "Success" also count; any other text is a
	        // failure.
	        if(des.equalsIgnoreCase("success")){
				HttpReq.doStatistics(activity,"charge","success","tenpay");
				PayCallbackInfo callback = new PayCallbackInfo();
				callback.statusCode = 0;
				callback.money = cppayment.getMoney();
				callback.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));
				activity.callback(callback);
			}else {
				showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
				HttpReq.doStatistics(activity,"charge","fail","tenpay");
			}
			
		}
		
	};
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		//确认
		detailConfirmBt.setOnClickListener(this);
	};

	/**
	 * Time of the last accepted click; the same 1500 ms throttle as AlipayView.
	 */
	private long lasttime = 0;
	/**
	 * 点击监听
	 * 
	 */
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// A tap within 1500 ms of the last accepted one is ignored and does not update lasttime.
		if (time - lasttime < 1 * 1500) {
			return;// 防止多次点击
		}
		lasttime = time;
        int vid = v.getId();
        if(vid == ResUtil.getId(activity, "obvifen_paydetail_confirm")){//确认按钮
        	dialog = DialogView.showWaitingDialog(activity);
        	new ChargeTask().execute();
        	ObvifenBaseInfo.isObvifenCharge = true;
        	HttpReq.doStatistics(activity,"charge","open","tenpay");
        	return;
        	
        }else if(vid == ResUtil.getId(activity, "obvifen_pay_chargemoney")){

        	selectAmount();
        	return;
        }
	}

	//联网异步任务
	class ChargeTask extends SdkAsyncTask<String> {

		@Override
		protected String doInBackground() {
			// params may be null, in which case no request is made and onPostExecute gets null.
			Map<String,String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney(), cppayment.getItem_desc()
					, cppayment.getExt(), "tenpay_charge", activity);
			
			
			if(params != null){
			
				String rsp = HttpReq.doPayRequest(params);
				Log.d("tenpay 订单", rsp + "");
				if (rsp == null) {
					rsp = "";
				}
				// The request and reply are uploaded only when open_log equals "1".
				if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(activity, params.toString(), rsp, "tenpay_charge");
				}
				return rsp; 
			}
			return null;
		}

		@Override
		protected void onPostExecute(String resultstr) {
			DialogView.cancelDialog(dialog);
			// No reply: a fail statistic only, with no message shown.
			if (resultstr == null || "".equals(resultstr)) {
				HttpReq.doStatistics(activity,"charge","fail","tenpay");
			} else {
				try {
					JSONObject js = new JSONObject(resultstr);
					if (js != null) {
						int code = js.getInt("code");// 0|1
						String msg = js.getString("message");

						if (code == 0) {
							// Unlike the Alipay reply, message is itself a JSON object and must
							// contain a url key; otherwise the JSONException branch below runs.
							JSONObject payJs=new JSONObject(msg);
							String url = payJs.getString("url");
							if (!url.startsWith("http://")&&!url.startsWith("https://")) {
								url = "http://"+url;
							}
							// Passes hander, the value 1 and the title from cppayment along with
							// the url.
							WebViewActivity.start(activity, hander, 1, url,cppayment.getTitleStr());						
						}else {
							
							// A non-zero code is logged and counted as a fail, but no failure
							// message is shown here.
							Logger.e("pay error",msg+"");
							HttpReq.doStatistics(activity,"charge","fail","tenpay");
						}
						
					}
				} catch (JSONException e) {
					// Bad reply JSON, a missing key or a message that is not an object all end
					// here with a fail statistic.
					e.printStackTrace();
					HttpReq.doStatistics(activity,"charge","fail","tenpay");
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

	
}

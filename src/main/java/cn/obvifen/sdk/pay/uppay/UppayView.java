/*
 * Shows the UnionPay detail page. A debounced tap on the confirm button opens a waiting dialog and
 * starts ChargeTask. ChargeTask posts the common pay parameters off the main thread and hands the
 * returned trade number to UPPayAssistEx.startPay. Charge statistics tagged uppay are sent along
 * the way: open, fail, success or cancel. payResult takes the outcome string afterwards and either
 * passes a success PayCallbackInfo to the activity or shows a failure toast. The layout, cppayment
 * and dialog come from PayDetailView, whose createView binds the widgets before initView runs.
 */
package cn.obvifen.sdk.pay.uppay;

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
import cn.obvifen.sdk.pay.entity.Pay;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.view.PayDetailView;

import com.unionpay.UPPayAssistEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UppayView extends PayDetailView implements View.OnClickListener {

	private Pay pay;
	private String orderId;
	
	public UppayView(PayActivity activity, int id) {
		super(activity, id);
	}

	@Override
	public void activityCreated() {
		initView();
	}
	
	public void initView() {
		detailConfirmBt.setOnClickListener(this);
	}

	/**
	 * Time of the last accepted click in milliseconds; it starts at 0, so the first click always
	 * passes.
	 */
	private long lasttime = 0;
	
	@Override
	public void onClick(View v) {
		long time = System.currentTimeMillis();
		// Clicks less than 1500 ms after the last accepted one are dropped and lasttime is left
		// unchanged: after a click accepted at 10000, a click at 11200 (gap 1200) is ignored and
		// one at 11600 (gap 1600) is taken.
		if((time - lasttime)<1500){
			return;
		}
		lasttime = time;
		int vid = v.getId();
		if(vid == ResUtil.getId(activity, "obvifen_paydetail_confirm")){
			// The waiting dialog is kept in the inherited dialog field so onPostExecute can close
			// it.
			dialog = DialogView.showWaitingDialog(activity);
			new ChargeTask().execute();
			ObvifenBaseInfo.isObvifenCharge=true;
			HttpReq.doStatistics(activity,"charge","open","uppay");
		}else if(vid == ResUtil.getId(activity, "obvifen_pay_chargemoney")){
			selectAmount();
		}
		
	}
	
	class ChargeTask extends SdkAsyncTask<String>{
		public ChargeTask(){
		}
		
		@Override
		protected String doInBackground() {
			// Pay type upmp_charge selects this channel; a null map skips the request and yields
			// null, which onPostExecute counts as a failure.
			Map<String, String> params = ObvifenBaseInfo.getInstance().buildCommonPayParams(cppayment.getMoney() ,cppayment.getItem_desc(),
					cppayment.getExt(), "upmp_charge", activity);
			if (params != null) {
				String rsp = HttpReq.doPayRequest(params);
				Logger.e("unpay 订单", rsp+"");
				// A null reply becomes empty so the log upload still gets a string; onPostExecute
				// treats empty the same as null.
				if (rsp == null) {
					rsp = "";
				}

				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(activity, params.toString(),
							rsp, "upmp_charge");
				}

				return rsp;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String resultstr) {
			// The dialog is closed first, on every path, including replies that fail to parse.
			DialogView.cancelDialog(dialog);
			
			if((resultstr!=null)&&(!resultstr.equals(""))){
				try {
					JSONObject js = new JSONObject(resultstr);
					if(js!=null){
						// The reply is read as {code, message}, where message is itself a JSON
						// string holding tn; getInt and getString throw on missing keys, which
						// lands in the catch below.
						int code = js.getInt("code");
						String msg = js.getString("message");
						if(code == 0){
							if((msg!=null)&&!msg.equals("")){
								JSONObject upp = new JSONObject(msg);
								if(upp!=null){
									String tn = upp.getString("tn");
									// With code 0 but an empty message or tn, no payment is
									// started and no statistic is sent.
									if((tn!=null)&&!tn.equals("")){
										String serverMode = "00";
										UPPayAssistEx.startPay(activity, null, null, tn, serverMode);
									}
								}
							}
						}else{
							HttpReq.doStatistics(activity,"charge","fail","uppay");
						}
						
					}else{
						HttpReq.doStatistics(activity,"charge","fail","uppay");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpReq.doStatistics(activity,"charge","fail","uppay");
				}
			}else{
				HttpReq.doStatistics(activity,"charge","fail","uppay");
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
	
	public void payResult(String result) {
		Logger.e("sssssssssssssssss", result+"");
		Boolean isPaySucess = false;
		// Matching ignores case; a value other than success, fail or cancel sends no statistic
		// but, like cancel, still ends in the failure toast.
		if(result.equalsIgnoreCase("success")){
			isPaySucess = true;
			HttpReq.doStatistics(activity,"charge","success","uppay");
				
		}else if(result.equalsIgnoreCase("fail")){
			HttpReq.doStatistics(activity,"charge","fail","uppay");
		}else if(result.equalsIgnoreCase("cancel")){
			HttpReq.doStatistics(activity,"charge","cancel","uppay");
		}
		if (isPaySucess) {
			// statusCode 0 marks success for the activity's callback; money comes from the same
			// cppayment the order was built from.
			PayCallbackInfo callback = new PayCallbackInfo();
			callback.statusCode = 0;
			callback.money = cppayment.getMoney();
			callback.desc = activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_success_des"));

			activity.callback(callback);
		} else {
			showfailInfo(activity.getResources().getString(ResUtil.getStringId(activity, "obvifen_pay_fail")));
		}
	}
	
}

/*
 * Fetches the channel switch configuration on a background thread and reports it through a
 * QdJudgeCallback. Judge builds request parameters from ObvifenBaseInfo, sends them with HttpReq
 * and may upload the exchange as a log. It then parses a JSON envelope whose message field is
 * itself JSON text. The callback runs on the worker thread, and only for a response with code 0.
 */
package cn.obvifen.sdk;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QdJudgeManager {
	private static QdJudgeManager instance;
	private static Dialog Dlog;
	
	public static int qdsdk = 0;
	public static int MSDN = 1;

	private static Thread thread = null;

	// 在后台线程请求渠道开关配置，成功时回调结果
	public static void Judge(final Context context, String uid, final QdJudgeCallback icallback) {
		// A null parameter map ends the call at once, with no request and no callback.
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildChannelSwitchParams(context, uid);
		if (params == null) {
			Log.e("Judge", "params is null");
			return;
		}
		thread = new Thread(new Runnable() {
			public void run() {
		
				String rst = HttpReq.doJudgeRequest(params);
				if (rst == null) {
					rst = "";
				}
				
				// The upload sees the normalized reply, so a failed request is logged as an empty
				// string.
				if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(context, params.toString(), rst, "getStatus");
				}
				
				Logger.e("channel switch ret", rst);

				if (null != rst && !rst.equals("")) { // 正常返回
					try {
						JSONObject json = new JSONObject(rst);
						int code;
						String msg;
						if (json != null) {
							code = json.getInt("code");
							msg = json.getString("message");
							if (code == 0) {
									// For example, a message of {"web_pay":"1"} gives web_pay "1"
									// and empty strings for the other three flags, because
									// optString returns "" for absent keys.
									JSONObject msgjson = new JSONObject(msg);
									if (null != msgjson) {
										String charge_switch = msgjson.optString("charge_switch");
										String reyun_switch = msgjson.optString("reyun_switch");
										String web_pay = msgjson.optString("web_pay");
										String open_log = msgjson.optString("open_log");
										
										QdChannelSwitchResult result =  new QdChannelSwitchResult(web_pay, reyun_switch, open_log, charge_switch);
										icallback.callback(code, result);
									}
							}
						}
					} catch (JSONException e) {
						// A missing code or message, or a message that is not a JSON object, ends
						// here without a callback, as do a non-zero code and an empty reply.
						e.printStackTrace();
					}
				}
			}
		});
		thread.start();
	}
}

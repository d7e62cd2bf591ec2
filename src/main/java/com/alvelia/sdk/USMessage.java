package com.alvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;

/**
 * 轮询未读客服消息数，每次取得后在主线程回调 setCallFunc 设置的监听。
 */
class USMessage {
	private static String TAG = USMessage.class.getSimpleName();
	private static final int INTERVAL = 30000;

	private static USListener desFunc = null;
	private static int msgNum = 0;
	private static Context mContext = null;
	private static Handler handler = null;
	private static Runnable runnable = null;
	private static Map<String, String> msgParams = null;

	static void setCallFunc(USListener resFunc) {
		desFunc = resFunc;
	}

	static int getMsgNum() {
		return msgNum;
	}

	// anchor、tag、show_mode：入口视图的参数，目前的调用方都不传入口视图
	static void startChecking(Context context, View anchor, int tag, int show_mode) {
		onDestroy();
		mContext = context;
		msgParams = new HashMap<String, String>();
		String _gameid = USUserInfo.output(msgParams, "gameid", "gameid");
		String _platformid = USUserInfo.output(msgParams, "pid", "platformid");
		USUserInfo.output(msgParams, "ditchid", "ditchid");
		String _serverid = USUserInfo.output(msgParams, "serverid", "server_id");
		String _uid = USUserInfo.output(msgParams, "uid", "user_number");
		String _roleid = USUserInfo.output(msgParams, "roleid", "role_id");
		msgParams.put("sign", Md5.md5Digest(_gameid + _platformid + _serverid + _roleid + _uid + USUserInfo.output("key")));
		handler = new Handler(Looper.getMainLooper());
		runnable = new Runnable() {
			@Override
			public void run() {
				updateMsgNum();
				handler.postDelayed(this, INTERVAL);
			}
		};
		handler.post(runnable);
	}

	private static void updateMsgNum() {
		if (!NetworkImpl.isNetworkConnected(mContext)) {
			USMakeLog.e(TAG, "message: network error");
			return;
		}
		final Handler h = handler;
		final Map<String, String> p = msgParams;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final int num = new JSONObject(GetDataImpl.doRequest(USUrlEnvSet.URL_GET_MSG_NUM, p)).getInt("num");
					USMakeLog.d(TAG, "message.php get num: " + num);
					h.post(new Runnable() {
						@Override
						public void run() {
							// 已停止轮询（注销）则不再回调
							if (h != handler) return;
							msgNum = num;
							if (desFunc != null) desFunc.qdServiceCallFunc();
						}
					});
				} catch (Exception e) {
					USMakeLog.e(TAG, e.toString());
				}
			}
		}).start();
	}

	static void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = null;
		msgNum = 0;
	}
}

/*
 * Sends role data: the basic role fields merged with every Bundle entry, posted on a new thread
 * whose reply is only logged.
 */
package cn.obvifen.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.Map;

/**
 * 上传游戏的自由数据：基本信息加上 bundle 中的键值，在后台线程发送
 */
public class RoleMessage {

	public static void SendRoleMessage(Context mContext, Bundle bundle) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildRoleBasicMessage(mContext);
		for (String key : bundle.keySet()) {
			// Bundle keys override basic fields of the same name, and String.valueOf turns a null
			// value into the text "null".
			params.put(key, String.valueOf(bundle.get(key)));
		}
		new Thread(new Runnable() {
			public void run() {
				Logger.e("doRoleMessageRequest", HttpReq.doRoleMessageRequest(params));
			}
		}).start();
	}
}

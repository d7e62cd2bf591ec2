/*
 * Sends one interface log (request, response, type) on a fresh thread per call, so the caller does
 * not block on the network.
 */
package cn.obvifen.sdk;

import android.content.Context;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

/**
 * 上传接口日志（请求、应答、接口类型），在后台线程发送
 */
public class QdUploadLogManager {

	public static void Upload(final Context context, final String request, final String response, final String interfaceType) {
		new Thread(new Runnable() {
			public void run() {
				HttpReq.doUploadLogRequest(ObvifenBaseInfo.getInstance().buildUploadLogParams(context, request, response, interfaceType));
			}
		}).start();
	}
}

package com.dorratro.extension;

import java.util.HashMap;

import cn.obvifen.sdk.common.utils.GetDataImpl;

/**
 * Form POST on a worker thread; the reply body or the error text goes to the callback.
 */
public class HttpUtils {

	public static void makeRequest(final String url, final HashMap<String, String> params, final IResponseCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				try {
					callBack.onCheckSuccess(GetDataImpl.doRequest(url, params));
				} catch (Exception e) {
					callBack.onCheckFailed(e.getMessage());
				}
			}
		}).start();
	}
}

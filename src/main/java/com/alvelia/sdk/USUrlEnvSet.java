package com.alvelia.sdk;

import android.net.Uri;

import cn.obvifen.sdk.common.utils.Md5;

/**
 * 客服模块的接口与页面地址
 */
class USUrlEnvSet {
	private static final String HOST = "http://alvelia.service.example/";

	static final String URL_CHECK_SWITCH = HOST + "api/check_status.php";
	static final String URL_CHECK_SVIP = HOST + "api/svip.php";
	static final String URL_GET_SER_NUMBER = HOST + "api/service.php";
	static final String URL_GET_MSG_NUM = HOST + "api/message.php";

	static String genQuesPageURL() {
		return genPageURL("h5/question.php");
	}

	static String genSVIPPageURL() {
		return genPageURL("h5/svip.php");
	}

	static String genChatPageURL() {
		return genPageURL("h5/chat.php");
	}

	// 页面参数取自用户信息，sign 同 svip.php：md5(gameid+pid+serverid+roleid+uid+key)
	private static String genPageURL(String page) {
		Uri.Builder url = Uri.parse(HOST + page).buildUpon();
		String[] keys = {"gameid", "pid", "ditchid", "serverid", "uid", "roleid", "username", "level", "vip", "charge"};
		for (String key : keys) {
			url.appendQueryParameter(key, USUserInfo.output(key));
		}
		url.appendQueryParameter("sign", Md5.md5Digest(USUserInfo.output("gameid") + USUserInfo.output("pid")
				+ USUserInfo.output("serverid") + USUserInfo.output("roleid") + USUserInfo.output("uid") + USUserInfo.output("key")));
		return url.build().toString();
	}
}

/*
 * Parses the common Result fields, then copies AccVerifyResp.a into accVerifyRespResult.vcode.
 */
package cn.obvifen.sdk.logresult;

import org.json.JSONObject;

import cn.obvifen.sdk.entity.Result;

/**
 * 获取登录验证码的应答："AccVerifyResp" 部分的 a 为验证码图片
 */
public class LoginVerifyResult extends Result {

	public AccVerifyRespResult accVerifyRespResult = new AccVerifyRespResult();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// A null reply, a missing section or a missing a all leave vcode as the empty string.
		JSONObject my = json == null ? null : json.optJSONObject("AccVerifyResp");
		if (my != null) {
			accVerifyRespResult.vcode = my.optString("a", "");
		}
	}

	public static class AccVerifyRespResult {
		public String vcode = "";
	}
}

/*
 * Parses a user login response from the nested "UserLoginResp" object into SMS prices, timestamp,
 * sign and verify code, each read under a single-letter key with an empty or 0 default. Parsing
 * also sets the static flag VcodeUtil.SHOW_VCODE, so whichever response was parsed last decides
 * its value for every reader. buildJson returns null.
 */
package cn.obvifen.sdk.logresult;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.VcodeUtil;
import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONObject;

public class UserLoginRespResult implements JsonParseInterface {
	private final String _User_Login_Resp_Json_Name = "UserLoginResp";
	private final String _supportSmsPrices = "a";
	private final String _timestamp = "b";
	private final String _sign = "c";
	private final String _verifyCode = "e";
	public String supportSmsPrices = "";
	public long timestamp = 0;
	public String sign = "";
	public String verifyCode = "";

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		JSONObject myJson = (JSONObject) json.opt(getShortName());
		if (myJson != null) {
			supportSmsPrices = myJson.optString(_supportSmsPrices, "");
			timestamp = myJson.optLong(_timestamp, 0);
			sign = myJson.optString(_sign, "");
			verifyCode = myJson.optString(_verifyCode, "");
			// For example, an "e" value of "" or no "e" key clears the flag, while any non-empty
			// value such as "x1" sets it.
			if (verifyCode==null || verifyCode.equals("") ) {
				VcodeUtil.SHOW_VCODE = false;
			} else {
				VcodeUtil.SHOW_VCODE = true;
			}
				Logger.print_red("UserLoginRespResult - ,supportSmsPrices="
						+ supportSmsPrices + ",timestamp=" + timestamp
						+ ",sign=" + sign);
		}
	}

	@Override
	public String getShortName() {

		return _User_Login_Resp_Json_Name;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

}

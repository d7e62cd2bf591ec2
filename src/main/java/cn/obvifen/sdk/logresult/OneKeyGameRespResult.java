/*
 * Reads a one-key game login response from the nested "OneKeyGameResp" object and maps its
 * single-letter keys to the account, password, SMS prices, timestamp and sign. Missing keys give
 * empty strings, or 0 for the timestamp. A null argument or an absent nested object leaves every
 * field as it was. buildJson returns null.
 */
package cn.obvifen.sdk.logresult;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.entity.JsonParseInterface;

import org.json.JSONObject;

public class OneKeyGameRespResult implements JsonParseInterface {
	private static final String _One_Key_Game_Resp_Json_Name = "OneKeyGameResp";
	private final String _password = "a";
	private final String _userAccount = "b";
	private final String _supportSmsPrices = "c";
	private final String _timestamp = "d";
	private final String _sign = "e";

	public String password = "";
	public String userAccount = "";
	public String supportSmsPrices = "";
	public long timestamp = 0;
	public String sign = "";

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// opt returns null when the key is absent, so in that case the block below is skipped.
		JSONObject myJson = (JSONObject) json.opt(getShortName());
		if (myJson != null) {
			userAccount = myJson.optString(_userAccount, "");
			password = myJson.optString(_password, "");
			supportSmsPrices = myJson.optString(_supportSmsPrices, "");
			timestamp = myJson.optLong(_timestamp, 0);
			sign = myJson.optString(_sign, "");
				Logger.print_red("OneKeyGameRespResult - ,timestamp="
						+ timestamp + ",sign=" + sign);
		}
	}

	@Override
	public String getShortName() {

		return _One_Key_Game_Resp_Json_Name;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

}

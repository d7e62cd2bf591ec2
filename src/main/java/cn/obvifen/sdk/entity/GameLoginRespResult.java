/*
 * Reads the server's login response. parseJson finds the nested object named GameLoginResp and
 * copies its single-letter keys into public fields, using empty-string or Integer.MIN_VALUE
 * defaults. It also passes the first IMSI to DevUtil. When Req.context is set, every other parsed
 * field is then written to the csdkbaseinfo shared preferences under the same letters, so it can
 * be read later without parsing again. buildJson returns null, so this class is only parsed, never
 * serialized.
 */
package cn.obvifen.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obvifen.sdk.common.utils.DevUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.utils.Req;

import org.json.JSONObject;

public class GameLoginRespResult implements JsonParseInterface {
    private final String _Game_Login_Result_Resp_Json_Name = "GameLoginResp";
    /**
     * These letters are both the JSON keys read from the response and the SharedPreferences keys
     * written in parseJson.
     */
    private final String _servQQ = "a";
    private final String _servEmail = "b";
    private final String _servTel = "c";
    private final String _bbsUrl = "d";
    private final String _backPwdSms = "e";
    private final String _backPwdSpNumber = "f";
    private final String _userAgreementUrl = "g";
    private final String _showMoregame = "h";
    private final String _chargeTel = "m";
    private final String _chargeQQ = "n";
    private final String _chargeEmail = "o";
    private final String _qqLoginConfig = "i";
    private final String _sinaLoginConfig = "j";
    private final String _smsReportTimeout = "r";
    private final String _canUseTelecomChargePaymentIds = "s";
    private final String _smsAllTimeout = "t";
    private final String _firstIMSIFromServer = "u";

    public String canUseTelecomChargePaymentIds = "";
    public String chargeTel = "";
    public String chargeQQ = "";
    public String chargeEmail = "";
    public String servQQ = "";
    public String servEmail = "";
    public String servTel = "";
    public String bbsUrl = "";
    public String backPwdSms = "";
    public String backPwdSpNumber = "";
    public String userAgreementUrl = "";
    /**
     * Stays Integer.MIN_VALUE when the key is missing or not numeric, and that value is also
     * written to preferences.
     */
    public int showMoregame = Integer.MIN_VALUE;
    public String firstIMSIFromServer = "";

    /**
     * Returns a new instance that holds only the field defaults.
     */
    public static GameLoginRespResult _default() {
        return new GameLoginRespResult();
    }

    @Override
    public void parseJson(JSONObject jObj) {
        if (jObj == null) {
            return;
        }
        // 处理正常登录的json包
        JSONObject myJson = (JSONObject) jObj.opt(this.getShortName());
        if (myJson != null) {
            this.servQQ = myJson.optString(_servQQ, "");
            this.servEmail = myJson.optString(_servEmail, "");
            this.servTel = myJson.optString(_servTel, "");
            this.bbsUrl = myJson.optString(_bbsUrl, "");
            this.chargeTel = myJson.optString(_chargeTel, "");
            this.chargeQQ = myJson.optString(_chargeQQ, "");
            this.chargeEmail = myJson.optString(_chargeEmail, "");
            this.backPwdSms = myJson.optString(_backPwdSms, "");
            this.backPwdSpNumber = myJson.optString(_backPwdSpNumber, "");
            this.userAgreementUrl = myJson.optString(_userAgreementUrl, "");
            // optInt also accepts numeric strings such as "1"; any other value gives
            // Integer.MIN_VALUE.
            this.showMoregame = myJson.optInt(_showMoregame,
                    Integer.MIN_VALUE);
            this.firstIMSIFromServer = myJson.optString(_firstIMSIFromServer, "");
            // Passed to DevUtil before the context check and even when empty, so this step runs
            // even if the preferences update below is skipped.
            DevUtil.saveFirstIMSIFromServer(this.firstIMSIFromServer);
            this.canUseTelecomChargePaymentIds = myJson.optString(_canUseTelecomChargePaymentIds, "");
            Logger.print_red("canUseTelecomChargePaymentIds=" + canUseTelecomChargePaymentIds);
            // 更新SDKBaseINfo 中 一些变化的数字

            if (Req.context == null) {
                // Without a context, the parsed fields stay in memory only and the stored copy
                // keeps its old values.
                return;
            }
            SharedPreferences sp = Req.context
                    .getSharedPreferences("csdkbaseinfo", Context.MODE_PRIVATE);
            if (sp != null) {
                Logger.print_red("-------更新SDKBaseInfo-------");
                SharedPreferences.Editor editor = sp.edit();
                // firstIMSIFromServer is not among the values written here.
                editor.putString(_servQQ, this.servQQ);
                editor.putString(_servEmail, this.servEmail);
                editor.putString(_servTel, this.servTel);
                editor.putString(_bbsUrl, this.bbsUrl);
                editor.putString(_backPwdSms, this.backPwdSms);
                editor.putString(_backPwdSpNumber, this.backPwdSpNumber);
                editor.putString(_userAgreementUrl, this.userAgreementUrl);
                editor.putInt(_showMoregame, this.showMoregame);
                editor.putString(_chargeTel, this.chargeTel);
                editor.putString(_chargeQQ, this.chargeQQ);
                editor.putString(_chargeEmail, this.chargeEmail);
                editor.putString(_canUseTelecomChargePaymentIds, this.canUseTelecomChargePaymentIds);
                // commit writes synchronously on the thread that called parseJson, and its boolean
                // result is ignored.
                editor.commit();
            }
            // 更新完毕
        }
    }

    @Override
    public String getShortName() {
        return _Game_Login_Result_Resp_Json_Name;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

}

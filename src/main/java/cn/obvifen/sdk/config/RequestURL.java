/*
 * Builds request URLs. The two base URLs carry the SDK version as the v parameter, and each RID
 * constant appends its numeric id as r and the shared ReqIdStr as z. ReqIdStr is read on every
 * getUrl or getPayUrl call, so it must be set before a URL is built; if it is left empty, z is
 * sent with no value.
 */
package cn.obvifen.sdk.config;

import cn.obvifen.sdk.entity.SdkBaseInfo;

/**
 * 此类用于整理所有接口的URL
 * 以及他们的唯一Id
 */
public class RequestURL {
	public static final String LOGIN_URL = "http://lotest.sdk.example/a"+
			"?v="+SdkBaseInfo.sdkVersion;
	public static final String PAY_URL = "http://catest.sdk.example/a?"+
			"v="+SdkBaseInfo.sdkVersion;
	/**
	 * Static and mutable, so it is shared by every RID: the last value assigned is used by all
	 * URLs built afterwards.
	 */
	public static String ReqIdStr = "";

	public static enum RID {
		
		GAME_LOGIN(1), 
		GET_GENERATED_ACCOUNT (2),  //获取QDazzleID,游戏自动登录
		USER_LOGIN (3), //用户自主登录
		USER_REGISTER (4),// 注册
		ONE_KEY_GAME (5), //快速游戏
		GET_VERIFY_CODE(6), //获取验证码
		MODIFY_PASSWORD(7),//修改密码
		BIND_UNBIND_PHONE(8),//手机绑定/解绑
		GET_MORE_GAME(9),  //获取更多游戏
		MORE_GAME_DETAIL(10), //游戏详情
		MORE_GAME_OPER(11),//游戏操作

		VALID_USER(12),//用户有效性验证
		
		GET_PAYLIST(51), //获取计费点列表，get+paylist
		GET_CHARGE(52),//获取充值凭证，get+charge
		RETURN_CHARGERESULT(53),//异步上报结果，return+chargeresult
		GET_SMS_CHANNELINFO(54),//获取短信通道信息
		GET_THIRD_COMMAND(55) /* 获取第三方扣费弹框信息 */, 
		GET_ACCOUNT_VERIFY_CODE(65); /* 获取账号验证码 */
		private int id = 0;

		private RID(int id) {
			this.id = id;
		}

		/**
		 * Example: with ReqIdStr "abc", USER_LOGIN gives LOGIN_URL + "&r=3&z=abc". Using & is
		 * valid because each base URL already contains a ? query.
		 */
		public String getUrl() {
			return LOGIN_URL + "&r=" + id + "&z=" + ReqIdStr;
		}

		public String getPayUrl() {
			return PAY_URL + "&r=" + id + "&z=" + ReqIdStr;
		}

	}
}

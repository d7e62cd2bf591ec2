/*
 * Sends the SDK's login, registration, phone-binding, payment, real-name and statistics requests
 * to one server and returns each raw response body as a string. Nearly every public method follows
 * one pattern: return "" for a null parameter map, build a log map holding the URL and parameters,
 * call GetDataImpl.doRequest (or doRequestWithtime), pass the body to checkJson, then record the
 * outcome through ObvifenLoggerHelper and, in most methods, QCCrashLogPrint. Exceptions are caught
 * and logged rather than thrown, so a caller gets "" when a call fails before a body arrives.
 * Apart from its static URL strings the class keeps no state, and doStatistics is the only method
 * that moves the work onto a thread of its own.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.crash.QCCrashLogPrint;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 职责描述:
 * [负责通信请求]
 * 
 */
public class HttpReq {

	public final static String iphost = "https://sdk.user.gamevendor.example/";
	
	// 修改密码接口
	public final static String forgetpassword = iphost+"api/phone_api.php";
	
	// 一键注册
	public final static String onekeyregister = iphost+"api/register.php";
	
	// 获取logo和注册参数
	public final static String logoandregisterurl = iphost+"api/get_game_config.php";
	
	// 获取是否有浮点下载跟新
	public final static String floatdownloadurl = iphost+"api/check_floatwin_game.php";
	//获取浮点小红点接口
	public final static String floatredpointintervalurl = iphost+"api/check_floatwin_red.php";
	// 设备检查接口
	public final static String requestBBregisterR = iphost+"api/check_device.php";
	
	// 获取提示信息
	public final static String reTipMessUrl = iphost+"api/client_notice.php";

	// 获取浮点支付配置接口
	public final static String rePaylist = iphost+"api/android_pay_channel.php";

	// 获取浮点支付H5URL路径
	public final static   String floaturl = iphost+"floatwin/index.php";

	// 获取浮点显示隐藏接口
	public final static   String floatstatusurl = iphost+"api/check_floatwin_status.php";

	// 客户端开关接口
	public final static   String ClientSwitchUrl = iphost+"api/client_ini_switch.php";
	
	// log上传
	public final static   String LoginHeardUrl = iphost+"api/log.php";
		
	// 浮点退出接口
	public final static String quitview = iphost+"api/check_floatwin_logout_interface.php";
	
	//bbs接口
	public static String bbsurl = "http://bbs.test.gamevendor.example?index.php&m=wap&c=Login&a=apirun";
	
	// 上报服务器
	public final static String reportrul = "http://log.engine.gamevendor.example/report_qdazzlesdk.php";
	
	/**
	 * 广告激活
	 * @param params
	 * @return
	 */
	public static String doAdsActivateRequest(Map<String, String> params) {
		
		// A null map is rejected before any network work and yields "", the same value a failed
		// request returns, so callers cannot tell the two cases apart from the result alone.
		if (params == null) {
			ObvifenLoggerHelper.info("doAdsActivateRequest", "str is null");
			return "";
		}
		// This path sits under ads/ rather than the api/ folder used by most other methods.
		String reqUrl = iphost + "ads/activate.php";
		
		// Starts as "" so that if doRequest throws, the catch block logs and returns "" rather
		// than null.
		String rsp = "";
		// infoMap gathers url, in, result and, on failure, exception; it only feeds log lines and
		// is dropped when the method returns. Being a HashMap, the order of its keys in toString
		// output is not fixed.
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			// Blocks until GetDataImpl returns; this method skips both checkJson and printCrux, so
			// its response is recorded only through ObvifenLoggerHelper.
			rsp = GetDataImpl.doRequest(reqUrl, params);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doAdsActivateRequest", infoMap.toString());
		} catch (Exception e) {
			// Any exception is swallowed here; rsp still holds whatever was assigned before the
			// throw, which is "" when doRequest itself failed.
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doAdsActivateRequest", infoMap.toString());
		}
		
		return rsp;
	}
	
	/**
	 * Posts to api/user_center.php and returns the raw body. The order is request, then checkJson,
	 * then logging; checkJson catches its own JSONException, so a malformed body does not reach
	 * the catch block below and is still returned, info-logged and passed to printCrux.
	 */
	public static String doRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("doRequest", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/user_center.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		
		try {

			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRequest", infoMap.toString());
			// printCrux gets the same url, in and result text as the info log; it runs only on the
			// success path, so failed calls appear only in the ObvifenLoggerHelper error log.
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * 一键注册接口
	 * 
	 * @param params
	 * @return
	 */
	public static String OneKeyRegisterRequest(Map<String, String> params) {
		// Same flow as doRequest, but the address comes from the onekeyregister constant,
		// api/register.php, instead of a path built inside the method.
		if (params == null) {
			ObvifenLoggerHelper.info("doRequest", "str is null");
			return "";
		}
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", onekeyregister);
		infoMap.put("in", params.toString());
		
		try {

			rsp = GetDataImpl.doRequest(onekeyregister, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * 绑定手机查询接口
	 * 
	 * @param params
	 * @return
	 */
	public static String SelectSRequsetBind(Map<String, String> params) {
		// Same null check, request, JSON check and logging as doRequest, aimed at
		// api/check_bind_phone.php.
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/check_bind_phone.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());

		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * 通过SDK请求支付开关接口
	 * @param params
	 * @return
	 */
	public static String SwitchPayRequest(Map<String, String> params) {
		// Posts to api/channel_conf_switch.php, the same endpoint doJudgeRequest uses; the two
		// differ only in log tags and in doJudgeRequest also printing the URL through Log.e.
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/channel_conf_switch.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());

		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * 设备检查请求
	 * 
	 * @param params
	 * @return
	 */
	public static String dogetRegisterW(Map<String, String> params) {
		// Sends to the requestBBregisterR constant, api/check_device.php, with the usual null
		// check, JSON check and logging.
		if (params == null) {
			ObvifenLoggerHelper.info("dogetRegisterW", "str is null");
			return "";
		}
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", requestBBregisterR);
		infoMap.put("in", params.toString());
		// Before the request every parameter is written to Logger.e as "[ key : value ],  " pairs
		// in the map's iteration order, so the inputs reach the log even if the request then
		// fails.
		Set<Entry<String, String>> ens = params.entrySet();
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> entry : ens) {
			builder.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		Logger.e(builder.toString());
		try {
			
			rsp = GetDataImpl.doRequest(requestBBregisterR, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doPayRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doPayRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * Same flow as dogetRegisterW but for a caller-chosen url, with time handed unchanged to
	 * GetDataImpl.doRequestWithtime; nothing here checks url or time, so their handling rests with
	 * that call.
	 */
	public static String doRequestTimeout(String url,Map<String, String> params,int time) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", url);
		infoMap.put("in", params.toString());
		Set<Entry<String, String>> ens = params.entrySet();
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> entry : ens) {
			builder.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		Logger.e(builder.toString());
		try {
			
			rsp = GetDataImpl.doRequestWithtime(url, params,time);			
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doPayRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doPayRequest", infoMap.toString());
		}
		return rsp;
	}
	
	
	
	
	
	
	
	/**
	 * Payment request to api/charge.php; like dogetRegisterW it writes every parameter through
	 * Logger.e before sending.
	 */
	public static String doPayRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/charge.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		Set<Entry<String, String>> ens = params.entrySet();
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> entry : ens) {
			builder.append("[ " + entry.getKey() + " :　" + entry.getValue() + " ],  ");
		}
		Logger.e(builder.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doPayRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doPayRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * Posts to api/statistics.php without calling printCrux, so results go only to
	 * ObvifenLoggerHelper. It runs on whatever thread calls it; doStatistics is the wrapper that
	 * supplies a background thread.
	 */
	public static String doStatisticsRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/statistics.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doStatisticsRequest", infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doStatisticsRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * 发送统计请求
	 * 
	 * @param mContext
	 * @param process
	 * @param status
	 * @param remark
	 */
	public static void doStatistics(Context mContext, String process, String status, String remark) {
		// Params are built on the caller's thread from the Context and the three strings, before
		// the worker starts; holding them in a final local lets the Runnable read them.
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildStatisticsParams(mContext, process,
				status, remark);
		// A new, unpooled Thread per call; the method returns at once and the caller never sees
		// the response, which only goes to the log.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = HttpReq.doStatisticsRequest(params);
				if (result == null) {
					return;
				}
				// The logged result is "" when the request failed or params were null, since
				// doStatisticsRequest returns that in both cases.
				Logger.e("statistics", "statistics back info: " + result);
			}
		}).start();
	}
	
	/**
	 * Role statistics go to api/statis_role.php with the full pattern, printCrux included.
	 */
	public static String doRoleStatisRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/statis_role.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		
		try {

			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRoleStatisRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRoleStatisRequest", infoMap.toString());
		}
		return rsp;
	}
	
	/**
	 * Targets web/support/api/index.php, the only path in this class outside the api/ and ads/
	 * folders.
	 */
	public static String doRoleMessageRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "web/support/api/index.php";
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doRoleMessageRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doRoleMessageRequest", infoMap.toString());
		}
		return rsp;
	}

	// 开关配置接口
	public static String doJudgeRequest(Map<String, String> params) {
		// Same endpoint and flow as SwitchPayRequest; callers may use either one to reach the
		// channel switch configuration.
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		String reqUrl = iphost + "api/channel_conf_switch.php";
		// Log.e prints the URL to logcat, apart from the ObvifenLoggerHelper record written after
		// the response.
		Log.e("httpurl",reqUrl);
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doJudgeRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doJudgeRequest", infoMap.toString());
		}
		return rsp;
	}

	// log上传
	public static String doUploadLogRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Same address as the LoginHeardUrl constant, built inline here; like doStatisticsRequest
		// this method skips printCrux.
		String reqUrl = iphost + "api/log.php";
		Log.e("httpurl",reqUrl);
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {

			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);

			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}

	public static String doBindPhoneRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// api/phone_api.php is shared by doBindPhoneRequest, doRegisterPhoneRequest,
		// doBindPhoneMainRequest, doResetPassword and the forgetpassword constant; these methods
		// build identical requests, so only the params the caller passes make one call differ from
		// another.
		String reqUrl = iphost + "api/phone_api.php";
		// Only the key names go to logcat here; the full map, values included, still goes into
		// infoMap and so into ObvifenLoggerHelper and printCrux.
		Log.e("bindPhone",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}

	public static String doRealRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Real-name request to api/authenticate.php; as with the phone methods, only the parameter
		// keys are printed to logcat.
		String reqUrl = iphost + "api/authenticate.php";
		Log.e("doRealRequest",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}

	//实名制验证支付验证
	public static String doRequestRealPay(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Targets api/charge_authenticate.php; unlike the phone and real-name methods, the whole
		// params map, values included, is printed to logcat.
		String reqUrl = iphost + "api/charge_authenticate.php";
		Log.e("doRequestRealPay",params.toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {

			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);

			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();

			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}
	
	 // 用手机号注册接口
	public static String doRegisterPhoneRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Same address, logging and flow as doBindPhoneRequest; only the caller's params set it
		// apart.
		String reqUrl = iphost + "api/phone_api.php";
		Log.e("bindPhone",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}
	
	
	/**
	 * 用户注册接口
	 * 
	 * @param params
	 * @return
	 */
	public static String doBBregister(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Posts to api/user_register.php, a different address from the api/register.php that
		// OneKeyRegisterRequest uses.
		String reqUrl = iphost + "api/user_register.php";
		Log.e("bindPhone",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}
	
	
	
	
	public static String doBindPhoneMainRequest(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Again api/phone_api.php with the same request and logging as doBindPhoneRequest.
		String reqUrl = iphost + "api/phone_api.php";
		Log.e("bindPhone",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}
	
	
	public static String doResetPassword(Map<String, String> params) {
		if (params == null) {
			ObvifenLoggerHelper.info("SelectSRequsetBind", "str is null");
			return "";
		}
		// Once more api/phone_api.php, the same address as the forgetpassword constant; the
		// request itself does not differ from the other phone methods.
		String reqUrl = iphost + "api/phone_api.php";
		Log.e("bindPhone",params.keySet().toString());
		String rsp = "";
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("url", reqUrl);
		infoMap.put("in", params.toString());
		try {
			
			rsp = GetDataImpl.doRequest(reqUrl, params);
			checkJson(rsp);
			
			infoMap.put("result", rsp);
			ObvifenLoggerHelper.info("doUploadLogRequest", infoMap.toString());
			QCCrashLogPrint.getInstance().printCrux(infoMap.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
			infoMap.put("result", rsp);
			infoMap.put("exception", e.toString());
			ObvifenLoggerHelper.error("doUploadLogRequest", infoMap.toString());
		}
		return rsp;
	}
	

	// 仅记录响应不是合法JSON的情况
	private static void checkJson(String str) {
		// Parses only to test the format and discards the JSONObject. An empty body, a JSON array
		// or plain text fails here and is logged under the "JSONException" tag, while the caller
		// still receives that body unchanged.
		try {
			new JSONObject(str);
		} catch (JSONException e) {
			ObvifenLoggerHelper.error("JSONException", e.toString());
		}
	}
}

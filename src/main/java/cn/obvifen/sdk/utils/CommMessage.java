/*
 * Static store for login session data and server-side switches. Most fetch methods build their
 * parameters from ObvifenBaseInfo on the calling thread, send the request on a new thread, and,
 * where the reply matters, pass it through message() before setting the matching static fields.
 * Those fields therefore change some time after the call returns and keep their defaults until
 * then.
 */
package cn.obvifen.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录会话状态与初始化时从服务器取得的开关（全部静态）；取开关的请求都在后台线程执行
 */
public class CommMessage {
	public static LoginViewDialog loginViewDialog;
	public static QdLoginCallback loginCallback;
	public static boolean havedlogin = false;
	public static boolean isChangingAccount = false;
	public static boolean canAutoLogin = true;

	// 一键注册账号（用户名、服务器给的密码、明文密码）
	public static String sOnekeyUs, sOnekeyPw, sOnekeyPass;
	public static String currentUserName = "", currentPassword = "";
	public static String currentRealmainUserName = "", currentRealmainPassword = "";

	// 找回密码
	public static String sFindCode, sFindPhone, sFindUser, sFindPass;
	public static ArrayList<String> sFindPhoneList;

	public static boolean sBindAndReal, sifLoginViewNow, sifReturnLoginView, sifRealReturnLoginView, sAutoLoginFloat;

	// 服务器开关
	public static boolean sShowlogo, sShowquickregister, OpenLoginSwitch, OpenFloatWin;
	public static int apid;
	/**
	 * Payment switches filled by GetSwitchCode; each holds 0 until a reply arrives and is set to 0
	 * when its key is missing from that reply.
	 */
	public static int weixinpay, zhifubaopay, yinlianpan, caifutongpay, shenzhoufupay;

	/**
	 * Start as empty strings and change only through their setters.
	 */
	private static String cmCert = "", apuid = "", realType = "", registerWay = "", macFile = "";
	/**
	 * Default false; selectBind is set by GetSelectsign and the others by their setters.
	 */
	private static boolean haveReal, openReal, selectBind, openRedPoint;

	public static boolean getFloatStatus() {
		return OpenFloatWin;
	}

	public static boolean isHavedlogin() {
		return havedlogin;
	}

	public static void setHavedlogin(boolean b) {
		havedlogin = b;
	}

	public static boolean getcanAutoLogin() {
		return canAutoLogin;
	}

	public static void setCmCert(String cm) {
		cmCert = cm;
	}

	public static String getCmCert() {
		return cmCert;
	}

	public static void SetApuId(String id) {
		apuid = id;
	}

	public static String GetApuid() {
		return apuid;
	}

	public static void setRealType(String type) {
		realType = type;
	}

	public static String getRealType() {
		return realType;
	}

	public static void SetHaverReal(boolean b) {
		haveReal = b;
	}

	public static boolean getHaveReal() {
		return haveReal;
	}

	public static void SetOpenReal(boolean b) {
		openReal = b;
	}

	public static boolean getRealSign() {
		return openReal;
	}

	public static void setRegisterWay(String way) {
		registerWay = way;
	}

	public static String getRegisterWay() {
		return registerWay;
	}

	public static boolean GetSelectBind() {
		return selectBind;
	}

	public static String GetSystemType() {
		return "android";
	}

	public static void setMacFile(String packageName) {
		// Only packageName varies in this path; getMacFile returns "" until this has been called.
		macFile = "/Android/data/code/" + packageName + "/androidid_sign.txt";
	}

	public static String getMacFile() {
		return macFile;
	}

	public static void setOpenRedPoint(boolean b) {
		openRedPoint = b;
	}

	/** code为0时返回message对象，否则返回null */
	private static JSONObject message(String rst) {
		try {
			JSONObject json = new JSONObject(rst);
			if (json.getInt("code") == 0) {
				// The message field is a JSON string that is parsed again, e.g.
				// {"code":0,"message":"{\"status\":1}"} yields {"status":1}.
				return new JSONObject(json.getString("message"));
			}
		} catch (Exception e) {
			// Any parse failure, including a missing code or a message that is not an object
			// string, logs the raw reply and returns null.
			Log.e("CommMessage", "reply: " + rst);
		}
		return null;
	}

	/** 获取提示信息，按字段名覆盖TipMessSingle */
	public static void getTipMessage(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().GetTipParams(ctx);
		new Thread(new Runnable() {
			public void run() {
				// The third argument, 10, is the timeout handed to HttpReq, and every switch
				// request here uses the same value.
				JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.reTipMessUrl, params, 10));
				if (m == null) {
					return;
				}
				Iterator<String> it = m.keys();
				while (it.hasNext()) {
					String key = it.next();
					try {
						// Each key names a public static field of TipMessSingle, e.g. a key foo
						// with value bar sets TipMessSingle.foo to "bar"; a key with no such
						// field, or one whose field is not a String, is logged and skipped.
						TipMessSingle.class.getField(key).set(null, m.getString(key));
					} catch (Exception e) {
						Log.e("CommMessage", "tip " + key);
					}
				}
			}
		}).start();
	}

	/** 设备检查：1000不需强制绑定手机注册，1010需要 */
	public static void getRegisterWW(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().RegisterWparams(ctx);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Reads status_code from the raw reply without message(); any other code, or a
					// failure, leaves registerWay unchanged.
					int code = new JSONObject(HttpReq.dogetRegisterW(params)).getInt("status_code");
					if (code == 1000) {
						setRegisterWay("0");
					} else if (code == 1010) {
						setRegisterWay("1");
					}
				} catch (Exception e) {
					Log.e("CommMessage", "getRegisterWW " + e);
				}
			}
		}).start();
	}

	public static void getFloatWindowStatus(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().FloatStatusparams(ctx);
		new Thread(new Runnable() {
			public void run() {
				JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.floatstatusurl, params, 10));
				// Any failure or a status other than 1 sets false, overwriting an earlier true.
				OpenFloatWin = m != null && m.optInt("status") == 1;
			}
		}).start();
	}

	public static void getLoginHearthSwitch(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().LoginHeartSwitchParams(ctx);
		new Thread(new Runnable() {
			public void run() {
				JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.ClientSwitchUrl, params, 10));
				// Same rule as the float status: true only for code 0 with status 1.
				OpenLoginSwitch = m != null && m.optInt("status") == 1;
			}
		}).start();
	}

	public static void getLogoAndQuickregister(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildLogoandregister(ctx);
		new Thread(new Runnable() {
			public void run() {
				JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.logoandregisterurl, params, 10));
				// Unlike the switches above, a failed request keeps the previous logo and
				// quick-register values; a missing key reads as 0 and so gives false.
				if (m != null) {
					sShowlogo = m.optInt("logo") == 1;
					sShowquickregister = m.optInt("speed_register") == 1;
				}
			}
		}).start();
	}

	/** 选服时是否需要绑定手机 */
	public static void GetSelectsign(Context ctx, Activity act) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().SelectServer(ctx);
		new Thread(new Runnable() {
			public void run() {
				JSONObject m = message(HttpReq.SelectSRequsetBind(params));
				// True only when the reply has code 0 and bind 1.
				selectBind = m != null && m.optInt("bind") == 1;
			}
		}).start();
	}

	/** 获取支付方式开关 */
	public static void GetSwitchCode(Context ctx, Activity act) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().GetPayList(ctx);
		new Thread(new Runnable() {
			public void run() {
				// A failed request keeps the previous switch values.
				JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.rePaylist, params, 10));
				if (m != null) {
					weixinpay = m.optInt("weixin");
					zhifubaopay = m.optInt("zhifubao");
					yinlianpan = m.optInt("yinlian");
					caifutongpay = m.optInt("caifutong");
					shenzhoufupay = m.optInt("shenzhoufu");
				}
			}
		}).start();
	}

	public static void getFloatRedpointStatus(Context ctx) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildRedpointParams(ctx,
				ObvifenBaseInfo.getInstance().getYuanpfusername());
		// Runs the request on the calling thread, so the caller waits for the reply; on failure
		// redpointModule is left as it was.
		JSONObject m = message(HttpReq.doRequestTimeout(HttpReq.floatredpointintervalurl, params, 10));
		if (m != null) {
			// A missing floatwin_module key writes 0.
			FloatWebView.redpointModule = m.optInt("floatwin_module");
		}
	}

	public static void getAPKList(Context ctx) {
		// getAPKList and getWebDownloadAPKStatus post to the same URL and differ only in their
		// parameters.
		send(HttpReq.floatdownloadurl, ObvifenBaseInfo.getInstance().buildApkListParams(ctx));
	}

	public static void getWebDownloadAPKStatus(Context ctx, String state, String id) {
		send(HttpReq.floatdownloadurl, ObvifenBaseInfo.getInstance().buildWebDownAPKParams(ctx, state, id));
	}

	public static void getQuitView(Context ctx) {
		send(HttpReq.quitview, ObvifenBaseInfo.getInstance().buildQuitViewParams(ctx));
	}

	/** 只上报，应答仅记录 */
	private static void send(final String url, final Map<String, String> params) {
		new Thread(new Runnable() {
			public void run() {
				Log.e("CommMessage", url + " " + HttpReq.doRequestTimeout(url, params, 10));
			}
		}).start();
	}

	/** SD卡根目录（以"/"结尾），取不到时返回"" */
	public static String GetSdcardRootPath(Context ctx) {
		try {
			// Uses external storage when it is mounted and the app's files directory otherwise,
			// then appends "/", e.g. a root /x gives /x/.
			File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					? Environment.getExternalStorageDirectory() : ctx.getFilesDir();
			return root.getAbsolutePath() + "/";
		} catch (Exception e) {
			// Any exception from the storage calls yields the empty string.
			return "";
		}
	}

	/** multipart/form-data 上传文件 */
	public static int DoFilePostRequest(Map<String, String> params, File file, String url, String boundary,
			String fileField, String fileName) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 30000 ms.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Each form field becomes one part: a boundary line, its Content-Disposition header, a
		// blank line, then the value.
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n");
		}
		// The file part header is written last, so the raw file bytes that follow form its body.
		sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[4096];
		// Copies the file in 4096-byte chunks until read returns -1 at the end of the file.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The closing boundary ends with "--", which marks the end of the multipart body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Returns the HTTP status code; the reply body is not read.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}
}

/*
 * Builds the key/value parameter maps that the SDK sends with its API calls, along with helpers
 * that read device identifiers, network state and installed apps. One lazily created instance
 * holds the request maps and the device-log fields, while the game, channel, login key and current
 * account credentials live in static fields that every caller shares. Because most builders return
 * null when login_key is empty, init must run first. The usual path is: addCommParam fills the
 * game, device and log fields, the builder adds its own fields, Md5.buildSign over the map so far
 * yields the ticket, and imei and other device ids are appended only after that. Several builders
 * write the user name and password back into static fields, so later builders see those values.
 */
package cn.obvifen.sdk.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * API请求所需的基本信息工厂类, 单例
 * 
 *
 */
@SuppressLint("NewApi")
public class ObvifenBaseInfo {

	/**
	 * sdk版本号
	 */
	private static String sdk_verion_s = "2.0.1.6";  // 默认sdk版本号

	
	/**
	 * svn版本号
	 */
	private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION = "113694";
	
	/**
	 * 游戏ID
	 */
	private static String game_id;
	/**
	 * 登录密钥
	 */
	public static String login_key;
	/**
	 * 渠道ID
	 */
	private static String channel_id;
	/**
	 * 注册的应用ID
	 */
	private static String app_id;
	/**
	 * 游戏名称
	 */
	private static String game_name;

	/**
	 * Holds plat_user_name, password and authenticate as stored by SetLoginAuMess. It is created
	 * by init or lazily on first use, and emptied by clearLogMap.
	 */
	private Map<String, String> LoginAuMap;

	/**
	 * Filled by SetPayAuMess and reused across calls, so a key from an earlier order keeps its
	 * value until the next call overwrites it.
	 */
	private Map<String, String> PayAuMap;

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ObvifenBaseInfo instance;

	/**
	 * 游戏登录名
	 */
	private static String plat_user_name;
	/**
	 * 游戏登录用户ID; 可能为空
	 */
	private static String user_id;

	public static boolean isObvifenLogin = true;// 判断是否是奇点登录
	public static boolean isObvifenCharge = false;// 是否是奇点充值

	/**
	 * Holds the MD5 digest of the latest password given to buildParams, getRealPhoneParams,
	 * ResetPassword, buildModifyPwdParams or buildBindEmailParams. setAcctsInfo stores its value
	 * as given, without hashing.
	 */
	private static String password;

	/**
	 * These log fields are set only through setDevieSignWithKV. addCommParam swaps empty or
	 * "default" values for fixed fallbacks before sending them.
	 */
	private String mobilemacsign = "";
	private String mobilemacfile = "";
	private String logmactime = "";
	private String logfilectime = "";
	private String logimei = "";
	private String logfileimei = "";
	private String logimeictime = "";
	private String logfileimeictime = "";

	/**
	 * Set by init from haveLogo.
	 */
	private boolean openlogo;

	/**
	 * GetPayList sends these payment-channel versions under its own keys; yinliang_version is sent
	 * as yinlian_version.
	 */
	private String wenxinpay_version = "1";
	private String zhifubao_version = "1";
	private String caifutong_version = "1";
	private String yinliang_version = "2";
	private String shenzhoufu_version = "1";

	/**
	 * 保存原始密码
	 */
	private static String yuanpassword;
	/**
	 * The plain user name paired with yuanpassword. It is set by buildParams, getRealPhoneParams
	 * and setYuanUP, and read by SelectServer, getFloatParams, getQuitbbsParams, GetPayList and
	 * SetPayAuMess.
	 */
	private static String yuanpfusername;

	/**
	 * initialize instance
	 */
	private ObvifenBaseInfo() {
	}

	/**
	 * Lazily creates the shared instance. Its maps stay null until init or a setter allocates
	 * them.
	 */
	public static ObvifenBaseInfo getInstance() {
		if (null == instance) {
			instance = new ObvifenBaseInfo();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * 
	 */
	public void init(Context ctx, String gameid, String channelid,
			String loginkey, String appid, String gamename, String ticket,
			boolean haveLogo) {
		// Persists the login key to the "qdz_sdk" preferences before the static fields are set.
		// commit writes synchronously, so the value is on disk when init returns.
		SharedPreferences sp = ctx.getSharedPreferences("qdz_sdk",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("login_key", loginkey);
		editor.commit();

		login_key = loginkey;
		game_id = gameid;
		channel_id = channelid;
		game_name = gamename;
		app_id = appid;

		// Calling init again replaces both maps, which drops any stored login or payment details.
		// It also resets the two MAC sign fields but leaves the IMEI and time log fields as they
		// were.
		LoginAuMap = new HashMap<String, String>();
		new HashMap<String, String>();
		PayAuMap = new HashMap<String, String>();
		mobilemacsign = "";
		mobilemacfile = "";
		openlogo = haveLogo;
	}

	/**
	 * A null or empty key or value is ignored, so a field can never be cleared back to empty
	 * through this method. Keys that match no field are also ignored. The key "logmacctime" feeds
	 * logmactime and "logmacfilectime" feeds logfilectime.
	 */
	public void setDevieSignWithKV(String k, String v) {
		if (k == null || v == null || k.equals("") || v.equals("")) {
			return;
		}
		if (k.equals("logmacctime")) {
			logmactime = v;
			return;
		}
		if (k.equals("logmacfilectime")) {
			logfilectime = v;
			return;
		}
		if (k.equals("logmac")) {
			mobilemacsign = v;
			return;
		}
		if (k.equals("logmacfile")) {
			mobilemacfile = v;
			return;
		}
		if (k.equals("logimei")) {
			logimei = v;
			return;
		}
		if (k.equals("logfileimei")) {
			logfileimei = v;
			return;
		}
		if (k.equals("logimeictime")) {
			logimeictime = v;
			return;
		}
		if (k.equals("logfileimeictime")) {
			logfileimeictime = v;
			return;
		}
	}

	/**
	 * Mirrors the key names of setDevieSignWithKV. A null or empty key, a key that matches no
	 * field, or a field that holds null all yield "".
	 */
	public String getDevieSignWithK(String k) {
		if (k == null || k.equals("")) {
			return "";
		}
		String value = "";
		if (k.equals("logmacctime")) {
			value = logmactime;
		} else if (k.equals("logmacfilectime")) {
			value = logfilectime;
		} else if (k.equals("logmac")) {
			value = mobilemacsign;
		} else if (k.equals("logmacfile")) {
			value = mobilemacfile;
		} else if (k.equals("logimei")) {
			value = logimei;
		} else if (k.equals("logfileimei")) {
			value = logfileimei;
		} else if (k.equals("logimeictime")) {
			value = logimeictime;
		} else if (k.equals("logfileimeictime")) {
			value = logfileimeictime;
		}
		if (value == null) {
			value = "";
			return value;
		} else {
			return value;
		}
	}

	/**
	 * Overwrites the three login entries on every call and allocates the map if init has not run
	 * yet.
	 */
	public void SetLoginAuMess(String pfusername, String password,
			String authenticate) {
		if (LoginAuMap == null) {
			LoginAuMap = new HashMap<String, String>();
		}
		LoginAuMap.put("plat_user_name", pfusername);
		LoginAuMap.put("password", password);
		LoginAuMap.put("authenticate", authenticate);
	}

	/**
	 * Returns the live map, not a copy. It is null until init or SetLoginAuMess has run.
	 */
	public Map<String, String> GetLoginAuMess() {

		return LoginAuMap;
	}

	/**
	 * Empties the existing map but keeps the object, so earlier references see it empty.
	 */
	public void clearLogMap() {

		if (LoginAuMap != null) {
			LoginAuMap.clear();
		}
	}

	/**
	 * The credentials are not taken from the arguments: they come from yuanpfusername and
	 * yuanpassword. buildParams, getRealPhoneParams or setYuanUP must therefore have run first, or
	 * those entries are null.
	 */
	public void SetPayAuMess(String propsId, String gamename, String money,
			String title, String item, String ext, String authenticate) {

		if (PayAuMap == null) {
			PayAuMap = new HashMap<String, String>();
		}
		PayAuMap.put("plat_user_name", yuanpfusername);
		PayAuMap.put("password", yuanpassword);
		PayAuMap.put("authenticate", authenticate);
		PayAuMap.put("propsId", propsId);
		PayAuMap.put("gamename", gamename);
		PayAuMap.put("money", money);
		PayAuMap.put("title", title);
		PayAuMap.put("item_desc", item);
		PayAuMap.put("ext", ext);

	}

	/**
	 * A null argument leaves the stored value unchanged, so either credential can be updated on
	 * its own.
	 */
	public void setYuanUP(String usernmae, String passwor) {
		if (usernmae != null) {
			yuanpfusername = usernmae;
		}
		if (passwor != null) {
			yuanpassword = passwor;
		}
	}

	/**
	 * Returns the live payment map, which is null until init or SetPayAuMess has run.
	 */
	public Map<String, String> GetPayAuMess() {

		return PayAuMap;
	}

	/**
	 * Resets to empty strings rather than null. The payment builders treat an empty plat_user_name
	 * as unset and fall back to the first stored account. yuanpfusername and yuanpassword are left
	 * untouched.
	 */
	public void clear() {

		plat_user_name = "";// 奇点平台用户
		password = "";
		user_id = "";
	}

	/**
	 * 构建登录参数
	 * 
	 */
	public Map<String, String> buildParams(Context mContext, String username,
			String passwd, String ac) {
		// Any null or empty argument rejects the call, except when ac is "speed_register", which
		// may pass with an empty user name or password.
		if (null == ac || ac.equals("") || null == username
				|| username.equals("") || null == passwd || passwd.equals("")) {
			if (ac.equals("speed_register")) {

			} else {
				return null;
			}
		}

		// The credentials are stored statically before the request is built, so they stay updated
		// even when this method later returns null because login_key is missing.
		plat_user_name = username;
		password = Md5.md5Digest(passwd);
		yuanpassword = passwd;
		yuanpfusername = username;

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		reg.put("ac", ac);
		// A speed register sends neither the user name nor the password.
		if (!ac.equals("speed_register")) {
			reg.put("plat_user_name", plat_user_name);
			reg.put("password", password);
		}

		// When getRealSign is false, "0" is sent and CommMessage.SetOpenReal(true) is called
		// immediately after.
		if (CommMessage.getRealSign() == true) {
			reg.put("openreal", "1");

		} else {
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}

		// Which key the MAC goes under depends on ac. An ac ending in "login" (for example
		// "phone_login") writes it as "mac", replacing the value addCommParam put there;
		// "register" and every other ac write it as "reg_mac".
		if (ac.equals("register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else if (ac.endsWith("login")) {
			reg.put("mac", getLocalMacAddress(mContext));
		} else if (ac.equals("speed_register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));

		}

		// auid is added only when GetApuid returns a value, and it is added before signing, so it
		// is covered by the ticket.
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		// The ticket is computed from the map as it stands, so imei, serialnumber and client_uid,
		// added afterwards, are not part of what buildSign sees. Reordering these puts changes the
		// signed content.
		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
			reg.put("serialnumber", getSerialNumber());
			reg.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		return reg;
	}

	public Map<String, String> buildParamsOneKeyMaybeNoPass(Context mContext,
			String username, String passwd, String ac) {
		// Only ac is validated here, so the user name and password may be empty or null.
		if (null == ac || ac.equals("")) {
			if (ac.equals("speed_register")) {

			} else {
				return null;
			}
		}

		// The user name is stored statically, but the name that is sent prefers
		// CommMessage.sOnekeyUs whenever it is non-null.
		plat_user_name = username;

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		reg.put("ac", ac);
		if (CommMessage.sOnekeyUs != null) {

			reg.put("plat_user_name", CommMessage.sOnekeyUs);

			Log.e("RealPhoneuser", "RealPhoneuser" + CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", plat_user_name);

			Log.e("RealPhoneuser", "RealPhoneuser" + plat_user_name);
		}

		// Password priority: a non-empty sOnekeyPw is sent as is, without hashing; an empty
		// sOnekeyPw sends the MD5 of sOnekeyPass; a null sOnekeyPw sends the MD5 of passwd.
		// getFloatParams, getRealRequestMap, checkouRealParams, buildgetBindParamsMain and
		// getRealPhoneParams repeat the same order.
		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("RealPhonenonull", "RealPhonenonull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("RealPhonenull", "RealPhonenull");
			}

		} else {
			reg.put("password", Md5.md5Digest(passwd));
			Log.e("RealPhonenull2", "RealPhonenull2");

		}

		if (CommMessage.getRealSign() == true) {
			reg.put("openreal", "1");

		} else {
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}

		// Uses the same MAC key selection as buildParams: an ac ending in "login" writes "mac",
		// every other ac writes "reg_mac".
		if (ac.equals("register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else if (ac.endsWith("login")) {
			reg.put("mac", getLocalMacAddress(mContext));
		} else if (ac.equals("speed_register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));

		}

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		// Builders like this one return null when login_key is empty. Those that end without a
		// return null in the else branch still send the map, but with no ticket.
		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
			reg.put("serialnumber", getSerialNumber());
			reg.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 构建选服参数
	 * 
	 */
	public Map<String, String> SelectServer(Context mContext) {

		// Carries no ac, and the user name comes from yuanpfusername, the plain name saved at the
		// last login build.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", yuanpfusername);
		Log.e("selectuser", "selectuser" + yuanpfusername);
		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 发起支付请求
	 * 
	 */
	public Map<String, String> SwitchPayParams(Context mContext, String ac) {

		// The first stored account is read up front, but only matters when plat_user_name is
		// unset.
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", ac);

		// User resolution shared with PayRequestParam and buildCommonPayParams. With no current
		// user, the first valid stored account supplies both the name and the uid, and the name is
		// written back to plat_user_name; with no stored account, the call returns null. With a
		// current user, the uid comes from a database lookup by that name.
		if (plat_user_name == null || plat_user_name.equals("")) {
			if (accts != null) {
				plat_user_name = accts.user_name;

				reg.put("plat_user_name", plat_user_name);

				reg.put("uid", accts.user_id);
			} else {
				return null;
			}
		} else {

			reg.put("plat_user_name", plat_user_name);

			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(
					plat_user_name).user_id);

		}

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
			reg.put("serialnumber", getSerialNumber());
			reg.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 发起支付请求
	 * 
	 */
	public Map<String, String> PayRequestParam(Context mContext, String ac,
			int money, String ext, String item_desc) {
		// Follows the same user resolution as SwitchPayParams before adding the order fields.
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("ac", ac);

		if (plat_user_name == null || plat_user_name.equals("")) {
			if (accts != null) {

				plat_user_name = accts.user_name;
				reg.put("plat_user_name", plat_user_name);

				reg.put("uid", accts.user_id);
			} else {
				return null;
			}
		} else {

			reg.put("plat_user_name", plat_user_name);

			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(
					plat_user_name).user_id);

		}

		reg.put("ext", ext);
		// money is converted to hundredths before sending: money 6 becomes "600". Because this is
		// int arithmetic, values above 21474836 wrap around.
		reg.put("money", String.valueOf(money * 100));
		reg.put("item_desc", item_desc);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 获取通知
	 */
	public Map<String, String> GetTipParams(Context mContext) {

		// Sends only the common fields plus ticket and imei. FloatStatusparams builds an identical
		// map.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 获取浮窗实名信息
	 */
	public Map<String, String> getFloatParams(Context mContext) {

		// Asks for the floating-window real-name status of the saved plain user name.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("plat_user_name", yuanpfusername);
		Log.e("checkouRealParamsuser", "checkouRealParamsuser" + yuanpfusername);

		// The module value is turned into a string by concatenation and is included in the signed
		// content.
		reg.put("floatwin_module", FloatWebView.redpointModule + "");

		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("checkouRealParamsnull", "checkouRealParamsnull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("checkouRealParams", "checkouRealParams");

			}
		} else {
			reg.put("password", Md5.md5Digest(yuanpassword));

			Log.e("checkouRealParams2", "checkouRealParams2");
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 退出论坛页面 获取参数
	 */

	public Map<String, String> getQuitbbsParams(Context mContext) {

		// Insertion order is kept, so the map holds plat_user_name, password and time in that
		// order. No common device fields are added.
		LinkedHashMap<String, String> reg = new LinkedHashMap<String, String>();

		reg.put("plat_user_name", yuanpfusername);

		// 加时间
		String password = Md5.md5Digest(yuanpassword);
		// This local password shadows the static field, so the stored digest does not change here.
		reg.put("password", password);
		Calendar calendar = Calendar.getInstance();
		long ntime = calendar.getTimeInMillis();
		String strtime = ntime + "";
		// The current epoch milliseconds are sent as a decimal string, so every call signs
		// different content and produces a different ticket.
		reg.put("time", strtime);
		Log.e("quitmap", "quitmap");

		// login_key must be set, but the ticket is signed with the fixed local key instead of
		// login_key. sdk_app_id is added after signing, so it is not part of the signed content.
		if (null != login_key && !"".equals(login_key)) {
			String temp_login_key = "YOUR_QUIT_BBS_SIGN_KEY";
			String keysign = Md5.buildSign(reg, temp_login_key);
			reg.put("ticket", keysign);
			reg.put("sdk_app_id", CommMessage.apid + "");
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 获取支付列表
	 */
	public Map<String, String> GetPayList(Context mContext) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		// These version values are signed, so changing the fields above changes the ticket.
		reg.put("weixin_version", wenxinpay_version);
		reg.put("zhifubao_version", zhifubao_version);
		reg.put("yinlian_version", yinliang_version);
		reg.put("caifutong_version", caifutong_version);
		reg.put("shenzhoufu_version", shenzhoufu_version);

		reg.put("plat_user_name", yuanpfusername);
		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		// The uid comes from a lookup of the saved plain name; with no saved name it comes from
		// the first stored account, and with neither, no uid is sent.
		if (yuanpfusername != null && !yuanpfusername.equals("")) {
			reg.put("uid", DBHelper.getInstance(mContext).getAccountByName(
					yuanpfusername).user_id);
		} else {
			if (accts != null) {
				reg.put("uid", accts.user_id);
			}
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 获取浮窗开启状态
	 */
	public Map<String, String> FloatStatusparams(Context mContext) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	// -----------------------------------入库需要的参数--------------------------------

	/**
	 * 登陆心跳 入库参数
	 */
	public Map<String, String> LoginHeartSwitchParams(Context mContext) {

		// Sends the table name under "action", whereas LoginHeartParams sends the same value under
		// "ac".
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("action", "open_login_table");

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 快速注册
	 */
	public Map<String, String> OneKeyRegisterParams(Context mContext)
			throws IOException {

		// Besides the common fields, the map carries androidid, deviceid and unique_id, and all
		// three are signed. Reading unique_id can throw IOException from external storage.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("ac", "speed_register");
		// reg_mac and mac both carry the MAC address here; the common fields already set mac.
		reg.put("reg_mac", getLocalMacAddress(mContext));
		reg.put("androidid", getAndroidId(mContext));
		reg.put("deviceid", getDeviceId(mContext));

		reg.put("unique_id", readUniqueId(mContext));

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * Preferences take precedence. Only when "qdazzleinfo" has no unique_id does the value come
	 * from the external-storage file.
	 */
	private String readUniqueId(Context context) throws IOException {
		SharedPreferences sp = context.getSharedPreferences("qdazzleinfo",
				Context.MODE_PRIVATE);
		String uniid = sp.getString("unique_id", null);
		if (uniid == null) {
			return readSDCard();
		}
		return uniid;
	}

	/**
	 * 登陆心跳入库参数
	 * 
	 */
	public Map<String, String> LoginHeartParams(Context mContext) {

		// Same content as LoginHeartSwitchParams, except that the table name is sent under "ac".
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("ac", "open_login_table");

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	// -----------------------------------入库需要的参数--------------------------------

	/**
	 * 构建APK下载时参数
	 * 
	 */
	public Map<String, String> buildWebDownAPKParams(Context context,
			String state, String id) {
		// state and id are passed through unchecked and are signed together with the common
		// fields.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);

		reg.put("state", state);
		reg.put("id", id);

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(context));
		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 构建安装APK列表参数
	 * 
	 */
	public Map<String, String> buildApkListParams(Context context) {
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);

		// Only the action and the app list are added after signing, so neither is covered by the
		// ticket.
		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(context));
			reg.put("action", "check_game_status");

			List<Map<String, String>> arrHashMaps = new ArrayList<Map<String, String>>();

			List<ResolveInfo> apps = new ArrayList<ResolveInfo>();

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Queries activities that show in the launcher, so apps without a launcher entry are
			// not listed, and a package with several launcher entries appears once for each.
			apps = context.getPackageManager().queryIntentActivities(intent, 0);

			for (int i = 0; i < apps.size(); i++) {
				try {
					String packageName = apps.get(i).activityInfo.packageName;
					CharSequence name = apps.get(i).activityInfo.loadLabel(context
							.getPackageManager());

					PackageManager packageManager = context.getPackageManager();
					// A package that cannot be resolved throws NameNotFoundException and is
					// skipped by the catch, so the remaining entries are still collected.
					PackageInfo packInfo = packageManager.getPackageInfo(
							packageName, 0);
					String versionName = packInfo.versionName;

					// The values are wrapped in quotes so that the later text replacement can turn
					// the map's key=value form into JSON pairs.
					String dmarkappname = "\"" + name.toString() + "\"";
					String dmarkpackname = "\"" + packageName + "\"";
					String dmarkappver = "\"" + versionName + "\"";

					// System apps are excluded by testing the FLAG_SYSTEM bit.
					if ((packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

						Map<String, String> mapList = new HashMap<String, String>();
						mapList.put("app_name", dmarkappname);
						mapList.put("pack_name", dmarkpackname);
						mapList.put("app_version", dmarkappver);

						arrHashMaps.add(mapList);

					}

				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();

				}
			}

			// 将列表转换为 json 字符串
			String strArrHashMaps = "{" + "\"applist\":" + arrHashMaps.toString()
					.replaceAll("app_name=", "\"app_name\":")
					.replaceAll("pack_name=", "\"pack_name\":")
					.replaceAll("app_version=", "\"app_version\":") + "}";
			Log.e("json", "json:" + strArrHashMaps);
			// Example: one entry prints as [{app_name="Game", pack_name="a.b", app_version="1.0"}]
			// and, after the key replacements, becomes {"applist":[{"app_name":"Game",
			// "pack_name":"a.b", "app_version":"1.0"}]}. Key order follows HashMap iteration.
			reg.put("app_list", strArrHashMaps);

		} else {
			return null;
		}

		return reg;

	}

	/**
	 * 构建logo页面参数
	 * 
	 */

	public Map<String, String> buildLogoandregister(Context context) {
		// game_id is already present from addCommParam; putting it again keeps the same value. No
		// imei is sent by this builder.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);
		reg.put("game_id", game_id);
		reg.put("package_name", context.getPackageName());
		reg.put("ac", "speed_register_logo_status");
		if (null != login_key && !"".equals(login_key)) {

			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 秒设重设密码
	 * 
	 * @param context
	 * @param usernamee
	 * @param passwordd
	 * @param code
	 * @return
	 */
	public Map<String, String> buildResetPassword(Context context,
			String usernamee, String passwordd, String code) {
		// The phone number comes from CommMessage.sFindPhone rather than from an argument. The new
		// password is sent as its MD5 digest.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);
		reg.put("game_id", game_id);
		reg.put("ac", "reset_password_nocode");
		reg.put("phone", CommMessage.sFindPhone);
		reg.put("plat_user_name", usernamee);
		reg.put("code", code);
		reg.put("password", Md5.md5Digest(passwordd));

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 构建退出页面参数
	 * 
	 */
	public Map<String, String> buildQuitViewParams(Context context) {
		// Carries only game_id, sdk_version and system_type, with no device fields, so the ticket
		// covers just these three values.
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("game_id", game_id);
		reg.put("sdk_version", sdk_verion_s);
		reg.put("system_type", "android");
		if (null != login_key && !"".equals(login_key)) {

			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 构建刷新红点参数
	 * 
	 */

	public Map<String, String> buildRedpointParams(Context context,
			String pfusername) {
		// CommMessage.sOnekeyUs takes precedence over pfusername whenever it is non-null.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);
		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("buildRedpointParams", "buildRedpointParams"
					+ CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", pfusername);
			Log.e("buildRedpointParams2", "buildRedpointParams2" + pfusername);
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(context));
		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 构建发送注册验证码参数
	 * 
	 */

	public Map<String, String> BBregisterGetCode(Context mContext,
			String pfusername, String pfpassword, String phone) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		// The request name is sent under "request_ac" rather than "ac".
		reg.put("request_ac", "get_register_code");

		reg.put("plat_user_name", pfusername);
		// 加密密码
		String md5password = Md5.md5Digest(pfpassword);

		reg.put("password", md5password);

		reg.put("action", "phone_register");
		reg.put("code_type", "2");
		reg.put("cellphone", phone);
		reg.put("reg_mac", getLocalMacAddress(mContext));

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 构建注册完善信息接口
	 * 
	 */

	public Map<String, String> RegisterWparams(Context mContext) {

		// Sends the MAC address under device_mac, in addition to the mac already set by
		// addCommParam.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("device_mac", getLocalMacAddress(mContext));

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;

		}

		return reg;
	}

	/**
	 * 构建手机注册
	 * 
	 */

	public Map<String, String> BBregister(Context mContext, String pfusername,
			String pfpassword, String phone, String code) {

		// The password is hashed before signing; the code and the phone number are signed as
		// given.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("plat_user_name", pfusername);
		// 加密密码
		String md5password = Md5.md5Digest(pfpassword);

		reg.put("password", md5password);
		reg.put("reg_mac", getLocalMacAddress(mContext));

		reg.put("request_ac", "user_register");
		reg.put("code", code);
		reg.put("cellphone", phone);

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return reg;

	}

	/**
	 * 广告激活参数
	 * 
	 * @param context
	 * @return
	 */
	public Map<String, String> buildAdsActivateParams(Context context) {

		// Unsigned: it never returns null, even when login_key is empty. device and imei both come
		// from getIMEI, so they hold the same value.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, context);

		reg.put("reg_mac", getLocalMacAddress(context));// mac地址
		reg.put("device", getIMEI(context));// 设备标识
		reg.put("serialnumber", getSerialNumber());
		reg.put("client_uid", getDeviceId(context));

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		reg.put("imei", getIMEI(context));

		return reg;
	}

	/**
	 * 渠道参数
	 * 
	 * @param user_id
	 * @return
	 */
	public Map<String, String> buildChannelSwitchParams(Context mContext,
			String user_id) {

		Map<String, String> payParam = new HashMap<String, String>();

		addCommParam(payParam, mContext);

		// An empty user id is replaced with "default", so a uid is always sent. This changes only
		// the local parameter.
		if (user_id == null || user_id.equals("")) {
			user_id = "default";
		}

		payParam.put("ac", "getStatus");

		if (user_id != null && !user_id.equals("")) {
			payParam.put("uid", user_id);
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			payParam.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(payParam, login_key);
			payParam.put("ticket", keysign);
			payParam.put("imei", getIMEI(mContext));
			payParam.put("serialnumber", getSerialNumber());
			payParam.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		return payParam;
	}

	/**
	 * 登录/注册/游客模式 日志上传
	 */
	public Map<String, String> buildUploadLogParams(Context mContext,
			String interface_msg, String interface_retmsg, String interface_type) {

		Map<String, String> Params = new HashMap<String, String>();

		addCommParam(Params, mContext);

		// In this method user_id is the static field, so the "default" substitution stays for
		// every later reader of user_id until clear or setAcctsInfo replaces it.
		if (user_id == null || user_id.equals("")) {
			user_id = "default";
		}
		Params.put("ac", "send_sdk_log");
		if (user_id != null && !user_id.equals("")) {
			Params.put("uid", user_id);
		}
		Params.put("interface_msg", interface_msg);
		Params.put("interface_retmsg", interface_retmsg);
		Params.put("interface_type", interface_type);
		Params.put("sdk_type", "qdazzlesdk");

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			Params.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(Params, login_key);
			Params.put("ticket", keysign);
			Params.put("imei", getIMEI(mContext));
			Params.put("serialnumber", getSerialNumber());
			Params.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		return Params;
	}

	/**
	 * 点击支付页实名认证开关
	 * 
	 */
	public Map<String, String> getPayRealSing(Context mContext) {
		// Sends the current plat_user_name as is, even when it is null or empty. Unlike the
		// payment builders, there is no stored-account fallback here.
		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);
		reg.put("plat_user_name", plat_user_name);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
			reg.put("serialnumber", getSerialNumber());
			reg.put("client_uid", getDeviceId(mContext));

		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 实名认证接口
	 * 
	 */
	public Map<String, String> getRealRequestMap(Context mContext,
			String peoplename, String peoplesign, String pusernmae,
			String ppassword, String sourec) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID
		reg.put("ac", "authenticate");// 请求
		// CommMessage.sOnekeyUs wins whenever it is non-null; only otherwise is pusernmae sent.
		if (CommMessage.sOnekeyUs == null) {
			reg.put("plat_user_name", pusernmae);
			Log.e("getRealRequestMap", "getRealRequestMap" + pusernmae);

		} else {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);
			Log.e("getRealRequestMap2", "getRealRequestMap2"
					+ CommMessage.sOnekeyUs);

		}
		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("getRealRequestMapnull", "getRealRequestMapnull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("getRealRequestMap", "getRealRequestMap");
			}
		} else {
			reg.put("password", Md5.md5Digest(ppassword));
			Log.e("getRealRequestMap", "getRealRequestMap");
		}

		// The source, the real name and the ID card number are put before signing, so the ticket
		// covers them.
		reg.put("source", sourec);// 请求来源
		reg.put("real_name", peoplename);// 姓名
		reg.put("idcard", peoplesign);// 身份证
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		// An empty login_key leaves the map unsigned but still returns it; imei is appended in
		// both cases.
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			Log.e("test===", keysign);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 查询实名认证接口
	 * 
	 */
	public Map<String, String> checkouRealParams(Context mContext,
			String peoplename, String peoplesign, String pusernmae,
			String ppassword, String sourec) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("reg_mac", getLocalMacAddress(mContext));// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID
		reg.put("ac", "check_idcard");// 请求

		// Uses the same user and password priority as getRealRequestMap, but with ac
		// "check_idcard".
		if (CommMessage.sOnekeyUs != null) {
			reg.put("plat_user_name", CommMessage.sOnekeyUs);

			Log.e("RealPhoneuser", "RealPhoneuser" + CommMessage.sOnekeyUs);
		} else {
			reg.put("plat_user_name", pusernmae);

			Log.e("RealPhoneuser2", "RealPhoneuser2" + pusernmae);
		}

		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("checkouRealParamsnull", "checkouRealParamsnull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("checkouRealParams", "checkouRealParams");

			}
		} else {
			reg.put("password", Md5.md5Digest(ppassword));

			Log.e("checkouRealParams", "checkouRealParams");
		}

		reg.put("source", sourec);// 请求来源
		reg.put("real_name", peoplename);// 姓名
		reg.put("idcard", peoplesign);// 身份证
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			Log.e("test===", keysign);
			reg.put("ticket", keysign);

		} else {
		}

		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 注册获取验证码
	 * 
	 * @param mContext
	 * @param uphone
	 * @param mac
	 * @return
	 */
	public Map<String, String> getRegistedMobileParams(Context mContext,
			String uphone, String mac) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		// The MAC is taken from the caller, not computed here; the common mac field is still set
		// by addCommParam.
		reg.put("reg_mac", mac);// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("phone", uphone);// 电话号码

		reg.put("action", "phone_register");// 动作

		reg.put("ac", "get_code");// 请求

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			Log.e("test===", keysign);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 手机号注册
	 * 
	 * @param mContext
	 * @param uphone
	 * @param upassword
	 * @param umess
	 * @param mac
	 * @return
	 */
	public Map<String, String> sendRegistedMobileParams(Context mContext,
			String uphone, String upassword, String umess, String mac) {

		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("reg_mac", mac);// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("phone", uphone);// 电话号码

		// The verification code is added after auid and before signing, so it is covered by the
		// ticket.
		reg.put("ac", "phone_register");// 请求

		// 加密密码
		String Mpassword = Md5.md5Digest(upassword);
		reg.put("password", Mpassword);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		reg.put("code", umess);// 验证码

		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		// imei, client_uid and serialnumber follow the ticket and are not part of the signed
		// content.
		reg.put("imei", getIMEI(mContext));
		reg.put("client_uid", getDeviceId(mContext));
		reg.put("serialnumber", getSerialNumber());
		return reg;
	}

	/**
	 * 获取绑定参数
	 * 
	 * @param mContext
	 * @param username
	 * @param userphone
	 * @return
	 */
	@SuppressWarnings("static-access")
	public Map<String, String> buildgetBindParamsMain(Context mContext,
			String username, String userphone, String pass, String ac,
			String action, String code) {
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("reg_mac", getLocalMacAddress(mContext));// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("game_id", game_id);
		reg.put("phone", userphone);// 电话号码

		// The fallback is the static plat_user_name, not the username argument; that argument
		// appears only in the log line.
		if (CommMessage.sOnekeyUs != null) {

			reg.put("plat_user_name", CommMessage.sOnekeyUs);// 平台用户名
			Log.e("buildgetBindusercomm", "buildgetBindusercomm"
					+ CommMessage.sOnekeyUs);
		} else {

			reg.put("plat_user_name", plat_user_name);// 平台用户名
			Log.e("buildgetBindeuser", "buildgetBinduser" + username);
		}

		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("getbindnonull", "getbindnonull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("getbindnull", "getbindnull");

			}
		} else {
			reg.put("password", Md5.md5Digest(pass));
			Log.e("getbindnull2", "getbindnull2");
		}

		// action and code are omitted when null, which also keeps them out of the signed content.
		if (action != null) {
			reg.put("action", action);
		}
		if (code != null) {
			reg.put("code", code);
		}

		reg.put("ac", ac);// 请求

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;

	}

	/**
	 * 服务器绑定参数
	 * 
	 * @param mContext
	 * @param username
	 * @param userphone
	 * @param pass
	 * @param ac
	 * @param action
	 * @param code
	 * @return
	 */

	public Map<String, String> buildServerBindParams(Context mContext,
			String username, String userphone, String pass, String ac,
			String action, String code) {
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("reg_mac", getLocalMacAddress(mContext));// mac地址
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("game_id", game_id);
		reg.put("phone", userphone);// 电话号码

		reg.put("plat_user_name", username);// 平台用户名

		// Unlike buildgetBindParamsMain, the password is sent exactly as passed, with no hashing
		// and no one-key override.
		reg.put("password", pass);
		Log.e("getbindserver", "getbindserver:user" + username);

		if (action != null) {
			reg.put("action", action);
		}
		if (code != null) {
			reg.put("code", code);
		}

		reg.put("ac", ac);// 请求

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;

	}

	/**
	 * 实名认证参数
	 * 
	 * @param mContext
	 * @param username
	 * @param passwd
	 * @param ac
	 * @return
	 */
	public Map<String, String> getRealPhoneParams(Context mContext,
			String username, String passwd, String ac) {
		// Validates and stores credentials the same way as buildParams, but always sends
		// plat_user_name and applies the one-key password priority.
		if (null == ac || ac.equals("") || null == username
				|| username.equals("") || null == passwd || passwd.equals("")) {
			if (ac.equals("speed_register")) {

			} else {
				return null;
			}
		}

		plat_user_name = username;
		password = Md5.md5Digest(passwd);
		yuanpassword = passwd;
		yuanpfusername = username;

		Map<String, String> reg = new HashMap<String, String>();
		addCommParam(reg, mContext);

		reg.put("ac", ac);

		reg.put("plat_user_name", plat_user_name);

		if (CommMessage.sOnekeyPw != null) {
			if (!CommMessage.sOnekeyPw.equals("")) {
				reg.put("password", CommMessage.sOnekeyPw);

				Log.e("RealPhonenonull", "RealPhonenonull");
			} else {
				reg.put("password", Md5.md5Digest(CommMessage.sOnekeyPass));

				Log.e("RealPhonenull", "RealPhonenull");
			}

		} else {
			reg.put("password", Md5.md5Digest(passwd));

			Log.e("RealPhonenull", "RealPhonenull");
		}

		if (CommMessage.getRealSign() == true) {
			reg.put("openreal", "1");

		} else {
			reg.put("openreal", "0");
			CommMessage.SetOpenReal(true);
		}

		// The MAC goes under "mac" for an ac ending in "login" and under "reg_mac" for everything
		// else, the same as in buildParams.
		if (ac.equals("register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else if (ac.endsWith("login")) {
			reg.put("mac", getLocalMacAddress(mContext));
		} else if (ac.equals("speed_register")) {
			reg.put("reg_mac", getLocalMacAddress(mContext));
		} else {
			reg.put("reg_mac", getLocalMacAddress(mContext));

		}

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
			reg.put("imei", getIMEI(mContext));
			reg.put("serialnumber", getSerialNumber());
			reg.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		return reg;
	}

	/**
	 * 忘记密码参数
	 * 
	 * @param mContext
	 * @param username
	 * @param userphone
	 * @return
	 */
	public Map<String, String> buildgetFindPassParamsMain(Context mContext,
			String username, String userphone, String mac) {
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		// The MAC comes from the caller. The action is fixed to reset_password and the request to
		// get_code.
		reg.put("reg_mac", mac);
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("phone", userphone);// 电话号码
		reg.put("plat_user_name", username);// 平台用户名
		reg.put("action", "reset_password");
		reg.put("ac", "get_code");// 请求

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 忘记密码参数
	 * 
	 * @param mContext
	 * @param userphone
	 * @return
	 */
	public Map<String, String> buildgetFindPassParamsMainNew(Context mContext,
			String userphone, String acs, String actions, String code) {
		// Identifies the user by phone only; androidid and deviceid are put before signing, so
		// they are covered by the ticket.
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);
		reg.put("game_id", game_id);
		reg.put("phone", userphone);// 电话号码
		// action and code are added only when non-null, so an absent value is missing from the
		// request rather than sent as null.
		if (actions != null) {
			reg.put("action", actions);
		}
		if (code != null) {
			reg.put("code", code);
		}

		reg.put("ac", acs);// 请求
		reg.put("androidid", getAndroidId(mContext));
		reg.put("deviceid", getDeviceId(mContext));

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 忘记密码参数
	 * 
	 * @param mContext
	 * @param username
	 * @param userphone
	 * @param pass
	 * @return
	 */
	public Map<String, String> buildSendPassParamsMain(Context mContext,
			String username, String userphone, String pass, String mac,
			String code) {
		Map<String, String> reg = new HashMap<String, String>();

		addCommParam(reg, mContext);

		reg.put("reg_mac", mac);
		// The new password is sent as its MD5 digest; the code is signed as given.
		String Mpassword = Md5.md5Digest(pass);

		reg.put("password", Mpassword);
		reg.put("reg_game_id", game_id);// 游戏ID

		reg.put("phone", userphone);// 电话号码
		reg.put("plat_user_name", username);// 平台用户名
		reg.put("ac", "reset_password");// 请求

		reg.put("code", code);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
		}
		reg.put("imei", getIMEI(mContext));
		return reg;
	}

	/**
	 * 统计参数
	 * 
	 */

	public Map<String, String> buildRoleStatisParams(Context mContext) {
		// Unsigned and never null. userId is added only when the account looked up by
		// plat_user_name has a user id.
		Map<String, String> RoleParams = new HashMap<String, String>();

		addCommParam(RoleParams, mContext);

		RoleParams.put("userName", plat_user_name);
		if (DBHelper.getInstance(mContext).getAccountByName(plat_user_name).user_id != null) {
			RoleParams.put("userId", DBHelper.getInstance(mContext)
					.getAccountByName(plat_user_name).user_id);
		}
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			RoleParams.put("auid", CommMessage.GetApuid());
		}

		RoleParams.put("imei", getIMEI(mContext));

		return RoleParams;
	}

	/**
	 * 最终统计参数
	 * 
	 */
	public Map<String, String> buildRoleBasicMessage(Context mContext) {
		// Unsigned statistics map that repeats the game, channel and user under capitalised keys,
		// next to the common lowercase fields.
		Map<String, String> RoleMessage = new HashMap<String, String>();

		addCommParam(RoleMessage, mContext);

		RoleMessage.put("SystemVersion", getSdkVersion(mContext));
		RoleMessage.put("SdkVersion", getSdkVersion(mContext));
		RoleMessage.put("GameId", game_id);
		RoleMessage.put("DitchId", channel_id);
		RoleMessage.put("UserName", plat_user_name);
		RoleMessage.put("MobileModel", getDevType());
		RoleMessage.put("UserId", DBHelper.getInstance(mContext)
				.getAccountByName(plat_user_name).user_id);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			RoleMessage.put("auid", CommMessage.GetApuid());
		}

		// system_type from CommMessage replaces the "android" value set by addCommParam whenever
		// GetSystemType returns a value.
		if (CommMessage.GetSystemType() != null
				&& CommMessage.GetSystemType() != "") {
			RoleMessage.put("system_type", CommMessage.GetSystemType());
		}

		RoleMessage.put("imei", getIMEI(mContext));

		return RoleMessage;
	}

	/**
	 * 通用支付参数
	 * 
	 * @param mContext
	 *            上下文：
	 * 
	 *            用于当username或uid未初始化的时候 能尽最大限度的保证数据的正确 以免支付异常
	 */
	public Map<String, String> buildCommonPayParams(int money,
			String item_desc, String ext, String action, Context mContext) {

		Map<String, String> params = new HashMap<String, String>();

		// The common fields are added before the action check, but an empty action still discards
		// the map by returning null.
		addCommParam(params, mContext);

		if (action == null || "".equals(action)) {
			return null;
		}

		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);
		params.put("ac", action);
		// Uses the same user resolution as SwitchPayParams: the first stored account fills in a
		// missing user and is saved to plat_user_name, and with no account the call returns null.
		if (plat_user_name == null || plat_user_name.equals("")) {
			if (accts != null) {
				plat_user_name = accts.user_name;

				params.put("plat_user_name", plat_user_name);

				params.put("uid", accts.user_id);
			} else {
				return null;
			}
		} else {

			params.put("plat_user_name", plat_user_name);

			params.put("uid", DBHelper.getInstance(mContext).getAccountByName(
					plat_user_name).user_id);

		}

		// money is sent in hundredths, the same as PayRequestParam: money 30 becomes "3000".
		params.put("money", String.valueOf(money * 100));
		params.put("item_desc", item_desc);
		params.put("ext", ext);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			params.put("auid", CommMessage.GetApuid());
		}

		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(params, login_key);
			params.put("ticket", keysign);
			params.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return params;
	}

	/**
	 * 统计接口参数
	 */
	public Map<String, String> buildStatisticsParams(Context mContext,
			String process, String status, String remark) {

		DBHelper.SDK_ACCOUNT accts = getFirstAccountData(mContext);

		Map<String, String> params = new HashMap<String, String>();
		addCommParam(params, mContext);

		params.put("ac", "statistics");

		// Unlike the payment builders, a missing account yields an empty name and uid rather than
		// null, and the resolved name is not written back to plat_user_name.
		if (plat_user_name == null || plat_user_name.equals("")) {
			if (accts != null) {
				params.put("plat_user_name", accts.user_name);
				params.put("uid", accts.user_id);
			} else {
				params.put("plat_user_name", "");
				params.put("uid", "");
			}
		} else {
			params.put("plat_user_name", plat_user_name);
			params.put("uid", DBHelper.getInstance(mContext).getAccountByName(
					plat_user_name).user_id);
		}

		params.put("process", process);
		params.put("status", status);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			params.put("auid", CommMessage.GetApuid());
		}

		if (login_key != null && !login_key.equals("")) {
			String keysign = Md5.buildSign(params, login_key);
			params.put("ticket", keysign);
			params.put("imei", getIMEI(mContext));
			params.put("serialnumber", getSerialNumber());
			params.put("client_uid", getDeviceId(mContext));
		} else {
			return null;
		}

		// remark is added after signing, so its value never affects the ticket.
		params.put("remark", remark);

		return params;
	}

	/**
	 * 神州付支付参数
	 * 
	 * @param cardNum
	 * @param cardCode
	 * @param cardMoney
	 * @param cardType
	 * @param money
	 * @param item_desc
	 * @param ext
	 * @return
	 */
	public Map<String, String> buildCardPayParams(Context mContext,
			String cardNum, String cardCode, String cardMoney,
			String cardType, int money, String item_desc, String ext) {

		Map<String, String> payParam = new HashMap<String, String>();

		addCommParam(payParam, mContext);

		payParam.put("ac", "szf_charge");
		// There is no stored-account fallback here; the current plat_user_name must already
		// resolve through the database lookup.
		payParam.put("plat_user_name", plat_user_name);
		payParam.put("uid", DBHelper.getInstance(mContext).getAccountByName(
				plat_user_name).user_id);
		// Only money is scaled by 100; cardMoney is passed through as given.
		payParam.put("money", String.valueOf(money * 100));
		payParam.put("item_desc", item_desc);
		payParam.put("ext", ext);
		payParam.put("cardMoney",cardMoney);

		payParam.put("sn", cardNum);
		payParam.put("card_pwd", cardCode);
		payParam.put("card_type", cardType);
		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			payParam.put("auid", CommMessage.GetApuid());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(payParam, login_key);
			payParam.put("ticket", keysign);
			payParam.put("imei", getIMEI(mContext));
		} else {
			return null;
		}

		return payParam;
	}

	public String getGameId() {
		return game_id;
	}

	public String getChannelId() {
		return channel_id;
	}

	/**
	 * 添加设备的公共参数
	 * 
	 */
	private void addCommParam(Map<String, String> reg, Context mContext) {

		// A null map is ignored. Every other builder that calls this relies on it for game_id,
		// channel_id, the versions, the MAC and the log fields.
		if (reg == null)
			return;

		reg.put("game_id", game_id);
		reg.put("channel_id", channel_id);
		reg.put("sdk_version", getSdkVersion(mContext));
		reg.put("svn_version", OBVIFEN_SDK_ANDROID_SVN_VERSION);
		String version = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
			version = packInfo.versionName + "." + packInfo.versionCode;
		}catch (Exception ex){
			ex.printStackTrace();
		}
		reg.put("app_ver", version);
		reg.put("mac", getLocalMacAddress(mContext));
		if (mContext != null) {
			reg.put("package_name", mContext.getPackageName());
		}
		reg.put("system_version", getSystemVersion());
		reg.put("app_name", game_name);
		reg.put("system_type", "android");
		reg.put("network_type", getNetworkType(mContext));
		reg.put("device_type", getDevType());

		// Fallback rules: an empty or "default" MAC becomes the fixed placeholder MAC, an empty
		// time becomes "0", and an empty, "default" or placeholder IMEI becomes fifteen zeros.
		if (mobilemacsign == null || mobilemacsign.equals("")
				|| mobilemacsign.equals("default")) {
			reg.put("log_mac", "02:00:00:00:00:00");
		} else {
			reg.put("log_mac", mobilemacsign);
		}

		if (mobilemacfile == null || mobilemacfile.equals("")
				|| mobilemacfile.equals("default")) {
			reg.put("log_mac_file", "02:00:00:00:00:00");
		} else {
			reg.put("log_mac_file", mobilemacfile);
		}

		if (logmactime == null || logmactime.equals("")) {
			reg.put("log_mac_ctime", "0");
		} else {
			reg.put("log_mac_ctime", logmactime);
		}

		if (logfilectime == null || logfilectime.equals("")) {
			reg.put("log_macfile_ctime", "0");
		} else {
			reg.put("log_macfile_ctime", logfilectime);
		}

		if (logimei == null || logimei.equals("") || logimei.equals("default")
				|| logimei.equals("02:00:00:00:00:00")) {
			reg.put("log_imei", "000000000000000");
		} else {
			reg.put("log_imei", logimei);
		}

		if (logfileimei == null || logfileimei.equals("")
				|| logfileimei.equals("default")
				|| logimei.equals("02:00:00:00:00:00")) {
			reg.put("log_imei_file", "000000000000000");
		} else {
			reg.put("log_imei_file", logfileimei);
		}

		if (logimeictime == null || logimeictime.equals("")) {
			reg.put("log_imei_ctime", "0");
		} else {
			reg.put("log_imei_ctime", logimeictime);
		}

		if (logfileimeictime == null || logfileimeictime.equals("")) {
			reg.put("log_imeifile_ctime", "0");
		} else {
			reg.put("log_imeifile_ctime", logfileimeictime);
		}
	}

	/**
	 * 修改密码
	 * 
	 */
	public Map<String, String> buildModifyPwdParams(String username,
			String old_pwd, String new_pwd, String ac) {
		// No common fields are added. The MD5 of the new password is stored in the static password
		// before signing, even when the call then returns null for a missing login_key.
		if (null == ac || ac.equals("")) {
			return null;
		}
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("ac", ac);
		// old_pwd and new_pwd are both sent as MD5 digests; new_pwd reuses the value just stored.
		password = Md5.md5Digest(new_pwd);
		reg.put("username", username);
		reg.put("game_id", game_id);
		reg.put("old_pwd", Md5.md5Digest(old_pwd));
		reg.put("new_pwd", password);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}

		if (CommMessage.GetSystemType() != null
				&& CommMessage.GetSystemType() != "") {
			reg.put("system_type", CommMessage.GetSystemType());
		}

		if (null != login_key && !"".equals(login_key)) {
			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);

		} else {
			return null;
		}
		return reg;
	}

	/**
	 * 邮箱绑定
	 * 
	 */
	public Map<String, String> buildBindEmailParams(String username,
			String pwd, String email, String ac) {
		// Same shape as buildModifyPwdParams: the hashed password is stored statically before
		// login_key is checked.
		if (null == ac || ac.equals("")) {
			return null;
		}
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("ac", ac);
		password = Md5.md5Digest(pwd);
		reg.put("username", username);
		reg.put("game_id", game_id);
		reg.put("password", password);
		reg.put("email", email);

		if (CommMessage.GetApuid() != null && CommMessage.GetApuid() != "") {
			reg.put("auid", CommMessage.GetApuid());
		}
		if (CommMessage.GetSystemType() != null
				&& CommMessage.GetSystemType() != "") {
			reg.put("system_type", CommMessage.GetSystemType());
		}

		if (null != login_key && !"".equals(login_key)) {

			String keysign = Md5.buildSign(reg, login_key);
			reg.put("ticket", keysign);
		} else {
			return null;
		}
		return reg;
	}

	/**
	 * Stores the password as given, with no hashing, unlike the builders that store an MD5 digest.
	 */
	public static void setAcctsInfo(String username, String userid, String passwd) {

		plat_user_name = username;// 奇点平台用户
		user_id = userid;
		password = passwd;
	}

	/**
	 * get the phone's mac
	 * 
	 */
	public String getLocalMacAddress(Context mContext) {
		// Prefers the Wi-Fi MAC. A null, empty, all-zero, ":::::" or placeholder value falls back
		// to the first hardware address found on the network interfaces; if that is empty too, the
		// placeholder is returned.
		String Mac = "02:00:00:00:00:00";

		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);

		if (wifi == null) {
			return Mac;
		}
		WifiInfo info = wifi.getConnectionInfo();

		if (info == null) {
			return Mac;
		}
		String MacAddress = info.getMacAddress();

		if (MacAddress == null || MacAddress.equals("")
				|| MacAddress.equals("00:00:00:00:00:00")
				|| MacAddress.equals(":::::")
				|| MacAddress.equals("02:00:00:00:00:00")) {
			Mac = "02:00:00:00:00:00";

			// getMACAddress runs twice on the fallback path, once to test its result and once to
			// use it.
			String NetMacAddress = getMACAddress();

			if (NetMacAddress == null || NetMacAddress.equals("")) {
				return Mac;
			} else {
				Mac = getMACAddress();

			}

		} else {
			Mac = MacAddress;

			// The MAC is logged only when the Wi-Fi MAC is used directly.
			Log.e("TESTMAC", "mac:" + MacAddress);

		}

		return Mac;
	}

	/**
	 * Returns the hardware address of the first interface that has a non-empty one. Interfaces
	 * with no address are skipped, and any exception returns the placeholder.
	 */
	public static String getMACAddress() {
		String macaddress = "02:00:00:00:00:00";
		try {

			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {

					continue;
				}

				StringBuilder buf = new StringBuilder();
				// Each byte becomes two uppercase hex digits followed by a colon, and the last
				// colon is then removed: bytes 0x0A, 0xBC give "0A:BC".
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				macaddress = buf.toString();
				Log.e("getMACAddress", macaddress);
				if (!macaddress.equals("")) {

					return macaddress;
				}

			}
		} catch (Exception ex) {
		}

		return macaddress;
	}

	/**
	 * get the android system version
	 * 
	 */
	public String getSystemVersion() {
		// Returns "default" when the release string is empty.
		if (Build.VERSION.RELEASE != null && !Build.VERSION.RELEASE.equals("")) {
			return android.os.Build.VERSION.RELEASE;
		} else {
			return "default";
		}

	}

	/**
	 * get the phone's model
	 * 
	 */
	public String getDevType() {

		// Returns "default" when the model string is empty.
		if (Build.MODEL != null && !Build.MODEL.equals("")) {
			return Build.MODEL;
		} else {
			return "default";
		}
	}

	private String getSerialNumber() {

		String serialnumber = null;

		try {

			// Reads the "ro.serialno" property through reflection on android.os.SystemProperties,
			// with "unknown" as the default. If the reflection fails, "default" is returned.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);

			serialnumber = (String) (get.invoke(c, "ro.serialno", "unknown"));

		} catch (Exception e) {

			e.printStackTrace();
		}

		return ((null == serialnumber) ? "default" : serialnumber);

	}

	public String getIMEI(Context mContext) {
		String deviceid = "default";
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When telephony reports no device id, the MAC address from getLocalMacAddress is used
		// instead, so the returned value can be either an IMEI or a MAC string.
		String IMEI = telephonyManager.getDeviceId();

		if (IMEI == null || IMEI.equals("")) {

			deviceid = getLocalMacAddress(mContext);
		} else {
			deviceid = IMEI;
		}

		return deviceid;
	}

	/*
	 * current sdk version
	 */
	public String getSdkVersion(Context mContext) {

		return sdk_verion_s;

	}

	/**
	 * get the phone's device ID such as IMEI ,MacAddress,and so on.
	 * 
	 * @param mContext
	 */
	public String getDeviceId(Context mContext) {

		String DeviceId = "default";

		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Concatenating with "" turns a null id into the text "null", so hashing always receives a
		// string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						mContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The UUID's high half is the android id hash, sign-extended to long. The low half ORs the
		// shifted device id hash with the SIM serial hash; a negative serial hash sign-extends and
		// fills the upper 32 bits with ones.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		if (deviceId == null || deviceId.equals("")) {
			return DeviceId;
		} else {
			return deviceId;
		}
	}

	// with the phone's android_id
	public String getAndroidId(Context mContext) {
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String androidId;
		// A null ANDROID_ID becomes the text "null", not "", so "000000000" is returned only when
		// the setting is an empty string.
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						mContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		if (androidId.equals("")) {
			return "000000000";
		} else {
			return androidId;
		}
	}

	/**
	 * get the network type
	 * 
	 * @param mContext
	 */
	public String getNetworkType(Context mContext) {

		// Maps the connection to "wifi", "2g", "3g", "4g", "3G", the raw subtype name, or
		// "default".
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		String network = "default";
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, the result is "default".
		if (info == null) {
			network = "default";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			network = "wifi";

		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			/**
			 * 2g
			 */
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE
					|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
					|| subType == TelephonyManager.NETWORK_TYPE_IDEN) {
				network = "2g";
			}
			/**
			 * 3g
			 */
			else if (subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B
					|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
					|| subType == TelephonyManager.NETWORK_TYPE_HSPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
					|| subType == TelephonyManager.NETWORK_TYPE_HSPAP) {
				network = "3g";
			}
			/**
			 * 4g
			 */
			else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				network = "4g";
			} else {

				// Subtypes not listed above are classified by name: TD-SCDMA, WCDMA and CDMA2000
				// give "3G" in upper case, and any other name is returned as is.
				String _strSubTypeName = info.getSubtypeName();

				if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
						|| _strSubTypeName.equalsIgnoreCase("WCDMA")
						|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
					network = "3G";
				} else {
					network = _strSubTypeName;
				}
			}
			/**
			 * if the network is unknown
			 */
			if (network.equals("") || network == null) {
				// An empty subtype name is reported as "default".
				network = "default";
			}
		}

		return network;
	}

	/**
	 * get the account data which is the top
	 * 
	 */
	private DBHelper.SDK_ACCOUNT getFirstAccountData(Context mContext) {
		// Takes the first entry from getAllValidAccounts and returns null when there are none,
		// which makes the payment builders return null.
		ArrayList<DBHelper.SDK_ACCOUNT> accts_array = DBHelper
				.getInstance(mContext).getAllValidAccounts();
		if (accts_array.size() > 0) {
			return accts_array.get(0);
		}

		return null;
	}

	public String getUserName() {

		return plat_user_name;
	}

	public String getYuanpassword() {
		return yuanpassword;
	}

	public String getYuanpfusername() {
		return yuanpfusername;
	}

	public String getSvnVersion() {
		return OBVIFEN_SDK_ANDROID_SVN_VERSION;
	}

	/**
	 * A null or empty password is ignored. Otherwise both the raw value and its MD5 digest are
	 * replaced.
	 */
	public void ResetPassword(String pass) {
		if (null == pass || pass.equals("")) {
			return;
		}
		yuanpassword = pass;
		password = Md5.md5Digest(pass);
	}

	/**
	 * Returns null when not connected, or when the connection is neither mobile nor Wi-Fi.
	 */
	public static String getIPAddress(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 当前使用2G/3G/4G网络
				try {
					// On mobile data, returns the first non-loopback IPv4 address found on any
					// interface. If none is found or a socket error occurs, the method falls
					// through to null.
					for (Enumeration<NetworkInterface> en = NetworkInterface
							.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf
								.getInetAddresses(); enumIpAddr
								.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							if (!inetAddress.isLoopbackAddress()
									&& inetAddress instanceof Inet4Address) {
								return inetAddress.getHostAddress();
							}
						}
					}
				} catch (SocketException e) {
					e.printStackTrace();
				}

			} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {// 当前使用无线网络
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return intIP2StringIP(wifiInfo.getIpAddress());// 得到IPV4地址
			}
		} else {
			// 当前无网络连接
			return null;
		}
		return null;
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 * 
	 * @param ip
	 * @return
	 */
	public static String intIP2StringIP(int ip) {
		// The lowest byte comes first: 0x0100A8C0 gives 192.168.0.1.
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
				+ (ip >> 24 & 0xFF);
	}

	/**
	 * 添加设备信息
	 * 
	 */
	public void addDeviceMess(Map<String, String> reg, Context mContext) {
		// A subset of addCommParam, without app_ver, app_name and the log fields. It is unsigned
		// and fills the caller's map in place.
		if (reg == null)
			return;

		reg.put("game_id", game_id);
		reg.put("channel_id", channel_id);
		reg.put("sdk_version", getSdkVersion(mContext));
		reg.put("mac", getLocalMacAddress(mContext));
		reg.put("svn_version", OBVIFEN_SDK_ANDROID_SVN_VERSION);
		if (mContext != null) {
			reg.put("package_name", mContext.getPackageName());
		}

		reg.put("system_version", getSystemVersion());
		reg.put("system_type", "android");
		reg.put("network_type", getNetworkType(mContext));
		reg.put("device_type", getDevType());
	}

	/**
	 * 获取手机所安装的所有第三方应用
	 * 
	 * @param ctx
	 * @return
	 */
	public static List<PackageInfo> getAllApps(Context ctx) {
		// Lists all installed packages and keeps those whose FLAG_SYSTEM bit is clear.
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = ctx.getPackageManager();

		// 获取手机内所有应用
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);

			// 判断是否为非系统预装的应用程序
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {

				// 将应用添加到集合
				apps.add(pak);
			}
		}

		return apps;
	}

	private String readSDCard() throws IOException {

		// Returns "default" when the file is missing. If the file exists but storage is not
		// mounted, the result is "".
		String uniqueid = "default" ;
		String PKG_OBVIFEN_SDK_DIR = Environment.getExternalStorageDirectory()
				.getCanonicalPath() + "/obvifen/qdazzleinfo";

		if (!isFileExist(PKG_OBVIFEN_SDK_DIR)) {
			return uniqueid ;
		}
		StringBuilder sb = new StringBuilder("");
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileInputStream input = new FileInputStream(PKG_OBVIFEN_SDK_DIR);
			byte[] temp = new byte[1024];

			int len = 0;
			// Reads in chunks of 1024 bytes, decoding each chunk separately with the platform
			// charset and appending it.
			while ((len = input.read(temp)) > 0) {
				sb.append(new String(temp, 0, len));
			}
			input.close();
		}
		 uniqueid = sb.toString();
		return uniqueid;
	}
	/**
	 * Any exception while checking counts as the file not existing.
	 */
	private boolean isFileExist(String strFile) {
		try {
			File f = new File(strFile);
			if (f.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}

/*
 * Gathers device, SIM, network and app identifiers once, in the constructor. buildJson serializes
 * them into a JSON object with single-letter keys, under the short name DevBase. Missing values
 * become empty strings, and the network name gets a wifi_ prefix on Wi-Fi. deviceParams is
 * DevUtil.md5Encode of MAC plus IMEI, and only when both are present. parseJson does nothing, so
 * this class only produces data. A static helper reads a hardware address from the network
 * interfaces, and DevEnv ORs bit flags into one integer.
 */
package cn.obvifen.sdk.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.obvifen.sdk.common.utils.DevUtil;
import cn.obvifen.sdk.common.utils.NetworkImpl;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DevBase implements JsonParseInterface {
	/**
	 * These letters are the JSON field names that buildJson writes; changing one changes the
	 * output format.
	 */
	private final String _DevBase_Json_Name = "DevBase";
	private final String _firstImsi = "a";
	private final String _imei = "b";
	private final String _gameVerName = "c";
	private final String _gameVer = "d";
	private final String _networkInfo = "e";
	private final String _projectId = "f";
	private final String _packageName = "g";
	private final String _sdkVersion = "h";
	private final String _deviceParams = "i";
	private final String _currentImsi = "j";
	private final String _iccId = "k";
	private final String _mac = "l";
	private final String _phoneMod = "n";
	private final String _os = "o";
	private final String _devEnv = "p";
	private final String _gameName = "q";
	private final String _hasPhoneRadio = "s";

	private String firstImsi;
	private String imei;
	private String gameVerName;
	private int gameVerCode;
	private String networkInfo;
	private String projectId;
	private String packageName;
	private String gameName;
	private int sdkVersion;
	private String deviceParams;
	private String currentImsi;
	private String iccId;
	private String mac;
	private String phoneMod;
	private String os;
	private int devEnv;
	/**
	 * Starts at Integer.MIN_VALUE, but the constructor always sets it to 0 or 1.
	 */
	private int hasPhoneRadio = Integer.MIN_VALUE;

	public DevBase(Context ctx) {

		// IMSI IMEI SIM卡
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// These TelephonyManager reads need the phone-state permission. The constructor catches
		// nothing here, so a refusal propagates to the caller.
		currentImsi = tm.getSubscriberId();
		if (currentImsi == null || currentImsi.equals("")) {
			currentImsi = "";
		}

		imei = tm.getDeviceId();
		if (imei == null || imei.equals("")) {
			imei = "";
		}

		// firstImsi comes from DevUtil and is stored separately from currentImsi; both are sent.
		firstImsi = DevUtil.getIMSI(ctx);
		if (firstImsi == null || firstImsi.equals("")) {
			firstImsi = "";
		}

		iccId = tm.getSimSerialNumber();
		if (iccId == null || iccId.equals("")) {
			iccId = "";
		}

		// 包名
		packageName = ctx.getPackageName();
		if (packageName == null || packageName.equals("")) {
			packageName = "";
		}
		// sdkVersion
		sdkVersion = SdkBaseInfo.sdkVersion;

		// versionName versionCode
		PackageManager pm = ctx.getPackageManager();
		// If the package lookup throws NameNotFoundException, the version name, version code and
		// app label fall back to "", 0 and "".
		try {
			PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
			gameVerName = info.versionName;
			gameVerCode = info.versionCode;
			gameName = (String) pm.getApplicationLabel(pm.getApplicationInfo(
					ctx.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e1) {
			gameVerName = "";
			gameVerCode = 0;
			gameName = "";
		}

		if (gameVerName == null || "".equals(gameVerName)) {
			gameVerName = "";
		}
		// Example: a type name X on a Wi-Fi connection becomes "wifi_X"; a null name becomes
		// "unknown" without the prefix.
		networkInfo = NetworkImpl.getNetworkTypeName(ctx);
		if (networkInfo == null) {
			networkInfo = "unknown";
		} else {

			if (NetworkImpl.isWifiNetWork(ctx)) {
				networkInfo = "wifi_" + networkInfo;
			}
		}

		// trim is called directly, so DevUtil.getProjectId must not return null here.
		projectId = DevUtil.getProjectId(ctx).trim();

		phoneMod = Build.MODEL;

		if (phoneMod == null || "".equals(phoneMod)) {
			phoneMod = "";
		}
		os = "Android_" + Build.VERSION.RELEASE;

		WifiManager wifiMgr = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifiMgr.getConnectionInfo();
		mac = winfo.getMacAddress();
		if (mac == null || "".equals(mac)) {
			mac = "";
		}

		// Both parts must be non-empty for the hash. Otherwise deviceParams is sent empty rather
		// than as a hash of a partial value.
		if ((null == mac || "".equals(mac))
				|| (null == imei || "".equals(imei))) {
			deviceParams = "";
		} else {
			deviceParams = DevUtil.md5Encode(mac + imei);
		}

		devEnv = DevEnv.getDevEnv();

		TelephonyManager telephony = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE, as on a device with no phone radio, gives 0; any other type gives 1.
		int type = telephony.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			hasPhoneRadio = 0;
		} else {
			hasPhoneRadio = 1;
		}
	}

	@Override
	public String toString() {
		return "DevBase [imsi=" + firstImsi + ", imei=" + imei
				+ ", gameVerName=" + gameVerName + ", gameVerCode="
				+ gameVerCode + ", networkInfo=" + networkInfo + ", projectId="
				+ projectId + ", packageName=" + packageName + ",gameName"
				+ gameName + ", sdkVersion=" + sdkVersion + ", deviceParams="
				+ deviceParams + ", currentImsi=" + currentImsi + ", iccId="
				+ iccId + ", mac=" + mac + ", phoneMod=" + phoneMod + ", os="
				+ os + ",devEnv=" + devEnv + ",hasPhoneRadio=" + hasPhoneRadio
				+ "]";
	}

	@SuppressLint("NewApi")
	public static String getMACAddress() {
		String macaddress = "default";
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {

				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					continue;

				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// Removes the trailing colon left by the loop. An empty byte array leaves an empty
				// string, so the search moves on to the next interface.
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);

				macaddress = buf.toString();
				if (macaddress.equals("")) {
					continue;
				} else {
					break;
				}
			}
		} catch (Exception ex) {
		}
		return macaddress;
	}

	/**
	 * Returns null if any put throws JSONException, so callers must handle a null result.
	 */
	@Override
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			json.put(_firstImsi, this.firstImsi);
			json.put(_imei, this.imei);
			json.put(_gameVerName, this.gameVerName);
			json.put(_gameVer, this.gameVerCode);
			json.put(_networkInfo, this.networkInfo);
			json.put(_projectId, this.projectId);
			json.put(_packageName, this.packageName);
			json.put(_sdkVersion, this.sdkVersion);
			json.put(_deviceParams, this.deviceParams);
			json.put(_currentImsi, this.currentImsi);
			json.put(_iccId, this.iccId);
			json.put(_mac, this.mac);
			json.put(_phoneMod, this.phoneMod);
			json.put(_os, this.os);
			json.put(_devEnv, this.devEnv);
			json.put(_gameName, this.gameName);	
			json.put(_hasPhoneRadio, this.hasPhoneRadio);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void parseJson(JSONObject jObj) {
	}

	@Override
	public String getShortName() {
		return _DevBase_Json_Name;
	}

	public static class DevEnv {
		public static int ORI = 0x0;
		public static int LOGO = 0x1 << 0;
		public static int LOGO_BAR = 0x1 << 0;
		public static int LOGIN_MODEL = 0x1 << 2;
		public static int SMS_PAY = 0x1 << 3;
		public static int ALI_PAY = 0x1 << 4;
		public static int TENCENT_PAY = 0x1 << 5;
		public static int UNION_PAY = 0x1 << 6;
		public static int CARD_PAY = 0x1 << 7;
		public static int CM_MM_PAY = 0x0;
		public static int UNICOM_WO_PAY = 0x0;
		public static int TY_PAY = 0x0;
		public static int AYX_PAY = 0x0;
		public static int YJ_PAY = 0x1 << 8;
		public static int WEIXIN_PAY = 0x1 << 9;
		public static int QQ_LOGIN = 0x1 << 14;
		public static int SINA_LOGIN = 0x1 << 15;

		/**
		 * ORs the flags into one integer; constants equal to 0 add no bits. With the values
		 * assigned above, bits 0, 2 to 9, 14 and 15 are set:
		 * 1+4+8+16+32+64+128+256+512+16384+32768 = 50173. The fields are not final, so a
		 * reassignment changes this result.
		 */
		public static int getDevEnv() {
			return ORI | LOGO | LOGIN_MODEL | SMS_PAY | ALI_PAY
					| TENCENT_PAY | UNION_PAY | CARD_PAY | YJ_PAY | WEIXIN_PAY
					| QQ_LOGIN | SINA_LOGIN| CM_MM_PAY | UNICOM_WO_PAY
					| TY_PAY | AYX_PAY;
		}
	}

}

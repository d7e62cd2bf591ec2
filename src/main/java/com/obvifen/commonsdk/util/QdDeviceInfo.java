/*
 * Gathers device, network and telephony identifiers into a string map for the SDK. One instance is
 * created by getInstance(Context) and keeps that context, and getInstance() without arguments
 * throws until then. getDeviceInfo calls each collector, and most of them substitute "default" or
 * a fixed MAC string when a value is missing. The IMEI and device-id collectors request
 * phone-state permission once per instance on Android M and later, which requires the context to
 * be an Activity.
 */
package com.obvifen.commonsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QdDeviceInfo {
	private static final String TAG = QdDeviceInfo.class.getName();
	
	private static QdDeviceInfo instance = null;
	private Context mContext = null;
	
	/**
	 * Throws instead of returning null, so getInstance(Context) must have run first.
	 */
	public static QdDeviceInfo getInstance(){
		if(instance == null){
			Log.e(TAG, "QdDeviceInfo has not been initialized!");
			throw new NullPointerException();
		}
		return instance;
	}
	/**
	 * A later call with another context is logged and ignored, and the first context is kept.
	 */
	public static QdDeviceInfo getInstance(Context context){
		if(instance != null){
			Log.e(TAG, "QdDeviceInfo has been initialized!");
		}else{
			instance = new QdDeviceInfo(context);
		}
		return instance;
	}
	private QdDeviceInfo(Context context) {
		mContext = context;
	}
	/**
	 * Shared by getIMEI and getDeviceId so that only the first of them issues the permission
	 * request. It is set whatever the user answers.
	 */
	private boolean permissionCheckBoolean = false;
	/**
	 * getIMEI runs before getDeviceId, so when a permission request is needed it comes from
	 * getIMEI. tel_num can be null when the line number is unavailable.
	 */
	public Map<String, String> getDeviceInfo(){
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("operate_system", "android");//操作系统
		reg.put("device_type", getDevType());//设备类型
		reg.put("system_version", getSystemVersion());//系统版本号
		reg.put("network_type", getNetworkType());//网络类型
		reg.put("imei", getIMEI());//获取imei号
		reg.put("serialnumber", getSerialNumber());//设备序列号
		reg.put("client_uuid", getDeviceId());//手机Id
		reg.put("mac_addr", getLocalMacAddress());//获取mac地址
		reg.put("operator_name", getOperatorName());//获取运营商名称
		reg.put("resolution",getPhoneResolution());//获取分辨率
		reg.put("android_id", getAndroidId());//获取android_id
		reg.put("device_type_ex",getDevTypeEx());
		reg.put("tel_num", getTel());
		return reg;
	}
	//Mac地址
	public String getLocalMacAddress() {
		// Uses the Wi-Fi address unless it is empty or one of the listed placeholders, then falls
		// back to scanning network interfaces. If that also yields nothing, the initial fixed
		// value is returned.
		String Mac = "02:00:00:00:00:00";

		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		if (wifi == null) {
			return Mac;
		}
		WifiInfo info = wifi.getConnectionInfo();

		if (info == null) {
			return Mac;
		}
		String MacAddress = info.getMacAddress();
		if (MacAddress != null && !MacAddress.equals("") 
				&& !MacAddress.equals("00:00:00:00:00:00")
				&& !MacAddress.equals(":::::")
				&& !MacAddress.equals("02:00:00:00:00:00") ) {		
			Mac = info.getMacAddress();
		} else {
			String NetMacAddress = getMACAddress();
			if (NetMacAddress != null && !NetMacAddress.equals("")) {
				Mac = getMACAddress();
			}
		}
		return Mac;
	}
	/**
	 * Returns the first interface, in enumeration order, that has a hardware address, written as
	 * uppercase hex pairs joined by colons, so bytes 0x1A,0x2B give "1A:2B". Any exception leaves
	 * the default.
	 */
	public static String getMACAddress() {
		String macaddress = "02:00:00:00:00:00";
		try {

			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : all) {
				byte[] mac = intf.getHardwareAddress();
				if (mac == null) {
					// interface without a hardware address
				}else {
					StringBuilder buf = new StringBuilder();
					for (int idx = 0; idx < mac.length; idx++)
						buf.append(String.format("%02X:", mac[idx]));
					if (buf.length() >= 0)
						buf.deleteCharAt(buf.length() - 1);

					macaddress = buf.toString();
					Log.e("getMACAddress", macaddress);
					if(!macaddress.equals("")){
						return macaddress;
					}
				}
			}
		} catch (Exception e) {
		}
		return macaddress;
	}

	public static String getSystemVersion(){
		if(Build.VERSION.RELEASE!=null&&!Build.VERSION.RELEASE.equals(""))
		{
			return Build.VERSION.RELEASE;
		}else
		{
			return "default";
		}

	}


	//设备型号
	public static String getDevType(){
		if(Build.MODEL!=null&&!Build.MODEL.equals(""))
		{
			return Build.MODEL;
		}else{
			return "default";
		}
	}

	//获取设备序列号
	public static String getSerialNumber(){
		String serialnumber=null;
		try 
		{ 
			// Reads the ro.serialno property by reflection on SystemProperties, with "unknown" as
			// that call's fallback. A reflection failure leaves null, which becomes "default".
			Class<?> c =Class.forName("android.os.SystemProperties");
			Method get =c.getMethod("get", String.class, String.class ); 
			serialnumber = (String)(get.invoke(c, "ro.serialno", "unknown" )); 
		}
		catch (Exception ignored) 
		{
			ignored.printStackTrace();
		} 

		if(serialnumber==null)
		{
			return "default";
		}else
		{
			return serialnumber;
		}
	}
	public String getIMEI(){
		// On Android M and later the context is cast to Activity to ask for READ_PHONE_STATE. The
		// read below does not wait for the answer, so a first call can still fail and fall back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!permissionCheckBoolean){
				((Activity)mContext).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},10);
			}
			permissionCheckBoolean=true;

		}

		String deviceid="default";
		String IMEI =null ;
		try{
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = telephonyManager.getDeviceId();
		}catch(Exception e)
		{

		}

		// With no IMEI the MAC address stands in, so the imei field can hold a MAC string.
		if(IMEI==null||IMEI.equals(""))
		{
			deviceid =getLocalMacAddress();
		}else
		{
			deviceid =IMEI;
		}
		return deviceid;
	}

	//获取deviceid
	public String getDeviceId()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(!permissionCheckBoolean){
				((Activity)mContext).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},10);
			}
			permissionCheckBoolean=true;

		}

		String DeviceId ="default";
		final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		// Both parts become strings before hashing: a null from telephony turns into "null"
		// through concatenation, and an exception leaves a part empty.
		String tmDevice="",tmSerial="";
		try
		{
			tmDevice=""+tm.getDeviceId(); 
			tmSerial = "" + tm.getSimSerialNumber();
		}catch(Exception e)
		{

		}
		
		final String androidId = "" +Settings.Secure.getString(mContext.getContentResolver(), 
				Settings.Secure.ANDROID_ID);

		// The same inputs always give the same UUID. The Android ID hash, sign-extended, fills the
		// high 64 bits. The low 64 bits put the device-id hash above the masked SIM-serial hash,
		// so hashes 1 and -1 give 0x00000001FFFFFFFF.
		final UUID deviceUuid = new UUID(
				androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));




		if(deviceUuid.toString()==null||deviceUuid.toString().equals(""))
		{
			return DeviceId;
		}else
		{
			return deviceUuid.toString();
		}
	}

	//获取网络类型
	public String getNetworkType() {
		// Only Wi-Fi and mobile are classified. Any other active type, or no active network, keeps
		// "default".
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		String network="default";
		NetworkInfo info = cm.getActiveNetworkInfo();

		if(info==null)
		{
			network="default";
		}else
		{
			if(info.getType()== ConnectivityManager.TYPE_WIFI)
			{
				network="wifi";
			}else if(info.getType()==ConnectivityManager.TYPE_MOBILE)
			{


				// Known subtypes map to 2g, 3g or 4g, and other subtypes are matched by name. A
				// subtype named WCDMA gives uppercase "3G", and any other name is returned
				// unchanged.
				int subType = info.getSubtype();
				if (subType == TelephonyManager.NETWORK_TYPE_GPRS
						|| subType == TelephonyManager.NETWORK_TYPE_EDGE
						|| subType == TelephonyManager.NETWORK_TYPE_CDMA
						|| subType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| subType == TelephonyManager.NETWORK_TYPE_IDEN) 
				{ 
					network="2g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
						|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSPA
						|| subType == TelephonyManager.NETWORK_TYPE_HSUPA
						|| subType == TelephonyManager.NETWORK_TYPE_EHRPD
						|| subType == TelephonyManager.NETWORK_TYPE_HSPAP
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) 
				{ 
					network="3g";
				} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) 
				{ 
					network="4g";
				} else 
				{ 
					String _strSubTypeName = info.getSubtypeName(); 
					if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") 
							|| _strSubTypeName.equalsIgnoreCase("WCDMA") 
							|| _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
						network="3G";
					}else
					{
						network= _strSubTypeName; 
					}

					if(network.equals("")||network==null)
					{
						network="default";
					}
				}


			}
		}


		return network;
	}
	//检测权限
	public boolean checkPermissions(String paramString) {
		PackageManager localPackageManager = mContext.getPackageManager();
		if (localPackageManager.checkPermission(paramString, mContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	//运营商名称
	public String getOperatorName() {
		// Unlike getIMEI, this checks the permission and never requests it. An empty, null or
		// failing read becomes "default".
		if(checkPermissions(Manifest.permission.READ_PHONE_STATE))
		{
			String op="default";
			try
			{
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				op=tm.getSimOperatorName();
			}catch(Exception e)
			{

			}

			if(op!=null)
			{
				if(op.equals(""))
				{
					op="default";
				}
			}else
			{
				op="default";
			}

			return op;
		}else
		{
			return "default";
		}

	}

	//获取分辨率
	public String getPhoneResolution()
	{
		String resolution="default";
		WindowManager manager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaysMetrics=new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displaysMetrics);
		// Formats the default display's size in pixels as width*height, for example 1080*1920.
		resolution=displaysMetrics.widthPixels+"*"+displaysMetrics.heightPixels;
		return resolution;
	}

	//获取AndroidId
	public String getAndroidId()
	{

		String androidid = Settings.Secure.getString(mContext.getContentResolver(),  Settings.Secure.ANDROID_ID);

		if(androidid==null)
		{
			return "default";
		}else
		{
			return androidid;
		}

	}

	/**
	 * No default is put in place of a null number here; only a missing permission yields
	 * "default".
	 */
	public String getTel(){
		if(checkPermissions(Manifest.permission.READ_PHONE_STATE)){
			TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String tel = telephonyManager.getLine1Number();
			return tel;
		} else {
			return "default";
		}
	}
	//设备型号 2
	public static String getDevTypeEx(){
		String model="default";
		String manu="default";
		String brand="default";
		if(Build.MODEL!=null&&!Build.MODEL.equals(""))
		{
			model = Build.MODEL;
		}
		if(Build.MANUFACTURER!=null&&!Build.MANUFACTURER.equals(""))
		{
			manu = Build.MANUFACTURER;
		}
		if(Build.BRAND!=null&&!Build.BRAND.equals(""))
		{
			brand = Build.BRAND;
		}

		return model+"|"+manu+"|"+brand;
	}
}

/*
 * Holds process-wide SDK settings in static fields: key names, endpoint URLs built from the
 * release domain, and a string map that updateGlobalConfigValue and set write and get reads.
 * updateGlobalConfigValue also mirrors the logcat key into the logCatPostEnabled flag.
 */
package com.obvifen.commonsdk.configure;

import java.util.HashMap;
import java.util.Map;

public class QdConfig {
	public static String Qd_LogCat_Enabled = "qdLogCatEnabled";
	public static String Qd_ObvifenPay_Enabled = "qdObvifenPayEnabled";
	public static String Qd_LogCat_Post_URL = "qdLogCatApi";
	public static String Qd_Performance_Post_URL = "logApi";
	public static String Report_Log_Url="http://log.engine.example/report_comsdk.php";
	public static String Log_Engine_sdkUrl="http://log.engine.example/api/sdk.php";
	
	public static  String Release_Domain="sdk.common.example";
	public static  String Debug_Domain="sdktest.common.example";
	
	/**
	 * These URLs are built once, when the class initializes, from Release_Domain, so assigning
	 * Release_Domain later leaves them unchanged.
	 */
	public static String ConFigUrl="https://"+Release_Domain+"/comsdk/log.php?ac=check_log";
	public static String LoginEntranceUrl="https://"+Release_Domain+"/comsdk/login.php";
	public static String PayNoUrl="https://"+Release_Domain+"/comsdk/charge.php";
	public static String UserPhoneUrl="https://"+Release_Domain+"/comsdk/user_phone.php";
	public static String DeviceAppUrl="https://"+Release_Domain+"/comsdk/device_app.php";
	public static String ActivateUrl="https://"+Release_Domain+"/comsdk/activate.php";
	public static String CreateVodeUrl="https://"+Release_Domain+"/comsdk/create_vcode.php";
	public static String UserIdentityUrl="https://"+Release_Domain+"/comsdk/user_identity.php";
	
	public static String Qd_ComSdk_UID = "comsdk_uid";
	public static String Qd_Sdk_UID = "sdk_uid";
	public static String Qd_ComSdk_Time = "comsdk_time";
	public static String Qd_ComSdk_Token = "comsdk_token";
	/**
	 * Only updateGlobalConfigValue changes this flag; calling set with the logcat key stores the
	 * value but does not touch it.
	 */
	public static boolean logCatPostEnabled=false;
	private static Map<String, String>  configVars = new HashMap<String, String>();
	
	
	/**
	 * key must be non-null. A null value keeps the flag as it was but is still stored, and any
	 * string other than exactly "true" clears it, so "TRUE" gives false.
	 */
	public static void updateGlobalConfigValue(String key, String value){
		if(key.equals(Qd_LogCat_Enabled)){
			if(value!=null)
			{
				if(value.equals("true"))
				{
					logCatPostEnabled = true;
				}else
				{
					logCatPostEnabled = false;
				}
			}
		}
		configVars.put(key, value);
	}
	
	
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public static String get(String key){
		String  value = null;
		
		if(configVars.containsKey(key)){
			value = configVars.get(key);
		}
		
		return value;
	}
	
	public static void set(String key, String value){
		configVars.put(key, value);
	}
}

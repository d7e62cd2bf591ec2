/*
 * Gives the rest of the SDK one process-wide place to read packaged settings and facts about the
 * device and app. A single instance, created by getInstance(Context), loads the ini file through
 * QdConfigReader. While it is being constructed, it pushes the server API section into QdConfig's
 * global values. Later getters read sections from that reader by the names defined as constants
 * here. Static helpers read manifest meta-data and the local and external IP addresses; the
 * external lookup stores its result in a static field that getAllInfo reads later.
 */
package com.obvifen.commonsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.configure.QdConfigReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class QdPlatInfo {
	public static final String TAG = QdPlatInfo.class.getName();
	/**
	 * Section names inside the ini file; each getter below passes one of these to
	 * QdConfigReader.get.
	 */
	public static final String PlatInfoName = "qdCommonSdkPlatInfo";
	public static final String SdkInfo = "qdCommonSdkInfo";
	public static final String ChannelName = "qdCommonSdkDitchInfo";
	public static final String ServerApiSection = "qdCommonSdkServerApi";
	public static final String CommonSdkSettings = "qdCommonSdkSetting";
	public static final String PluginSettings = "qdCommonSdkPlugins";
	public static final String qdCommonSdkConfig = "qdCommonSdkConfig.ini"; // config file name
	
	private QdConfigReader mQdconfig = null;
	private Context mContext = null;
	private static QdPlatInfo instance = null;
	/**
	 * Hold the last values read by getCommAppid and getCommAppkey; they stay "-1" until a read
	 * succeeds, and a later failed read returns the previously cached value.
	 */
	private static String commappid = "-1";
	private static String commappkey = "-1";
	/**
	 * Written from the background thread started by getNetIpAddr; null until that lookup finishes,
	 * and still null if the lookup finds nothing.
	 */
	private static String netIp = null;
	
	/**
	 * Keys inside the settings section; toString yields the key string rather than the constant's
	 * name, so ForceUseSDKUID looks up "forceUseSDKUID".
	 */
	enum ComSDKSettingItem
	{
		ForceValidateLoginInfo("forceValidateLoginInfo"),
		ForceUseCommonPayNo("forceUseCommonPayNo"),
		ForceUseSDKUID("forceUseSDKUID");
		
		private String strVal = "";
		private ComSDKSettingItem(String val)
		{
			strVal = val;
		}
		@Override
		public String toString() {
			return strVal;
		}
	}
	
	public static String getCommAppid(Context mcontext){
		PackageManager localPackageManager = mcontext.getPackageManager();
		try {
			ApplicationInfo localApplicationInfo = localPackageManager
					.getApplicationInfo(mcontext.getPackageName(),
							PackageManager.GET_META_DATA);
			// The result is the CommonSDK_AppID meta-data string with its first eight characters
			// dropped, so a twelve-character value returns only its last four characters.
			commappid = localApplicationInfo.metaData
					.getString("CommonSDK_AppID");
			commappid = commappid.substring(8);	
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Can't Read the appid from mainfest");
			e.printStackTrace();
		}
		return commappid;
	}

	public static String getCommAppkey(Context mcontext){
		PackageManager localPackageManager = mcontext.getPackageManager();
		try {
			ApplicationInfo localApplicationInfo = localPackageManager
					.getApplicationInfo(mcontext.getPackageName(),
							PackageManager.GET_META_DATA);
			// Trimmed the same way as in getCommAppid: the first eight characters of the meta-data
			// value are dropped before the value is cached and returned.
			commappkey = localApplicationInfo.metaData
					.getString("CommonSDK_AppKey");
			commappkey = commappkey.substring(8);	
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Can't Read the appkey from mainfest");
			e.printStackTrace();
		}
		return commappkey;
	}
	
	private QdPlatInfo(Context context) {
		mContext = context;
		// The reader must exist before syncTheConfigToGlobal runs, because that method reads from
		// it.
		mQdconfig = new QdConfigReader(context, qdCommonSdkConfig);
		syncTheConfigToGlobal();
	}

	private void syncTheConfigToGlobal()
	{
		// A missing server API section leaves the global config untouched; otherwise each
		// key/value pair is handed to QdConfig.updateGlobalConfigValue one at a time.
		Map<String,String> map = mQdconfig.get(QdPlatInfo.ServerApiSection);
		if (map == null)
			return;
		for(String key : map.keySet()){
			String value = map.get(key);
			QdConfig.updateGlobalConfigValue(key, value);
		}
	}
	
	/**
	 * Get all the entries of one config section, stored in a map.
	 * @param sectionName ini's section's name
	 */
	public Map<String,String> getSection(String sectionName){	
		Map<String,String> map = mQdconfig.get(sectionName);
		return map;
	}	
	
	public static QdPlatInfo getInstance() {
		// Callers must have used getInstance(Context) first; before that, this logs an error and
		// throws NullPointerException.
		if (instance == null){
			Log.e(TAG,"QdPlatInfo has not been initialized!");
			throw new NullPointerException();
		}
		return instance;
	}
	
	public static QdPlatInfo getInstance(Context context) {
		// A second initialisation keeps the first instance and its Context; the context passed
		// here is ignored, apart from the logged error.
		if (instance != null)
		{
			Log.e(TAG,"QdPlatInfo has been initialized!");
		}
		else
		{
			instance = new QdPlatInfo(context);
		}
		return instance;
	}	
	
	private QdConfigReader getQdConfigReader() {
		return mQdconfig;
	}
		
	public int getScreenOrientation() {
		// Always reports 1, without consulting any config.
		return 1;
	}

	/**
	 * @deprecated use {@link #getPlatInfoValue(String)} method instead
	 */
	@Deprecated
	public String getValueByKey(String key) {
		return getPlatInfoValue(key);
	}
	
	/**
	 * Get one config info of PlatInfo.
	 * @param key 
	 * @return String, the value with the specified key
	 */
	public String  getPlatInfoValue(String key)
	{
		// Reads key from the PlatInfo section of the loaded ini.
		String result = getQdConfigReader().get(QdPlatInfo.PlatInfoName, key);
		return result;
	}
	/**
	 * @deprecated use {@link #getSdkProviderName()} and {@link #getSdkVersion()} method instead
	 * @return
	 */
	@Deprecated
	public List<String> getSdkInfo() {
		// Order matters: index 0 is the provider and index 1 is the version, and getAllInfo relies
		// on those positions.
		List<String> list = new ArrayList<String>();
		list.add(getQdConfigReader().get(SdkInfo, "sdkProvider"));
		list.add(getQdConfigReader().get(SdkInfo, "version"));
		return list;
	}
	
	/**
	 * Get the ProviderName of the Sdk
	 * @return String, ProviderName 
	 */
	public String getSdkProviderName()
	{
		return getQdConfigReader().get(QdPlatInfo.SdkInfo, "sdkProvider");
	}
	
	/**
	 * Get the Version of the Sdk
	 * @return String, version of the sdk
	 */
	public String getSdkVersion()
	{
		return getQdConfigReader().get(QdPlatInfo.SdkInfo, "version");
	}
	
	/**
	 * Get the Info of the specified Plugin
	 * @param plugin
	 * @param key 
	 * @return String, a value in the section of the key's info
	 */
	public String getPluginInfoValue(String plugin,String key)
	{
		// The plugin section maps section names to plugin identifiers. The first entry whose value
		// equals plugin names the section to read, so an entry foo=bar makes
		// getPluginInfoValue("bar", k) read k from section foo.
		Map<String,String> plugins = getQdConfigReader().get(QdPlatInfo.PluginSettings);
		String pluginName = "";
		for (Map.Entry<String, String> entry : plugins.entrySet()) { 
		    if (entry.getValue().equals(plugin))
		    {		    	
		    	pluginName = entry.getKey();
		    	break;
		    }
		} 
		// When no entry matches, an empty string is returned without querying the reader.
		if (pluginName == null || pluginName.equals(""))
			return "";
		String result = getQdConfigReader().get(pluginName, key);
		return result;
	}
	
	/**
	 * Get the Info of the DitchName, as "platform/ditchName"
	 * @return String, DitchName
	 */
	public String getDitchName() {

		String line = "";
		String platformName = getQdConfigReader().get(QdPlatInfo.ChannelName, "platform");
		String ditchName = getQdConfigReader().get(QdPlatInfo.ChannelName, "ditchName");
		// Joins the two channel values with a slash; if either lookup returns null, %s prints it
		// as the text "null", giving results such as "null/abc".
		line = String.format("%s/%s", platformName, ditchName);
		return line;
	}
	
	/**
	 * Get the Info of the DitchID
	 * @return String, DitchId
	 */
	public String getDitchId(){
		return getQdConfigReader().get(QdPlatInfo.ChannelName, "ditchId");
	}
	
	/**
	 * Get the application label of this app.
	 * @return String, appName
	 */
	public String getAppName() {
		String appname = null;
		if (mContext == null)
		{
			Log.e(TAG,"getAppName context is null , can not get the info");
		}
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(mContext.getPackageName(),
					0);
			// The label comes from the package's ApplicationInfo; on NameNotFoundException the
			// method returns null.
			appname = pm.getApplicationLabel(packInfo.applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"getAppName get exception");
			e.printStackTrace();
		}
		return appname;
	}

	/**
	 * @deprecated
	 * @param appId
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@Deprecated
	public Map<String, String> getAllInfo(String appId) throws UnsupportedEncodingException {
		Map<String, String> infos = new HashMap<String, String>();
		List<String> list = getSdkInfo();
		// The indexes follow getSdkInfo's order: 1 is the version and 0 is the provider.
		infos.put("sdk_version", list.get(1));
		infos.put("sdk_name", list.get(0));
		infos.put("channel_name", getDitchName());
		PackageManager pm = mContext.getPackageManager();
		// Only the package-related entries depend on this lookup; if it fails, the map still holds
		// the SDK name, SDK version and channel entries.
		try {
			PackageInfo packInfo = pm.getPackageInfo(mContext.getPackageName(),
					0);
			infos.put("pack_name", packInfo.packageName);
			
			infos.put("app_name",pm.getApplicationLabel(packInfo.applicationInfo).toString());
			
			infos.put("version_code", String.valueOf(packInfo.versionCode));
			infos.put("version_name", packInfo.versionName);
			infos.put("prj_id", appId);
			// Concatenating with "" turns an unset netIp into the text "null", so this key is
			// present even before getNetIpAddr's thread has finished.
			infos.put("net_ip", netIp + "");
			infos.put("local_ip", getLocalHostIp());
			infos.put("mac_addr", getLocalMac());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"getAllInfo get exception");
			e.printStackTrace();
		}
		
		// Just for debug...
		StringBuilder builder = new StringBuilder();
		// Every entry is logged at error level as "[ key : value ], " before the map is returned.
		for(Map.Entry<String, String> entry : infos.entrySet())
			builder.append("[ " + entry.getKey() + " : " + entry.getValue() + " ], ");
		Log.e(QdPlatInfo.class.getName(), builder.toString());
		
		return infos;
	}

	// MAC address of the current wifi connection
	public String getLocalMac() {
		String mac = "";
		// Reads the MAC address that the Wi-Fi service reports for the current connection.
		WifiManager wifiMng = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfor = wifiMng.getConnectionInfo();
		mac = wifiInfor.getMacAddress();
		return mac;
	}
	
	public static void getNetIpAddr() {		
		// Runs the blocking HTTP lookup off the calling thread and returns at once; the result
		// only appears later in the static netIp field, so readers must tolerate null.
		new Thread( new Runnable(){
			@Override
			public void run() {	
				netIp = GetNetIp();	
			}
		}).start();
	}
	
	//获取外网的IP(要访问URL)  
	public static String GetNetIp(){
        URL infoUrl = null;  
        InputStream inStream = null;  
        String ipLine = null;
        HttpURLConnection httpConnection = null;  
        try {  
            // Requests a fixed lookup page; only an HTTP 200 response is parsed, and any other
            // response code returns null.
            infoUrl = new URL("http://1111.ip138.com/ic.asp");  
            URLConnection connection = infoUrl.openConnection();  
            httpConnection = (HttpURLConnection)connection;   
            int responseCode = httpConnection.getResponseCode();  
            if(responseCode == HttpURLConnection.HTTP_OK)  
            {  
                inStream = httpConnection.getInputStream();  
                // The body is decoded as GB2312 and rebuilt line by line, with a newline after
                // each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "gb2312"));  
                StringBuilder strber = new StringBuilder();  
                String line = null;   
                while ((line = reader.readLine()) != null)  
                strber.append(line + "\n");  
                // The address is taken as the text between the first '[' and the next ']', so a
                // page containing "is [x] here" yields "x"; unless both brackets are found, the
                // result stays null.
                int start = strber.indexOf("[");
                int end = strber.indexOf("]", start + 1);
                if(start != -1 && end != -1)
                	ipLine = strber.substring(start + 1, end);  
            }   
        } catch (MalformedURLException e) {  
        	Log.e(TAG,"GetNetIp get MalformedURLEexception");
            e.printStackTrace();  
        } catch (IOException e) {  
        	Log.e(TAG,"GetNetIp get IOException");
            e.printStackTrace();  
        } catch (Exception e) {  
        	Log.e(TAG,"GetNetIp get exception");
            e.printStackTrace();   
        } finally {
        	// The stream and connection are released whichever path was taken; every failure is
        	// logged and ends in a null return.
        	try {
        		if(inStream != null)
        			inStream.close();  
        		if(httpConnection != null)
                    httpConnection.disconnect();  
			} catch (IOException e) {
				Log.e(TAG,"GetNetIp get exception");
				e.printStackTrace();
			}  
		}
        return ipLine;
    }  
    
	//获取手机本地IP(不用访问URL)  
	public static String getLocalHostIp() {
		// Fallback that is returned when no interface has a non-loopback IPv4 address, or when
		// enumeration throws SocketException.
		String ipaddress = "127.0.0.1";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
						// Returns the first match in interface order, so when several networks are
						// active, the address returned depends on the order in which the platform
						// lists them.
						return ipaddress = ip.getHostAddress() + "";
					}
				}
			}
		} catch (SocketException e) {
            Log.e(TAG,"获取本地ip地址失败");
            e.printStackTrace();
        }
		return ipaddress;
	}
	
	public Map<String, String> getCommonSdkInfo()
	{
		Map<String, String> info = new HashMap<String,String>();
		
		String ditchName = getDitchName();
		String ditchId = getDitchId(); //channelid
		// The game id and the SDK version and revision strings come from ComSDKAbstract and
		// CommonSdkFactory; the remaining values are read from this instance's ini sections.
		String commonGameID = ComSDKAbstract.AppId;
		String commonSdkVersion = CommonSdkFactory.getCommonSdkVersion();
		String sdk = getSdkProviderName();
		String sdkVersion = getSdkVersion();
		String svnversion = CommonSdkFactory.getSvnVersion();
		
		info.put("ditchName",ditchName);
		info.put("ditchId",ditchId);
		info.put("commonGameID",commonGameID);
		info.put("commonSdkVersion",commonSdkVersion);
		info.put("sdk",sdk);
		info.put("sdkVersion",sdkVersion);
		info.put("svn_version",svnversion);
		return info;
	}
	public Map<String, String> getAppPackageInfo()
	{
		Map<String, String> map = new HashMap<String,String>();
		// Any exception leaves the map holding whatever entries were put before it was thrown,
		// possibly none.
		PackageManager pm = mContext.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(mContext.getPackageName(),
					0);
			map.put("pack_name", packInfo.packageName);
			
			map.put("app_name",pm.getApplicationLabel(packInfo.applicationInfo).toString());
			
			map.put("version_code", String.valueOf(packInfo.versionCode));
			map.put("version_name", packInfo.versionName);

		} catch (Exception e) {
			Log.e(TAG,"Get AppPackageInfo cause Exception!");
			e.printStackTrace();
		}
		return map;
	}
	
	public Map<String, String> getInstallAppList()
	{
		Log.e(TAG,"getInstallAppList");
		// A TreeMap keeps the result sorted by package name.
		Map<String, String> map = new TreeMap<String, String>();
		PackageManager pm = mContext.getPackageManager();
		try {
			List<PackageInfo> packageInfos = pm
					.getInstalledPackages(0);
			
			for (int i = 0; i < packageInfos.size(); i++) {
				
				PackageInfo packageInfo = packageInfos.get(i);
				
				// Only packages without FLAG_SYSTEM are kept; getSystemAppList applies the
				// opposite test.
				if((packageInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) == 0 )
				{
					String pkg_name = packageInfo.packageName.toString();
					String app_name = packageInfo.applicationInfo.loadLabel(pm).toString();
					map.put(pkg_name, app_name);
				}
			}

		} catch (Exception e) {
			Log.e(TAG,"Get AppList cause Exception!");
			e.printStackTrace();
		}
		return map;
	}
	
	public Map<String, String> getSystemAppList()
	{
		Log.e(TAG,"getSystemAppList");
		Map<String, String> map = new TreeMap<String, String>();
		PackageManager pm = mContext.getPackageManager();
		try {
			List<PackageInfo> packageInfos = pm
					.getInstalledPackages(0);
			
			for (int i = 0; i < packageInfos.size(); i++) {
				
				PackageInfo packageInfo = packageInfos.get(i);
				
				// The opposite test to getInstallAppList: only packages flagged FLAG_SYSTEM are
				// kept.
				if((packageInfo.applicationInfo.flags
						& ApplicationInfo.FLAG_SYSTEM) != 0 )
				{
					String pkg_name = packageInfo.packageName.toString();
					String app_name = packageInfo.applicationInfo.loadLabel(pm).toString();
					map.put(pkg_name, app_name);
				}
			}

		} catch (Exception e) {
			Log.e(TAG,"Get AppList cause Exception!");
			e.printStackTrace();
		}
		return map;
	}
	
	public boolean getForceValidateUserInfo()
	{
		try {
			String result = getQdConfigReader().get(QdPlatInfo.CommonSdkSettings, ComSDKSettingItem.ForceValidateLoginInfo.toString());
			// Defaults to true: only a value that is exactly "false" after trimming turns it off.
			// A null value fails in trim and lands in the catch, which also returns true.
			if (!result.trim().equals("false"))
				return true;
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		
	}
	
	public boolean getForceUseCommonPayNo()
	{
		try {
			String result = getQdConfigReader().get(QdPlatInfo.CommonSdkSettings, ComSDKSettingItem.ForceUseCommonPayNo.toString());
			// The opposite default to getForceValidateUserInfo: only "true" after trimming enables
			// it, and anything else, including a null value caught below, gives false.
			if (!result.trim().equals("true"))
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	public boolean getForceSDKUID()
	{
		try {
			// Follows the same rule as getForceUseCommonPayNo: off unless the value trims to
			// "true".
			String result = getQdConfigReader().get(QdPlatInfo.CommonSdkSettings, ComSDKSettingItem.ForceUseSDKUID.toString());
			if (!result.trim().equals("true"))
				return false;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	public boolean getIsDebugMode()
	{
		try {
			// Reads a plain string key rather than a ComSDKSettingItem; a failure is logged as a
			// warning and treated as false.
			String result = getQdConfigReader().get(QdPlatInfo.CommonSdkSettings, "isDebugMode");
			if (!result.trim().equals("true"))
				return false;
			return true;
		} catch (Exception e) {
			Log.w(TAG,"Get Is Debug Mode Exception");
			return false;
		}
	}
	
	public String getComSdkSettingValue(String key)
	{
		// Gives raw access to any key of the settings section, including keys that have no
		// dedicated getter.
		String result = getQdConfigReader().get(QdPlatInfo.CommonSdkSettings, key);	
		return result;
	}	
}

/*
 * Loads the plugin classes named in the "qdCommonSdkPlugins" section of QdPlatInfo, keeps each one
 * beside its own params map, and passes lifecycle, account, payment and reporting calls to every
 * loaded plugin in load order. The instance is a singleton: getInstance(context, binder) builds it
 * and loads the plugins, and only after that may the no-argument getInstance be used. The plugins
 * list and the pluginParams list stay index-aligned, and onCreate relies on this to give each
 * plugin its settings. A missing class, a failed instantiation or a missing params section ends
 * the process with System.exit(1).
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QdPluginsManager {
	
	/**
	 * Log tag for every message written by this class, set to the fully qualified class name.
	 */
	public static final String TAG = QdPluginsManager.class.getName();
	
	/**
	 * Package prefix used to build plugin class names, both when loading and in judgeExistPlugin.
	 */
	public static final String QDPluginPackageName = "com.obvifen.plugin.";
	
	/**
	 * Set by the first getInstance(context, binder) call and never reset.
	 */
	private static QdPluginsManager instance = null;
	
	/**
	 * Activity passed to each plugin's onCreate; a later getInstance(context, binder) call
	 * replaces it.
	 */
	private Activity mContext = null;
	
	/**
	 * Plugins in the order they were loaded; every forwarding method below walks this list.
	 */
	private List<IPlugin> plugins = new LinkedList<IPlugin>();
	
	/**
	 * The i-th map holds the settings of the i-th plugin in plugins; onCreate pairs them by
	 * position.
	 */
	private List<Map<String, String> > pluginParams = new LinkedList<Map<String,String> >();
	
	/**
	 * Binder passed to each plugin in onCreate; replaced along with mContext on a later
	 * getInstance(context, binder).
	 */
	protected BinderLayer mBinder = null;
	
	/**
	 * Set by the constructor from plugin types and never cleared afterwards.
	 */
	private boolean hasPay = false;
	private boolean hasAlvelia = false;
	private boolean hasRealFace = false;

	public static QdPluginsManager getInstance() {
		if (instance == null) {
			ObvifenLoggerHelper.warning( 
					TAG, 
					"QdPluginsManager has not been initiated! Please call getInstance( context, binder ) first."
					);
			// Logs first, then throws, so a caller that forgets to initialise fails on its first
			// access rather than receiving null.
			throw new NullPointerException();
		}
		return instance;
	}
	
	/**
	 * The plugins are loaded on the first call only. A later call returns the existing instance
	 * with its context and binder replaced by the ones given, so onCreate hands the new ones on.
	 */
	public static QdPluginsManager getInstance( Activity context, BinderLayer binder ) {
		if ( instance != null ) {
			ObvifenLoggerHelper.info( TAG, "QdPluginsManager has been initiated!" );
			instance.mContext = context;
			instance.mBinder = binder;
		}
		else {
			instance = new QdPluginsManager( context, binder ); 
		}
		return instance;
	}
	
	private QdPluginsManager( Activity context, BinderLayer binder ) {
		mContext = context;
		mBinder = binder;
		ObvifenLoggerHelper.info(TAG, "QdPluginsManager Begin");
		
		ClassLoader loader = this.getClass().getClassLoader(); 
		
		// load plugin classses
		Map<String, String > pluginNameList = QdPlatInfo.getInstance().getSection( "qdCommonSdkPlugins" );
		// With no plugin section the constructor returns with both lists empty, so onCreate passes
		// its size check and every forwarding method does nothing.
		if ( pluginNameList == null ) {
			ObvifenLoggerHelper.info(TAG, "QdPluginsManager Get Null PluginList,Just Return!");
			return;
		}
		// Each value is a plugin folder name, and its key also names that plugin's params section.
		// Plugins load in the order this key set iterates.
		for ( String key : pluginNameList.keySet() ) {
			String name = pluginNameList.get( key );
			// A null or blank value is skipped entirely: it loads no plugin and adds no params
			// map.
			if ( name != null && name.trim().length() != 0 ) {
				
				// Example: name "foo" loads com.obvifen.plugin.foo.QdPlugin. That class must
				// implement IPlugin and have an accessible no-argument constructor.
				String className = QDPluginPackageName + name + ".QdPlugin";
				try {
					// Uses the class loader of this class, so plugin classes must be visible to
					// it.
					Class<?> clazz = loader.loadClass( className );		
					// A class that does not implement IPlugin throws ClassCastException here,
					// which none of the catches below handle.
					IPlugin plug = (IPlugin)clazz.newInstance();
					ObvifenLoggerHelper.info(TAG, "get plugin " + plug.getName());
					// The plugin is added before its type is checked, so every loaded plugin
					// receives calls whatever its type bits are.
					plugins.add( plug );
					
					int type = plug.getType();
					// Only the first matching flag is set: pay wins over alvelia, and alvelia over
					// real face. A type of 0x24 sets hasPay only.
					if ( (type & IPlugin.QD_PLUGIN_TYPE_PAY) != 0 ) {
						ObvifenLoggerHelper.info(TAG, "this is pay plugin" );
						hasPay = true;
					}
					else if ( (type & IPlugin.QD_PLUGIN_TYPE_ALVELIA) != 0 ) {
						hasAlvelia = true;
					}
					else if ( (type & IPlugin.QD_PLUGIN_TYPE_REALFACE) != 0 ) {
						hasRealFace = true;
					}
				}catch (ClassNotFoundException e) {
					e.printStackTrace();
					ObvifenLoggerHelper.error(TAG, "Can not load class : " + className );
					// Any load failure terminates the whole process instead of continuing with
					// fewer plugins.
					System.exit( 1 );
				} catch (InstantiationException e) {
					e.printStackTrace();
					ObvifenLoggerHelper.error(TAG, "Can not init a instance of class " + className );
					System.exit( 1 );
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					ObvifenLoggerHelper.fatal(TAG, "Can not init a instance of class " + className + " with illegalAccessException!");
					System.exit( 1 );
				}
		
		// get plugin params
		Map<String, String > pluginParams = QdPlatInfo.getInstance().getSection( key );
		// A params section is looked up under the key of each entry that loaded a plugin; a blank
		// name loads none and needs no section. onCreate exits unless both lists end up the same
		// length, so each plugin needs its own section.
		if ( pluginParams == null ) {
			// A loaded plugin with no section ends the process here, before onCreate could report
			// the size mismatch.
			ObvifenLoggerHelper.alert(TAG, "Plugin " + key + " do not have params section in INI file!");
			System.exit( 1 );
		}
		
		// The section is copied into a new HashMap, so the plugin receives its own map and not the
		// one returned by getSection.
		Map<String, String > params = new HashMap<String, String >();
		for ( String pkey : pluginParams.keySet() ) {
			String pValue = pluginParams.get( pkey );
			params.put( pkey,  pValue );
		}
		// "this." is required because the local variable pluginParams hides the field of the same
		// name.
		this.pluginParams.add( params );
			}
		}
	}
	
	/**
	 * @comment 判断是否包含Pay插件
	 * @return
	 */
	public boolean hasPayPlugin() {
		// True when at least one plugin's type had the pay bit and that bit took priority in the
		// constructor.
		return hasPay;
	}
	
	public boolean hasAlveliaPlugin() {
		return hasAlvelia;
	}
	
	public boolean hasRealFacePlugin() {
		return hasRealFace;
	}
	
	/**
	 * 判断是否存在某个渠道插件
	 * @param str
	 * @return
	 */
	public boolean judgeExistPlugin(String str) {
		// Builds, for example for "foo", the name com.obvifen.plugin.foo.QdPlugin. It uses
		// Class.forName rather than the loaded list, so a class that exists but is not in the
		// config section still yields true. Any exception thrown during lookup or static
		// initialisation yields false.
		boolean isExist = true;
		StringBuffer sBuffer = new StringBuffer( QDPluginPackageName );
		sBuffer.append(str);
		sBuffer.append(".QdPlugin");
		
		
		try {
			Class.forName( sBuffer.toString() );
			
		} catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}
	
	public void onCreate() {
		// The check guarantees that it2 below never runs out before it does.
		if ( plugins.size() != pluginParams.size() ) {
			ObvifenLoggerHelper.alert(TAG, "plugins size is " + plugins.size()
                      + " , not equal pluginParams size " + pluginParams.size() );
			System.exit( 1 );
		}
		ObvifenLoggerHelper.debug(TAG, "onCreate begin" );
		
		Iterator<IPlugin> it = plugins.iterator();
		// Advances in step with it, so each plugin gets the params map loaded alongside it.
		Iterator<Map<String, String > > it2 = pluginParams.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onCreate( mContext, mBinder, it2.next() );
		}
		ObvifenLoggerHelper.debug(TAG, "onCreate end" );
	}
	
	public void onStart() {
		ObvifenLoggerHelper.debug(TAG, "onStart begin" );
		// The same pattern as the methods below: each plugin is called in load order. An exception
		// from one plugin propagates and skips the plugins after it, as well as the end log.
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onStart();
		}
		ObvifenLoggerHelper.debug(TAG, "onStart end" );
	}
	
	public void onResume() {
		ObvifenLoggerHelper.debug(TAG, "onResume begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onResume();
		}
		ObvifenLoggerHelper.debug(TAG, "onResume end" );
	}
	
	public void onPause() {
		ObvifenLoggerHelper.debug(TAG, "onPause begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onPause();
		}
		ObvifenLoggerHelper.debug(TAG, "onPause end" );
	}
	
	public void onRestart() {
		ObvifenLoggerHelper.debug(TAG, "onRestart begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onRestart();
		}
		ObvifenLoggerHelper.debug(TAG, "onRestart end" );
	}
	
	public void onStop() {
		ObvifenLoggerHelper.debug(TAG, "onStop begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onStop();
		}
		ObvifenLoggerHelper.debug(TAG, "onStop end" );
	}
	
	public void onDestroy() {
		ObvifenLoggerHelper.debug(TAG, "onDestroy begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onDestroy();
		}
		ObvifenLoggerHelper.debug(TAG, "onDestroy end" );
	}
	
	public void onNewIntent( Intent intent ) {
		ObvifenLoggerHelper.debug(TAG, "onNewIntent begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onNewIntent( intent );
		}
		ObvifenLoggerHelper.debug(TAG, "onNewIntent end" );
	}
	
	/**
	 * Every plugin receives every result, whatever the requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ObvifenLoggerHelper.debug(TAG, "onActivityResult begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onActivityResult(requestCode, resultCode, data);
		}
		ObvifenLoggerHelper.debug(TAG, "onActivityResult end" );
	}	
	
	public void register() {
		ObvifenLoggerHelper.debug(TAG, "register begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.register();
		}
		ObvifenLoggerHelper.debug(TAG, "register end" );
	}
	
	public void preLogin() {
		ObvifenLoggerHelper.debug(TAG, "login begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			// The log text says "login", but this step forwards preLogin.
			plugin.preLogin();
		}
		ObvifenLoggerHelper.debug(TAG, "login end" );
	}
	
	public void loginSucc() {
		ObvifenLoggerHelper.debug(TAG, "login success" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.loginSucc();
		}
		ObvifenLoggerHelper.debug(TAG, "login end" );
	}
	
	public void logout() {
		ObvifenLoggerHelper.debug(TAG, "logout begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.logout();
		}
		ObvifenLoggerHelper.debug(TAG, "logout end" );
	}
	
	/**
	 * Every loaded plugin receives pay, not only those flagged as pay plugins. They share one
	 * params map, so any change a plugin makes to it is seen by the plugins called after it.
	 */
	public void pay( Map<String, Object > params ) {
		ObvifenLoggerHelper.debug(TAG, "pay begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.pay( params );
		}
		ObvifenLoggerHelper.debug(TAG, "pay end" );
	}
	
	
	/**
	 * Forwards to onPay on every plugin with the same shared map; the log label differs from
	 * pay's, but the closing line matches.
	 */
	public void onPay( Map<String, Object > params ) {
		ObvifenLoggerHelper.debug(TAG, "do payStats" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onPay( params );
		}
		ObvifenLoggerHelper.debug(TAG, "pay end" );
	}
	
	/**
	 * @comment 支付成功统计
	 * @param mybundle
	 */
	public void paySucc(Bundle mybundle ) {
		// Unlike the other forwarding methods, this one writes no end log.
		ObvifenLoggerHelper.debug(TAG, "do pay success stats" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.paySucc(mybundle);
		}
	}
	
	public void onEnterServer( Map<String, Object > params ) {
		ObvifenLoggerHelper.debug(TAG, "onEnterServer begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onEnterServer(params);
		}
		ObvifenLoggerHelper.debug(TAG, "onEnterServer end" );
	}
	
	public void onCreateRole( Map<String, Object > params ) {
		ObvifenLoggerHelper.debug(TAG, "onCreateRole begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onCreateRole(params);
		}
		ObvifenLoggerHelper.debug(TAG, "onCreateRole end" );
	}
	
	/**
	 * @comment 角色升级上报
	 * @param params
	 */
	public void onLevelUp( Map<String, Object > params ) {
		ObvifenLoggerHelper.debug(TAG, "onLevelUp begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onLevelUp(params);
		}
		ObvifenLoggerHelper.debug(TAG, "onLevelUp end" );
	}
	
	public void onAlvelia( Map<String, Object > params ) {
		// Forwards to every plugin, whether or not hasAlvelia is set; the closing log reuses the
		// onLevelUp text.
		ObvifenLoggerHelper.debug(TAG, "onAlvelia" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.onAlvelia(params);
		}
		ObvifenLoggerHelper.debug(TAG, "onLevelUp end" );
	}
	
	
	/**
	 * @comment 首次进入游戏时通知各插件
	 * @param platformuid
	 */
	public void firstEnter(String platformuid) {
		ObvifenLoggerHelper.debug(TAG, "firstEnter begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			// Each plugin receives the same uid string, in load order.
			plugin.firstEnter(platformuid);
		}
		ObvifenLoggerHelper.debug(TAG, "firstEnter end" );
	}
	
	/**
	 * @comment 实名认证
	 */
	public void faceRecognition(Map<String, Object > params) {
		ObvifenLoggerHelper.debug(TAG, "faceRecognition begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			// Sent to every plugin, whatever hasRealFace holds.
			plugin.faceRecognition(params);
		}
		ObvifenLoggerHelper.debug(TAG, "faceRecognition end" );
	}
	
	/**
	 *@comment 打开游戏内引导界面
	 */
	public void openGuideWebview(Map<String, Object > params) {
		ObvifenLoggerHelper.debug(TAG, "openGuideWebview begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.openGuideWebview(params);
		}
		ObvifenLoggerHelper.debug(TAG, "openGuideWebview end" );
	}
	
	/**
	 * @comment 打开通知栏
	 */
	public void openNotification() {
		ObvifenLoggerHelper.debug(TAG, "openNotification begin" );
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.openNotification();
		}
		ObvifenLoggerHelper.debug(TAG, "openNotification end" );
	}
	
	/**
	 * @comment 检测push是否打开
	 */
	public String isCheckPushOpen() {
		ObvifenLoggerHelper.debug(TAG, "isCheckPushOpen begin" );
		// Returns "true" as soon as any plugin answers "true", skipping the rest. Otherwise it
		// returns the last plugin's answer, or "" when no plugins are loaded.
		String isCheckPushOpen ="";
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			isCheckPushOpen = plugin.isCheckPushOpen();
			if( isCheckPushOpen.equals("true") ){
				break;
			}
		}
		ObvifenLoggerHelper.debug(TAG, "isCheckPushOpen end,isCheckPushOpen="+isCheckPushOpen );
		return isCheckPushOpen;
	}
	
	/**
	 *@comment 获取第三方平台uid
	 */
	public void getSdkUid(JSONObject json) {
		ObvifenLoggerHelper.debug(TAG, "getSdkUid begin" );
		// The same JSONObject is handed to each plugin in turn, so entries one plugin adds are
		// visible to the plugins after it.
		Iterator<IPlugin> it = plugins.iterator();
		while( it.hasNext() ) {
			IPlugin plugin = it.next();
			plugin.getSdkUid(json);
		}
		ObvifenLoggerHelper.debug(TAG, "getSdkUid end" );
	}
	
}

/*
 * Wraps the QDAlveliaSdk customer-service SDK as a plugin for the host framework. onCreate builds
 * the SDK, registers its listeners, initializes it with the app id and ditchId, and picks a log
 * directory. Later lifecycle calls pass it role data and open its pages. Results go back to the
 * host through mBinder.callback as Bundles, sent from SDK listener callbacks and from short
 * background threads. The SDK, binder and activity sit in static fields, so onCreate must run
 * before any other hook, and all instances share them.
 */
package com.obvifen.plugin.Alvelia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.IPlugin;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.alvelia.sdk.QDAlveliaSdk;
import com.alvelia.sdk.USCheckSvip;
import com.alvelia.sdk.utils.USListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QdPlugin extends IPlugin {

	public static String TAG = QdPlugin.class.getName();

	/**
	 * Static but assigned through this in onCreate, so a later onCreate replaces the activity for
	 * every instance.
	 */
	private static Activity mContext = null;
	private static String logPath = "";
	private boolean turnOff = false;
	private static BinderLayer mBinder = null;
	/**
	 * Reused across message callbacks rather than created anew, so keys from earlier callbacks
	 * stay in it.
	 */
	private static Bundle bundle = null;
	private static QDAlveliaSdk alveliaSDK = null;

	@Override
	public String getVersion() {
		return "V3.0.0";
	}

	@Override
	public String getName() {
		return "Alvelia";
	}

	@Override
	public String getDescription() {
		return "Obvifen Web User Service Module " + getVersion();
	}

	@Override
	public int getType() {
		return QD_PLUGIN_TYPE_ALVELIA;
	}

	@Override
	public void onCreate(Activity activity, BinderLayer binder,
			Map<String, String> initParams) {
		ObvifenLoggerHelper
				.info(TAG, "Alvelia module call on create1");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin onCreate");
		this.mContext = activity;
		this.mBinder = binder;
		// Only logs; the switch state itself is read later through getQQIcon.
		USListener switchListener = new USListener() {
			@Override
			public void qdServiceCallFunc() {
				// 客服开关状态回调
				ObvifenLoggerHelper.info(TAG, "Alvelia is ready");
			}
		};
		alveliaSDK = new QDAlveliaSdk();
		alveliaSDK.setSwitchListener(switchListener);
		alveliaSDK.setMessageListener(new USListener() {
			@Override
			public void qdServiceCallFunc() {
				
				// Joining with "" turns the count into a string, the only value type these Bundles
				// carry.
				String msgNum = alveliaSDK.getMsgNum()+"";
				if(bundle == null){
					bundle = new Bundle();
				}
				bundle.putString("alvelia_num", msgNum);
				bundle.putString("alvelia_callback", "customer_state");
				bundle.putString("alvelia_switch", alveliaSDK.getQQIcon()+"");
				ObvifenLoggerHelper.info(TAG, "客服消息回复");
				ObvifenLoggerHelper.info(TAG, "bundle is "+bundle.toString());
				Log.i(TAG, "alvelia switch is"+alveliaSDK.getStatus());
		        // Status 0 and an empty message go with the bundle; the "customer_state" tag
		        // separates this push from the one in preLogin, which carries only the switch
		        // value.
		        mBinder.callback.commonCallFunc(ICommonCallback.Do_Send_Alvelia_Data, 0, "", bundle);
			}

		});
		// trim() removes stray whitespace from the configured id before it reaches initCore.
		String ditchId = QdPlatInfo.getInstance().getDitchId().trim();
		String appId = QdPlatInfo.getCommAppid(mContext);
		ObvifenLoggerHelper.info(TAG, "app id is " + appId);
		ObvifenLoggerHelper.info(TAG, "ditchId is " + ditchId);
		alveliaSDK.initCore(mContext, appId, ditchId);

		String fileName = "alvelia.log";// 日志文件名
		File outputFile = null;

		// Fall back to a default log name when none is set
		if (fileName != null && !fileName.equals("")) {
			// getExternalFilesDir creates and returns a directory of this name, so logPath is a
			// folder path. It returns null when shared storage is unavailable, and the check below
			// then leaves logPath at its previous value, initially empty.
			outputFile = mContext.getExternalFilesDir(fileName);
		} else {
			outputFile = mContext.getExternalFilesDir("x3dgame.log");
		}

		if (outputFile != null) {
			logPath = outputFile.toString();
		}
	}

	/**
	 * 登录前
	 */
	@Override
	public void preLogin() {
		super.preLogin();
		// The switch state is read and sent from a new thread, so preLogin returns before the host
		// receives the Bundle.
		new Thread() {
			public void run() {
				super.run();
				Log.i(TAG, "alvelia preLogin status is "+alveliaSDK.getQQIcon());
				Bundle tempBundle = new Bundle();
				tempBundle.putString("alvelia_switch", alveliaSDK.getQQIcon()+"");
				mBinder.callback.commonCallFunc(ICommonCallback.Do_Send_Alvelia_Data, 0, "", tempBundle);
			};
		}.start();
	}

	@Override
	public void onEnterServer(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia module call on enterServer");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin onEnterServer");
		String serverid = "";
		String roleid = "";
		String uid = "";
		String level = "";
		String username = "";
		String charge = "";
		String vip = "";
		ObvifenLoggerHelper.info(TAG, "项目组的参数 " + data.toString());
		// String.valueOf turns a missing key into the text "null"; for example, an absent "vip"
		// reaches the SDK as "null".
		serverid = String.valueOf(data.get("sid"));
		roleid = String.valueOf(data.get("rid"));
		uid = String.valueOf(data.get("platformUserId"));
		level = String.valueOf(data.get("roleLevel"));
		username = String.valueOf(data.get("roleName"));
		charge = String.valueOf(data.get("charge"));
		vip = String.valueOf(data.get("vip"));
		
		// The charge read from data is replaced here; setParams receives the value from
		// QCentroSDK.
		charge = QCentroSDK.getInstance().getHistoricalTreasure();
		Log.i(TAG, "getHistoricalTreasure:"+charge);
		Map<String, String> info = new HashMap<String, String>();
		info.put("serverid", serverid);
		info.put("uid", uid);
		info.put("username", username);
		info.put("roleid", roleid);
		info.put("level", level);
		info.put("charge", charge);
		info.put("vip", vip);
		Log.d(TAG, "USUserInfo PARAMS_ROLE_LEVEL" + level);
		ObvifenLoggerHelper.info(TAG,
				"调用setParams的参数 " + info.toString());
		alveliaSDK.setParams(info);
		ObvifenLoggerHelper.info(TAG, "客服参数 " + alveliaSDK.getParams().toString());
		alveliaSDK.enterServer(mContext);
		ObvifenLoggerHelper.info(TAG, "end enterserver");
		// Runs after setParams and enterServer, so the parameters above are already in the SDK
		// when checking starts.
		USCheckSvip.startChecking(mContext);
		new Thread() {
			public void run() {
				super.run();
				try {
					// Waits 2000 ms before reading the SVIP icon map; if the map or its "statu" or
					// "is_auth" entry is missing, the exception is caught below and no
					// Do_Check_Svip callback is sent.
					Thread.sleep(2000);
					Log.i(TAG, "svip onCreate is"+alveliaSDK.getSVIPIcon().toString());
					Bundle tempBundle = new Bundle();
					tempBundle.putString("statu", alveliaSDK.getSVIPIcon().get("statu").toString());
					tempBundle.putString("is_auth", alveliaSDK.getSVIPIcon().get("is_auth").toString());
					mBinder.callback.commonCallFunc(ICommonCallback.Do_Check_Svip, 0, "", tempBundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
            };
        }.start();
	}

	@Override
	public void onCreateRole(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia module call on createRole");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin onCreateRole");
		String roleLevel = "";
		roleLevel = String.valueOf(data.get("roleLevel"));
		ObvifenLoggerHelper.info(TAG, "role Level is " + roleLevel);
		// Only the level parameter is passed here; the other role values are not touched.
		alveliaSDK.setSingleParam("level", roleLevel);

	}

	@Override
	public void onLevelUp(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia module call on levelUp");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin onLevelUp");
		String roleLevel = "";
		roleLevel = String.valueOf(data.get("roleLevel"));
		ObvifenLoggerHelper.info(TAG, "roleLevel is " + roleLevel);
		alveliaSDK.setSingleParam("level", roleLevel);

	}

	@Override
	public void onAlvelia(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia onAlvelia");
				
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin Alvelia onAlvelia:"+data.toString());
		
		ObvifenLoggerHelper.info(TAG,
				data.toString());
		// A missing or unknown alveliaAction does nothing.
		String action = String.valueOf(data.get("alveliaAction"));
		if (action.equals("showQuesPage")) {
			showQuesPage(data);
		} else if (action.equals("showSVIPPage")) {
			showSVIPPage(data);
		} else if (action.equals("alveliaSwitch")) {
			alveliaSwitch(data);
		} else if (action.equals("showChatView")) {
			showChatView(data);
		} else if (action.equals("showChatPage")) {
			showChatPage(data);
		}
	}

	private void showChatPage(Map<String, Object> data) {
		alveliaSDK.startChatPage(mContext);
	}

	private void showQuesPage(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"showQuesPage");
		String charge = "";
		String vip = "";
		String roleName = "";
		String userlevel = "";
		charge = String.valueOf(data.get("charge"));
		vip = String.valueOf(data.get("vip"));
		roleName = String.valueOf(data.get("username"));
		// The level comes from the "userlevel" key here, unlike "roleLevel" in onCreateRole and
		// onLevelUp.
		userlevel = String.valueOf(data.get("userlevel"));
		alveliaSDK.setSingleParam("charge", charge);
		alveliaSDK.setSingleParam("vip", vip);
		alveliaSDK.setSingleParam("username", roleName);
		alveliaSDK.setSingleParam("level", userlevel);
		// logPath is empty if onCreate found no external directory.
		alveliaSDK.startQuesPage(mContext, logPath);

	}

	private void showSVIPPage(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"showSVIPPage");
		String charge = "";
		String vip = "";
		String roleName = "";
		charge = String.valueOf(data.get("charge"));
		vip = String.valueOf(data.get("vip"));
		roleName = String.valueOf(data.get("username"));
		alveliaSDK.setSingleParam("charge", charge);
		alveliaSDK.setSingleParam("vip", vip);
		alveliaSDK.setSingleParam("username", roleName);
		alveliaSDK.startSVIPPage(mContext);

	}

	private void alveliaSwitch(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG,
				"alveliaSwitch");
		String openFlag = "";
		openFlag = String.valueOf(data.get("openFlag"));
		if (openFlag != null) {
			// Only the exact string "1" turns the SDK on; any other value, including "null" for a
			// missing key, turns it off.
			if (openFlag.equals("1")) {
				alveliaSDK.setOn(true);
			} else {
				alveliaSDK.setOn(false);
			}
		}
	}

	private void showChatView(Map<String, Object> data) {
		ObvifenLoggerHelper.info(TAG, "showChatView");

		String showViewFlag = "";
		showViewFlag = String.valueOf(data.get("viewFlag"));
		// Only "0", ignoring surrounding spaces, passes false; a missing key gives "null" and so
		// passes true.
		if (showViewFlag != null && showViewFlag.trim().equals("0")) {
			alveliaSDK.startChatView(mContext, false);
		} else {
			alveliaSDK.startChatView(mContext, true);

		}
	}

	@Override
	public void onDestroy() {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia module call on destory");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin onDestroy");
		alveliaSDK.onDestory();
	}

	@Override
	public void logout() {
		ObvifenLoggerHelper.info(TAG,
				"Alvelia module call on logout");
		Log.i(TAG, "com.obvifen.plugin.Alvelia.QdPlugin logout");
		alveliaSDK.logout();
	}
}

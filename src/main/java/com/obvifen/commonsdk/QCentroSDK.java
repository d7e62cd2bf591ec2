/*
 * Exposes the game-facing SDK as a singleton that forwards each request to one shared IBinderCall.
 * initSDK must run first: it creates a BinderLayer for the activity and sends the init action.
 * Until then the other forwarding methods do nothing, because each checks currentInstance for
 * null. Each method builds a string-keyed map or passes none, then calls doCallFunc with a fixed
 * action code and no args or finish callback. The binder, its activity and the historical-treasure
 * value live in static fields, so all callers share them.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK Interface
 */
public class QCentroSDK {

	public static String TAG = QCentroSDK.class.getSimpleName();
	private static QCentroSDK sdkInstance = null;
	/**
	 * Public and static, so every caller shares it; it stays null until initSDK and is replaced
	 * whenever initSDK sees a different activity.
	 */
	public static IBinderCall currentInstance = null;
	/**
	 * Kept only to tell, by reference comparison, whether initSDK was given a new activity.
	 */
	private static Activity currentActivity = null;
	
	/* Construction Function */
	private QCentroSDK() {
	}

	/**
	 * Creates the instance lazily on the first call and returns that same one afterwards.
	 */
	public static QCentroSDK getInstance() {
		if (sdkInstance == null) {
			sdkInstance = new QCentroSDK();
		}
		return sdkInstance;
	}

	/**
	 * create the class which support IBinder Interface.
	 * @param act
	 * @param callback
	 */
	private void initBinderCall(Activity act, ICommonCallback callback) {
		/// create BinderLayer
		if (null == currentInstance || act != currentActivity) {
			// Created again only for a new activity (e.g. the host activity was recreated), which
			// then comes with its callback; the same activity keeps its binder and callback.
			currentActivity = act;
			currentInstance = new BinderLayer(act, callback);
		}
	}

	/**
	 * set app info
	 *
	 * @param act app context
	 * @param appId app id
	 * @param appKey app key
	 */
	public void initSDK(Activity act, String appId, String appKey, ICommonCallback callback) {
		// Leaves currentInstance non-null, which is why the init call below needs no null check.
		this.initBinderCall(act, callback);

		Map<String, Object> parameter = new HashMap<>();
		parameter.put("appid", appId);
		parameter.put("appkey", appKey);
		// Passes the app id and key under "appid" and "appkey"; calling initSDK again sends the
		// init action again, even with the same activity.
		currentInstance.doCallFunc(IBinderCall.Action_Qd_Init, null, parameter, null);
	}

	/**
	 * 登录SDK，默认登录方式
	 */
	public void loginSDK() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_Open_Common_Login, null, null, null);
	}

	/**
	 * Cancel login
	 */
	public void logoutSDK() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_Logout, null, null, null);
	}

	/**
	 * Invoke sdk pay ui
	 * @param payInfo - @PayData Model
	 */
	public void pay(PayData payInfo) {

		if(null != currentInstance) {

			Map<String, Object> parameter = new HashMap<String, Object>();
			// Numeric and id fields become strings, e.g. price 600 becomes "600" and exchange 1.0f
			// becomes "1.0". String.valueOf turns a null id into the text "null", while name
			// fields go in unchanged and may be null.
			parameter.put("price", String.valueOf(payInfo.price));
			parameter.put("amount", String.valueOf(payInfo.amount));
			parameter.put("rid", String.valueOf(payInfo.roleId));
			parameter.put("platformUserId", String.valueOf(payInfo.userId));
			parameter.put("platformUserName", payInfo.userName);
			parameter.put("sid", String.valueOf(payInfo.serverId));
			parameter.put("serverName", payInfo.serverName);
			parameter.put("moneyName", payInfo.moneyName);
			parameter.put("exchange", String.valueOf(payInfo.exchange));
			parameter.put("roleName", payInfo.roleName);
			parameter.put("description", payInfo.desc);
			// The order number is sent under "extra" and the extra message under "ext1".
			parameter.put("extra", payInfo.order);
			parameter.put("ext1", payInfo.extra);

			currentInstance.doCallFunc(IBinderCall.Action_Qd_Open_Pay, null, parameter, null);
		}
	}

	/**
	 * 支付限额 自动实名认证
	 */
	public void openPayLimit() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Open_Pay_Limit, null, null, null);
	}

	/**
	 * 检查防沉迷
	 */
	public void checkAntiStatus() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Check_Anti, null, null, null);
	}

	/**
	 * 进入实名认证
	 */
	public void openRealView() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Open_Real_View, null, null, null);
	}
	
	/**
	 * 暂停
	 */
	public void onPause() {
		// Like the other lifecycle forwards below, this carries no data; the binder gets only the
		// action code.
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Pause, null, null, null);
	}
	/**
	 * 开启
	 */
	public void onStart() {
		if(null != currentInstance)
		currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Start, null, null, null);
	}
	/**
	 * 继续
	 */
	public void onResume() {
		if(null != currentInstance)
		currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Resume, null, null, null);
	}
	/**
	 * 停止
	 */
	public void onStop() {
		if(null != currentInstance)
		currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Stop, null, null, null);
	}
	/**
	 * 重启
	 */
	public void onRestart() {
		if(null != currentInstance)
		currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Restart, null, null, null);
	}
	/**
	 * 关闭
	 */
	public void onDestroy() {
		if(null != currentInstance)
		currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Destroy, null, null, null);
	}
	/**
	 * new intent data pass
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {

		if(null != currentInstance) {

			Map<String, Object> parameter = new HashMap<String, Object>();
			parameter.put("intent", intent);
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_NewIntent, null, parameter, null);
		}
	}
	/**
	 * Activity result pass
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(null != currentInstance) {
			Map<String, Object> parameter = new HashMap<String, Object>();
			// The two codes are boxed to Integer; data may be null when the finished activity
			// returned no intent.
			parameter.put("requestCode", requestCode);
			parameter.put("resultCode", resultCode);
			parameter.put("data", data);
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Activity_Result, null, parameter, null);
		}
	}

	/**
	 * 调用SDK退出
	 */
	public void exitSDK() {

		// Sends Action_Qd_Do_Sdk_Quit (17); exitGame below sends the separate Action_Qd_Exit (11),
		// so the two are not interchangeable.
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_Do_Sdk_Quit, null, null, null);
	}

	/**
	 * 游戏退出
	 */
	public void exitGame() {
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_Exit, null, null, null);
	}

	/**
	 * 提交角色信息
	 * @param userInfo - @UserData Model
	 */
	public void uploadUserData(UserData userInfo) {

		if(null != currentInstance) {

			// The map is built before the type is checked, so a type other than the three below
			// builds it but sends nothing.
			Map<String, Object> userInfoMap = new HashMap<String, Object>();
			userInfoMap.put("rid", userInfo.roleId);
			userInfoMap.put("roleName", userInfo.roleName);
			userInfoMap.put("platformUserId", userInfo.userId);
			userInfoMap.put("platformUserName", userInfo.userName);
			userInfoMap.put("sid", userInfo.serverId);
			userInfoMap.put("serverName", userInfo.serverName);
			userInfoMap.put("roleLevel", userInfo.roleLevel);
			userInfoMap.put("roleCTime", userInfo.roleCTime);

			if (userInfo.type == GAME_ACTION.CREATE_ROLE) {// 创建角色
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Create_Role, null, userInfoMap, null);
			} else if (userInfo.type == GAME_ACTION.ENTER_SERVER) {// 进入游戏
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Enter_Server, null, userInfoMap, null);
			} else if(userInfo.type == GAME_ACTION.ROLE_LEVEL_UP) {// 角色升级
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Level_Up, null, userInfoMap, null);
			}
		}
	}


	/**
	 * send statistics
	 * @param action
	 */
	public void sendStatistics(GAME_ACTION action) {

		if(null != currentInstance) {

			// Only these three actions send anything, each with no arguments; any other value,
			// including null, is ignored.
			if(action == GAME_ACTION.LOAD_RESOURCE) {
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Load_Resource, null, null, null);

			} else if(action == GAME_ACTION.SELECT_SERVER) {
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Select_Server, null, null, null);

			} else if(action == GAME_ACTION.LOGIN_GAME) {
				currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Login_Game, null, null, null);
			}
		}
	}
	/**
	 * open platform web page
	 * @param parameters
	 */
	public void openAlvelia(Map<String, Object> parameters) {

		// The caller's map is passed on as given, so a null map goes through as null.
		if(null != currentInstance)
			currentInstance.doCallFunc(IBinderCall.Action_Qd_On_Alvelia, null, parameters, null);
	}

	public String getHistoricalTreasure() {
		// Reads a static field on BinderLayer, so the value is shared by every caller rather than
		// held by this object, and it can be read even before initSDK.
		return BinderLayer.sHistoricalTreasure;
	}

	public void setHistoricalTreasure(String str) {
		BinderLayer.sHistoricalTreasure = str;
	}

}

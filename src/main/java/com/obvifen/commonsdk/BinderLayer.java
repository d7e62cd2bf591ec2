package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.util.Map;

import cn.obvifen.sdk.QdRegisterCallback;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RoleStatis;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

/**
 * 通用层：QCentroSDK 发来的每个动作码交给平台SDK（QdSdkManager）和插件（QdPluginsManager），
 * 结果通过 ICommonCallback 回给游戏。
 */
public class BinderLayer implements IBinderCall {

	public static final String TAG = BinderLayer.class.getName();

	// 累计充值，由游戏设置，进服时交给插件
	public static String sHistoricalTreasure = null;
	// 当前登录的平台用户id，注销后为空
	public static String uidS = null;
	// 实名认证结果：user_type、gift_qualification
	public static String isAnti = null;
	public static String isAntiGift = null;

	public ICommonCallback callback;
	private Activity mActivity;
	private Bundle mActivityInstance = null;
	private QdPluginsManager mPlugins;

	public BinderLayer(Activity act, ICommonCallback callback) {
		mActivity = act;
		this.callback = callback;
		QdPlatInfo.getInstance(act);
		QdDeviceInfo.getInstance(act);
		ObvifenLoggerHelper.Initial(act);
		mPlugins = QdPluginsManager.getInstance(act, this);
		mPlugins.onCreate();
	}

	@Override
	public Bundle getActivityInstance() {
		return mActivityInstance;
	}

	@Override
	public void setActivityInstance(Bundle bundle) {
		mActivityInstance = bundle;
	}

	@Override
	public void doCallFunc(int actionCode, String[] args, Map<String, Object> tableArgs, Runnable finishCallback) {
		ObvifenLoggerHelper.debug(TAG, "doCallFunc " + actionCode + " " + tableArgs);
		switch (actionCode) {
		case Action_Qd_Init:
			init((String) tableArgs.get("appid"), (String) tableArgs.get("appkey"));
			break;
		case Action_Qd_Open_Common_Login:
			login();
			break;
		case Action_Qd_Logout:
			QdSdkManager.getInstance().logout(mActivity);
			break;
		case Action_Qd_Open_Pay:
			pay(tableArgs);
			break;
		case Action_Check_Anti:
			sendAntiSign();
			break;
		case Action_Open_Real_View:
			RealCommWithoutPhoneActivity.start(mActivity, this);
			break;
		case Action_Qd_Do_Sdk_Quit:
			// 平台没有退出界面，直接退出
			callback.commonCallFunc(ICommonCallback.Do_Game_Exit, 0, "", null);
			break;
		case Action_Qd_Exit:
			mPlugins.onDestroy();
			QdSdkManager.getInstance().Ondestroy();
			break;
		case Action_Qd_On_Resume:
			mPlugins.onResume();
			QdSdkManager.getInstance().onResume();
			break;
		case Action_Qd_On_Pause:
			mPlugins.onPause();
			QdSdkManager.getInstance().onPause();
			break;
		case Action_Qd_On_Start:
			mPlugins.onStart();
			break;
		case Action_Qd_On_Restart:
			mPlugins.onRestart();
			break;
		case Action_Qd_On_Stop:
			mPlugins.onStop();
			break;
		case Action_Qd_On_Destroy:
			mPlugins.onDestroy();
			break;
		case Action_Qd_On_Activity_Result:
			mPlugins.onActivityResult((Integer) tableArgs.get("requestCode"), (Integer) tableArgs.get("resultCode"), (Intent) tableArgs.get("data"));
			break;
		case Action_Qd_On_NewIntent:
			mPlugins.onNewIntent((Intent) tableArgs.get("intent"));
			break;
		case Action_Qd_On_Create_Role:
			mPlugins.onCreateRole(tableArgs);
			roleStatis(tableArgs, RoleStatis.AC_CREATE_ROLE);
			break;
		case Action_Qd_On_Level_Up:
			mPlugins.onLevelUp(tableArgs);
			roleStatis(tableArgs, RoleStatis.AC_ROLE_LEVEL_UP);
			break;
		case Action_Qd_On_Enter_Server:
			mPlugins.onEnterServer(tableArgs);
			break;
		case Action_Qd_On_Alvelia:
			mPlugins.onAlvelia(tableArgs);
			break;
		default:
			ObvifenLoggerHelper.info(TAG, "no handler for action " + actionCode);
			break;
		}
	}

	/**
	 * 平台SDK用 appid 作游戏id、渠道id取配置的 ditchId、appkey 作登录签名key；平台注销时通知插件并回调120
	 */
	private void init(String appid, String appkey) {
		ComSDKAbstract.AppId = appid;
		ComSDKAbstract.AppKey = appkey;
		QdPlatInfo info = QdPlatInfo.getInstance();
		QdSdkManager.getInstance().init(mActivity, appid, info.getDitchId(), appkey, appid, info.getAppName(), appkey, true,
				new QdRegisterCallback() {
					public void callback(int resultCode, String des) {
					}
				});
		QdSdkManager.getInstance().setLogoutListen(new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					uidS = null;
					QdSdkManager.getInstance().hideFloat(mActivity);
					mPlugins.logout();
					callback.commonCallFunc(ICommonCallback.Do_Logout_Success, 0, "", null);
				}
				return true;
			}
		}), mActivity);
		callback.commonCallFunc(ICommonCallback.Do_Init_Success, 0, "", null);
	}

	private void login() {
		mPlugins.preLogin();
		QdSdkManager.getInstance().login(mActivity, new QdLoginCallback() {
			public void callback(int flag, String msg, QdLoginResult result) {
				if (flag != QdLoginCallback.SUCCEEDED) {
					callback.commonCallFunc(flag == QdLoginCallback.USER_QUIT ? ICommonCallback.Do_Login_Cancel
							: ICommonCallback.Do_Login_Fail, flag, msg, null);
					return;
				}
				uidS = result.userId;
				QdConfig.set(QdConfig.Qd_ComSdk_Token, result.token);
				QdConfig.set(QdConfig.Qd_ComSdk_Time, result.time);
				mPlugins.loginSucc();
				QdSdkManager.getInstance().showFloat(mActivity);
				Bundle bundle = new Bundle();
				bundle.putString("uid", result.userId);
				bundle.putString("plat_user_name", result.userName);
				bundle.putString(QdConfig.Qd_ComSdk_Token, result.token);
				bundle.putString(QdConfig.Qd_ComSdk_Time, result.time);
				bundle.putString("commonGameID", ComSDKAbstract.AppId);
				callback.commonCallFunc(ICommonCallback.Do_Common_Login_Success, 0, msg, bundle);
			}
		});
	}

	/**
	 * 道具名作为充值界面标题，描述作为 item_desc，游戏订单信息作为 ext
	 */
	private void pay(Map<String, Object> data) {
		mPlugins.onPay(data);
		QdSdkManager.getInstance().pay(mActivity, "0", QdPlatInfo.getInstance().getAppName(),
				Integer.parseInt((String) data.get("price")), (String) data.get("moneyName"),
				(String) data.get("description"), (String) data.get("extra"), new QdPayCallback() {
					public void onPayFinish(PayCallbackInfo info) {
						Bundle bundle = new Bundle();
						bundle.putDouble("money", info.money);
						if (info.statusCode == 0) {
							mPlugins.paySucc(bundle);
							callback.commonCallFunc(ICommonCallback.Do_Pay_Success, 0, info.desc, bundle);
						} else {
							callback.commonCallFunc(ICommonCallback.Do_Pay_Cancel, info.statusCode, info.desc, bundle);
						}
					}
				});
	}

	/**
	 * 回报当前已知的实名结果；未实名时 user_type 与 gift_qualification 为 "0"
	 */
	private void sendAntiSign() {
		String userType = isAnti == null ? "0" : isAnti;
		String gift = isAntiGift == null ? "0" : isAntiGift;
		Bundle bundle = new Bundle();
		bundle.putString("user_type", userType);
		bundle.putString("gift_qualification", gift);
		bundle.putString("datatocp", "{\"user_type\":\"" + userType + "\",\"gift_qualification\":\"" + gift + "\"}");
		callback.commonCallFunc(ICommonCallback.Do_Retuen_Anti_Sign, 0, "", bundle);
	}

	private void roleStatis(Map<String, Object> data, String ac) {
		Bundle bundle = new Bundle();
		bundle.putString(QdSdkManager.SEVER_ID, (String) data.get("sid"));
		bundle.putString(QdSdkManager.SEVER_NAME, (String) data.get("serverName"));
		bundle.putString(QdSdkManager.ROLE_ID, (String) data.get("rid"));
		bundle.putString(QdSdkManager.ROLE_NAME, (String) data.get("roleName"));
		bundle.putString(QdSdkManager.ROLE_LEVEL, (String) data.get("roleLevel"));
		QdSdkManager.getInstance().rolestatis(mActivity, bundle, ac);
	}
}

/*
 * Connects a game host's calls to QCentroSDK and sends the SDK's callback results back to the host
 * as named events through disPatchEventWithParams. One instance, reached through getInstance,
 * keeps the user and role data that later calls read. The login-success callback fills the user
 * fields and sdkSetRoleWithParams fills the role fields; pay, role uploads and the Alvelia page
 * requests then use them. sdkInitializeWithParams has to run first, because it registers the
 * callback, sets appID and resets the static status fields. The first openSVIP call after an init
 * sends the enter-server upload and starts the anti-addiction check; later calls open the SVIP
 * page instead.
 */
package com.dorratro.extension;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adobe.air.BaseFunction;
import com.obvifen.commonsdk.GAME_ACTION;
import com.obvifen.commonsdk.ICommonCallback;
import com.obvifen.commonsdk.PayData;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.UserData;
import com.obvifen.sourcecodes.QdConfigIni;
import com.alvelia.sdk.QDAlveliaSdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DorraTroFunction extends BaseFunction {
	
	private static final String TAG = "DorraTroFunction";
	
	/**
	 * Returns the one instance kept by the holder class; the constructor is private, so no other
	 * instance can be made.
	 */
	public static DorraTroFunction getInstance(){
		return DorraTroFunctionHolder.instance;
	}
	private DorraTroFunction(){
		
	}
	/**
	 * The JVM initializes this holder class once, on the first getInstance call, and only then
	 * creates the instance.
	 */
	private static class DorraTroFunctionHolder{
		private static final DorraTroFunction instance = new DorraTroFunction();
	}
	// init sdk
	private Boolean isInitSuccess = false;
	//user info params
	private String userID;
	private String userName;
	private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String roleCreateTime;
    
    // Alvelia params
    private static String appID;
    /**
     * Sent to the game as "cf". It becomes 1 only when _sendAlveliaData finds an "Alvelia" plugin
     * entry, and _clearStatus sets it back to 0.
     */
    private static int isShowKefu;
    /**
     * Sent as "cnum". It is taken from the SDK's "alvelia_num" value and reset to 0 by each init.
     */
    private static int msgCount = 0;
    
    //Svip and htreasure
    private static String vipLevel = "0";
    /**
     * Set by openSVIP. It is passed as "charge" to every Alvelia page and, as a string, to
     * setHistoricalTreasure.
     */
    private static int chargeAmount = 0;
    /**
     * The "statu" value from the svip-check callback, sent as "svip" in every PAY_Client event.
     */
    private static String statu = "0";
    
    // Anti-Addiction variables
    private static boolean isOpenSVIPirect;
    /**
     * False after each init, so the first openSVIP call takes the enter-server branch; that call
     * then sets it to true.
     */
    private static boolean isClickShow = false;

    /**
     * These six hold the last known anti-addiction values. A callback that leaves a field empty
     * keeps the stored value rather than clearing it.
     */
    private static String anti_addiction = "0";
    private static String user_type = "0";
    private static String gift_qualification = "0";
    private static String anti_exp_switch = "0";
    private static String anti_tips_switch = "0";
    private static String anti_item_switch = "0";
    
	/**
	 * Set by the first openSVIP call and never reset by _clearStatus. From then on, every
	 * sdkSetRoleWithParams call also uploads ROLE_LEVEL_UP.
	 */
	private Boolean isSendRoleData = false;
	private boolean msgSwitch = false;
	
	// 通用登陆参数
	private static boolean isLoging = false;
	/**
	 * Set by login success and cleared by logout; the thread started in sdkLogin keeps waiting
	 * while this is true.
	 */
	public static boolean isLogined = false;
	
	private String sdkServer = "http://sdk.example/";
	private String pid = "10";

	private QDAlveliaSdk alveliaSDK;
	
	/**
	 * Passed to initSDK, so every SDK result arrives here, and the type code selects the branch.
	 */
	private ICommonCallback callback = new ICommonCallback(){
		
		

		public void commonCallFunc(int type, int status, String des,
				Bundle bundle) {
			Log.d(TAG, "commonCallFunc, type:" + type);
			switch (type) {
			/** 请求初始化成功回调 **/
			case ICommonCallback.Do_Init_Success:
			{
				Log.d(TAG, "sdk init success!");
			}
				break;
			/** 请求初始化失败回调 **/
			case ICommonCallback.Do_Init_Fail:
			{
				Log.d(TAG, "sdk init failed!");
			}
				break;
				
			/** 请求登录失败回调 **/
			case ICommonCallback.Do_Login_Fail:
			{
				isLoging = false;
				Log.d(TAG, "sdk login failed!");
			}
				break;
				
			/** 用户取消登录回调 **/
			case ICommonCallback.Do_Login_Cancel:
			{
				// 用户取消登录
				isLoging = false;
				Log.d(TAG, "sdk login cancel!");
			}
				break;
				
			/** 请求登录成功回调 **/
			case ICommonCallback.Do_Common_Login_Success:
			{
				Log.d(TAG, "sdk login success!" + bundle);
				
				isLoging = false;
				isLogined = true;
				
				// userID and userName are kept for later pay requests, role uploads and the
				// anti-addiction request.
				userID = bundle.getString("uid");
				userName = bundle.getString("plat_user_name");
				String ticker = (bundle.getString("comsdk_token"));
				String time = (bundle.getString("comsdk_time"));
				String gameID = bundle.getString("commonGameID");
				
				HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				
				callBackMap.put("code", "1");
				callBackMap.put("msg", "登陆成功!");
				callBackMap.put("userId", userID);
				callBackMap.put("token", ticker);
				callBackMap.put("gameid", gameID);
				callBackMap.put("time", time);
				
				disPatchEventWithParams("PayLogin", callBackMap);
			}
				
				break;
				
			/** 用户注销登录回调 **/
			case ICommonCallback.Do_Logout_Success:
			{
				Log.d(TAG, "sdk logout success!");
				
				HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				
				callBackMap.put("code", "1");
				callBackMap.put("msg", "用户注销登录!");
				
				// The event is dispatched first and the flags are cleared afterwards. Clearing
				// isLogined lets a waiting sdkLogin thread call loginSDK within about two seconds.
				disPatchEventWithParams("PayLogout", callBackMap);
				isLoging = false;
				isLogined = false;
			}
				
				break;
			/** 用户注销登录失败回调 **/
			case ICommonCallback.Do_Logout_Fail:
			{
				Log.d(TAG, "sdk logout failed!");
			}
				break;
			/** 退出游戏直接退出 **/
			case ICommonCallback.Do_Game_Exit:
			{
				Log.d(TAG, "sdk exit game!");
				// The SDK exit runs, then the activity finishes, then System.exit ends the
				// process, so the break after this block is never reached.
				QCentroSDK.getInstance().exitGame();
				mActivity.finish();
				System.exit(0);
			}
				break;
			/** 退出游戏取消退出 **/
			case ICommonCallback.Do_Game_Exit_Cancel:
			{
				Log.d(TAG, "sdk exit game cancel!");
			}
				break;
			/** 退出游戏确认 **/
			case ICommonCallback.Do_Game_Exit_Confirm:
			{
				Log.d(TAG, "sdk exit game confirm!");
			}
				break;
            /** Webus消息 **/
            case ICommonCallback.Do_Send_Alvelia_Data:
            {
            	Log.d(TAG, "sdk send alvelia data!");
            	
            	_sendAlveliaData(bundle);
            }
                break;
            // sdk返回支付限额
			case ICommonCallback.Do_Return_Pay_Limit: {
                Log.d(TAG, "sdk pay limit!");
				_payLimit(bundle);
			}
					break;
			/** 防沉迷认证信息 **/
			case ICommonCallback.Do_Retuen_Anti_Sign: {
                Log.d(TAG, "sdk anti sign!" + bundle);
				String anti_addictionstr = "";
				String user_typestr = "";
				String gift_qualificationstr = "";
				String anti_exp_switchstr = "";
				String anti_tips_switchstr = "";
				String anti_item_switchstr = "";
				
				// Nothing happens unless "datatocp" is present. "user_type" is required, because
				// JSONObject.get throws when the key is missing, and the catch then skips both the
				// event and the request. gift_qualification comes from the bundle, not from the
				// JSON.
				if (bundle.containsKey("datatocp")) {
					try {
						String datastr = (String) bundle.get("datatocp");

						JSONObject responseObj = new JSONObject(datastr);
						user_typestr = responseObj.get("user_type").toString()
								.trim();
						gift_qualificationstr = (String) bundle
								.get("gift_qualification");
						if (responseObj.has("anti_addiction")) {
							anti_addictionstr = responseObj.get("anti_addiction").toString().trim();
						}
						if (responseObj.has("anti_exp_switch")) {
							anti_exp_switchstr = responseObj.get("anti_exp_switch").toString().trim();
						}
						if (responseObj.has("anti_tips_switch")) {
							anti_tips_switchstr = responseObj.get("anti_tips_switch").toString().trim();
						}
						if (responseObj.has("anti_item_switch")) {
							anti_item_switchstr = responseObj.get("anti_item_switch").toString().trim();
						}

						// Each field falls back to its stored value when empty or null. For
						// example, if anti_addiction is stored as "1" and the JSON lacks that key,
						// the string stays "", so "1" is kept and reported again.
						if (TextUtils.isEmpty(user_typestr)) {
							user_typestr = user_type;
						}
						user_type = user_typestr;
						if (TextUtils.isEmpty(gift_qualificationstr)) {
							gift_qualificationstr = gift_qualification;
						}
						gift_qualification = gift_qualificationstr;
						if (TextUtils.isEmpty(anti_addictionstr)) {
							anti_addictionstr = anti_addiction;
						}
						anti_addiction = anti_addictionstr;
						if (TextUtils.isEmpty(anti_exp_switchstr)) {
							anti_exp_switchstr = anti_exp_switch;
						}
						anti_exp_switch = anti_exp_switchstr;
						if (TextUtils.isEmpty(anti_tips_switchstr)) {
							anti_tips_switchstr = anti_tips_switch;
						}
						anti_tips_switch = anti_tips_switchstr;
						if (TextUtils.isEmpty(anti_item_switchstr)) {
							anti_item_switchstr = anti_item_switch;
						}
						anti_item_switch = anti_item_switchstr;
						

						HashMap<String, Object> callBackMap = new HashMap<String, Object>();

						callBackMap.put("code", "1");
						callBackMap.put("msg", "认证结果");
						callBackMap.put("anti_addiction", anti_addiction);
						callBackMap.put("user_type", user_type);
						callBackMap.put("gift_qualification",
								gift_qualification);
						callBackMap.put("anti_exp_switch", anti_exp_switch);
						callBackMap.put("anti_tips_switch", anti_tips_switch);
						callBackMap.put("anti_item_switch", anti_item_switch);


						disPatchEventWithParams("PAY_RenZheng", callBackMap);

						// The server address and pid come from the assets config on every 5001
						// event, replacing the defaults declared above; without a readable config
						// the defaults stay.
						JSONObject configObj = getAssetsConfig();
						if (configObj != null) {
		        		sdkServer = configObj.getString("server");
		        		pid = configObj.getString("pid");
						}
						
		        		// The server report is sent only after sdkSetRoleWithParams has set
		        		// serverId. Its success or failure is only written to the log.
		        		String url = sdkServer + "/quxuan/anti_addiction.aspx";
						if (!TextUtils.isEmpty(serverId)){
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("game_id", serverId);
							params.put("account", userID);
							params.put("pid", pid);
							params.put("anti_addiction", anti_addiction);
							params.put("anti_exp", anti_exp_switch);
							params.put("anti_tips", anti_tips_switch);
							params.put("anti_item", anti_item_switch);
							
							HttpUtils.makeRequest(url, params, new IResponseCallBack() {

								public void onCheckSuccess(String result) {
									Log.i(TAG, "onCheckSuccess: " + result);
								}

								public void onCheckFailed(String result) {
									Log.i(TAG, "onCheckFailed: " + result);
								}
							});	
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} 
					break;
			//会员信息
			case ICommonCallback.Do_Check_Svip:
			{
				Log.d(TAG, "sdk check svip!");
				statu = bundle.getString("statu");
				String is_auth = bundle.getString("is_auth");
				
				// Only the exact string "0" counts as unauthenticated; a null or any other value
				// sets the flag to false.
				if("0".equals(is_auth)){
					isOpenSVIPirect = true;
				}else{
					isOpenSVIPirect = false;
				}
				
				HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				
				callBackMap.put("code", "1");
				// Same payload shape as the PAY_Client events in _sendAlveliaData, so the game
				// always receives all three fields.
				callBackMap.put("cf", isShowKefu);
				callBackMap.put("cnum", msgCount);
				callBackMap.put("svip", statu);

				disPatchEventWithParams("PAY_Client", callBackMap);
				
				
			}
					break;
			
			default:
				break;
			}
		}
	};
	
	@Override
	protected String sdkInitializeWithParams(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkInitializeWithParams");
		
		_clearStatus();
		
		if(isInitSuccess)
		{
			HashMap<String, Object> callBackMap = new HashMap<String, Object>();
			Log.e(TAG,"initSuccessed");
			callBackMap.put("code", "1");
			callBackMap.put("msg", "初始化成功!");
			callBackMap.put("appid", appID);
			disPatchEventWithParams("PayInit", callBackMap);
		}
		else
		{
			// Each meta-data value must contain an underscore, and the part after the first one is
			// used. For example, "ab_123" gives "123".
			String appidMetaData = getMetaData(mActivity, "CommonSDK_AppID");
			String appkeyMetaData = getMetaData(mActivity, "CommonSDK_AppKey");

	        appID = appidMetaData.split("_")[1];
	        String mAppKey = appkeyMetaData.split("_")[1];
			
			QCentroSDK.getInstance().initSDK(mActivity, appID, mAppKey, callback);
			
			QCentroSDK.getInstance().openPayLimit();
			// The flag is set as soon as initSDK returns, whatever the later init callback
			// reports.
			isInitSuccess = true;

			HashMap<String, Object> callBackMap = new HashMap<String, Object>();
			Log.e(TAG,"initSuccessed");
			callBackMap.put("code", "1");
			callBackMap.put("msg", "初始化成功!");
			callBackMap.put("appid", appID);
			disPatchEventWithParams("PayInit", callBackMap);
		}
		
		return null;
	}


	@Override
	protected String sdkLogin(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkLogin：" + isLoging);

		if (!isLoging) {
			// 已登录时每2秒等待一次，直到退出登录后再调用登录接口
			new Thread(new Runnable() {

				@Override
				public void run() {
					do {

						isLoging = true;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (isLogined);

					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							QCentroSDK.getInstance().loginSDK();
							isLoging = false;

						}
					});
					
					
				}
			}).start();
		}
		
		return null;
	}
	
	@Override
	protected String sdkLogout(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkLogin");
		// The logout result comes back through the callback: Do_Logout_Success dispatches
		// PayLogout and clears the login flags.
		QCentroSDK.getInstance().logoutSDK();
		return null;
	}

	@Override
	protected String sdkCreateRole(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkCreateRole");
		return null;
	}
	
	@Override
	protected String sdkSetRoleWithParams(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkSetRoleWithParams");
		this.roleId = (String) params.get("roleId");
		this.roleName = (String) params.get("roleName");
		this.roleLevel = (String) params.get("roleLevel");
		this.serverId = (String) params.get("zoneId");
		this.serverName = (String) params.get("zoneName");
		this.roleCreateTime = (String) params.get("roleCTime");
		
		if(Integer.parseInt(this.roleLevel) == 1)
		{
			_submitRoleData(GAME_ACTION.CREATE_ROLE);
		}
		
		if(isSendRoleData)
		{
			_submitRoleData(GAME_ACTION.ROLE_LEVEL_UP);
		}
		
		return null;
	}

	@Override
	protected String sdkPayWithParams(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkPayWithParams");
		
		String cpOrderId = (String) params.get("cpOrderId");
		String customInfo = (String) params.get("customInfo");
		String amount = (String) params.get("amount");
		String productName = (String) params.get("productName");
		String productDesc = (String) params.get("productDesc");
		
		PayData payData = new PayData();
		payData.price = Integer.valueOf(amount);
		payData.roleId = roleId;
		payData.roleName = roleName;
		payData.userId = userID;
		payData.userName =userName;
		payData.serverId = serverId;
		payData.serverName = serverName;
		payData.moneyName = productName;//这里显示道具名称
		// The exchange rate passed to the SDK is a fixed 100.
		payData.exchange = 100;
		payData.desc = productDesc;
		payData.order = customInfo;
		payData.extra = customInfo;

		QCentroSDK.getInstance().pay(payData);
		
		return null;
	}

	@Override
	protected String sdkExitGame(HashMap<String, Object> params) {
		Log.d(TAG, "enter sdkLogin");
		
		// The outcome arrives as Do_Game_Exit, Do_Game_Exit_Cancel or Do_Game_Exit_Confirm in the
		// callback.
		QCentroSDK.getInstance().exitSDK();
		return null;
	}

	@Override
	protected String openTempSession(HashMap<String, Object> params) {
		// Opens the Alvelia chat view with the stored VIP level, role name, role level and charge;
		// viewFlag is always "0".
		Log.d(TAG, "enter openTempSession");
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("vip", vipLevel);
		map.put("username", roleName);
		map.put("userlevel", roleLevel);
		map.put("alveliaAction", "showChatView");
		map.put("charge", chargeAmount);
		map.put("viewFlag","0");
		QCentroSDK.getInstance().openAlvelia(map);
		return null;
	}
	@Override
	protected String openQuestion(HashMap<String, Object> params) {
		// Same as openTempSession but requests the question page, with no viewFlag.
		Log.d(TAG, "enter openQuestion");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("vip", vipLevel);
		map.put("username", roleName);
		map.put("alveliaAction", "showQuesPage");
		map.put("charge", chargeAmount);
		map.put("userlevel", roleLevel);
		QCentroSDK.getInstance().openAlvelia(map);
		return null;
	}
	@Override
	protected String openSVIP(HashMap<String, Object> params) {
		Log.d(TAG, "enter openSVIP");
		vipLevel = (String) params.get("vipLevel");
		// rechargeAmount must be an integer string. vipLevel and chargeAmount are stored before
		// either branch, so the page and later Alvelia calls use the new values.
		chargeAmount = Integer.valueOf((String) params.get("rechargeAmount"));
		
		// A first call after init does the setup: it sends the historical charge, asks for the
		// anti-addiction status (answered through Do_Retuen_Anti_Sign), uploads ENTER_SERVER and
		// turns on level-up uploads. Later calls only open the SVIP page.
		if(isClickShow){
			Log.d(TAG, "openSVIP: "+ isOpenSVIPirect);
			_openSVIPPage();

		}else{
			QCentroSDK.getInstance().setHistoricalTreasure(""+chargeAmount);
			QCentroSDK.getInstance().checkAntiStatus();
			_submitRoleData(GAME_ACTION.ENTER_SERVER);
			isSendRoleData = true;
		}
		
		isClickShow = true;
		return null;
	}
	@Override
	protected String openRenZheng(HashMap<String, Object> params) {
		Log.d(TAG, "enter openRenZheng");
		// Opens the SDK's real-name view. Its result, if any, is not handled by this method.
		QCentroSDK.getInstance().openRealView();
		return null;
	}
	
	//上传角色信息
	private void _submitRoleData(GAME_ACTION type)
	{
		// Copies the stored user and role fields into one UserData; the caller's action type tells
		// the SDK why it is being sent.
		UserData userData = new UserData();
		// 传递用户和角色信息
		userData.userId = userID;
		userData.userName = userName;
		userData.roleId = roleId;
		userData.roleName = roleName;
		userData.roleLevel = roleLevel;
		userData.roleCTime = roleCreateTime;
		userData.serverId = serverId;
		userData.serverName = serverName;

		// 提交类型，创建角色，角色变化时调用相应的数据提交
		userData.type = type;

		QCentroSDK.getInstance().uploadUserData(userData);
	}
	//支付限额
    private void _payLimit(Bundle params)
	{
		String paytype = "";
		// The event is sent only when "pay_msg" is present; "type" may be missing, and pay_type is
		// then null.
		if (params != null && params.containsKey("pay_msg")) {
			paytype = params.getString("type");
			String msg = params.getString("pay_msg");
			HashMap<String, Object> callBackMap = new HashMap<String, Object>();

			callBackMap.put("code", "1");
			callBackMap.put("pay_msg", msg);
			callBackMap.put("pay_type", paytype);
			disPatchEventWithParams("PAY_Limit", callBackMap);
		}
	}
	
	//发送Webus消息数量
	private void _sendAlveliaData(Bundle params)
	{
		// A null bundle is ignored.
		if(params!=null)
        {
        	// Recomputed on every Alvelia event. If the switch is not "true", isShowKefu keeps its
        	// previous value.
        	msgSwitch = false;
        	if(params.containsKey("alvelia_switch")
        			&&String.valueOf(params.get("alvelia_switch")).equals("true")
        			)
        	{
		    	// Plugin names come from the "qdCommonSdkPlugins" section of QdConfigIni; without
		    	// that section isShowKefu keeps its previous value.
		    	HashMap<String, HashMap<String, String>> mappHash = QdConfigIni.getParams();
		    	if (mappHash.containsKey("qdCommonSdkPlugins")) {
		    		
					HashMap<String, String> mapp = mappHash.get("qdCommonSdkPlugins");
					  Set<Map.Entry<String, String>> set=mapp.entrySet();
					  // PAY_Client is dispatched once for every plugin entry whose value is
					  // "Alvelia", so several matches give several events.
					  for(Map.Entry<String, String> me:set)
					  {
						   String value = me.getValue();      
						   if("Alvelia".equals(value))
						   {
							   msgSwitch=true;
							   Log.d(TAG, "_sendAlveliaData msgSwitch"+msgSwitch);
							   
							    // msgSwitch was just set to true, so this always stores 1.
							    isShowKefu = msgSwitch ? 1:0;  
							    
							    HashMap<String, Object> callBackMap = new HashMap<String, Object>();
							    
							    callBackMap.put("code", "1");
							    callBackMap.put("cf", isShowKefu);
							    callBackMap.put("cnum", msgCount);
							    callBackMap.put("svip", statu);

								disPatchEventWithParams("PAY_Client", callBackMap);
						   }
					  }
				}
        	}
		    	
        	if(params.containsKey("alvelia_num"))
        	{
        		// alvelia_num must be an integer string. This can send a second PAY_Client event in
        		// the same call.
        		msgCount = Integer.parseInt(String.valueOf((params.get("alvelia_num"))));
                // The callback name is read only for the log message.
                String callback = String.valueOf(params.get("alvelia_callback"));
                Log.d(TAG, "CallScriptFunc "+callback + " data "+msgCount);
                
                HashMap<String, Object> callBackMap = new HashMap<String, Object>();
				
				callBackMap.put("code", "1");
				callBackMap.put("cf", isShowKefu);
				callBackMap.put("cnum", msgCount);
				callBackMap.put("svip", statu);

				disPatchEventWithParams("PAY_Client", callBackMap);
        	}
        }
	}
	
	/**
	 * The layout and view ids are looked up by name at runtime, so the resources "tips_dialog",
	 * "dialog_content" and "dialog_btn_sure" must exist in the app package. The button runs the
	 * listener and then dismisses the dialog.
	 */
	private void dialogWithButton(String msg,String buttonTitle,final OnDialogClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View v = inflater.inflate(mActivity.getResources()
				.getIdentifier("tips_dialog", "layout", mActivity.getPackageName()), null);
		TextView view = (TextView) v.findViewById(mActivity.getResources()
				.getIdentifier("dialog_content", "id", mActivity.getPackageName()));
		Button btn_sure = (Button) v.findViewById(mActivity.getResources()
				.getIdentifier("dialog_btn_sure", "id", mActivity.getPackageName()));
		btn_sure.setText(buttonTitle);
		// 将自定义的布局文件设置给dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.setContentView(v);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		
	}

    /**
     * Returns "" if the package lookup fails. If the key is absent, the string result is whatever
     * the meta-data Bundle returns for it.
     */
    private String getMetaData(Activity activity, String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Like the other Alvelia pages but without userlevel; it is used by openSVIP calls after the
     * first.
     */
    private void _openSVIPPage(){
    	Map<String, Object> map = new HashMap<String, Object>();
		map.put("vip", vipLevel);
		map.put("username", roleName);
		map.put("alveliaAction", "showSVIPPage");
		map.put("charge", chargeAmount);
		QCentroSDK.getInstance().openAlvelia(map);
    }
    
    /**
     * Resets the static status fields at each init. appID, isOpenSVIPirect, the login flags and
     * the instance fields, including isSendRoleData, keep their values.
     */
    private void _clearStatus(){
    	isShowKefu = 0;
    	msgCount = 0;
    	
    	//Svip and htreasure
	    vipLevel = "0";
	    chargeAmount = 0;
	    statu = "0";
	    // Anti-Addiction variables
	    isClickShow = false;

	    anti_addiction = "0";
	    user_type = "0";
	    gift_qualification = "0";
	    anti_exp_switch = "0";
	    anti_tips_switch = "0";
	    anti_item_switch = "0";
    }
    /**
     * Returns null when the text is not valid JSON; that includes the error string readAssetsTxt
     * returns, so the caller then keeps its defaults.
     */
    private JSONObject getAssetsConfig(){
		String file = readAssetsTxt(mActivity, "assets/config/config");
		JSONObject obj = null;
		try {
			obj = new JSONObject(file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
    }
    /**
     * Appends ".txt" to the given path and opens it through the asset manager. The buffer size
     * comes from available(), and a single read fills it before the bytes are decoded as UTF-8.
     */
    private String readAssetsTxt(Context context, String fileName){
        try {
            InputStream is = context.getAssets().open(fileName + ".txt");
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            return new String(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "读取错误，请检查文件名";
        }
	}
}

/*
 * Requests the user's SVIP status from the server and publishes it in QDAlveliaSdk.SVIPSwitch as
 * string values under "statu" and "is_auth". startChecking collects user, role and server fields
 * into signed parameters and sets up a Handler on the calling thread; the posted Runnable calls
 * updateCheckSvipStatus, which resets the map to zeros and starts a worker thread for the request.
 * A positive reply fills the map and triggers the listener through the Handler, a reply with statu
 * 0 leaves the zeros, and a failure is retried once after interval ms.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fills QDAlveliaSdk.SVIPSwitch; unlike USCheckStatus, it never marks a ready state.
 */
public class USCheckSvip {
    private static String TAG = USCheckSvip.class.getSimpleName();
    
    private static boolean isReady = false;
    private static boolean isOn = false;
    // 标记开关的抽象函数
    private static USListener desFunc = null;
    
    private static Context mContext = null;
    private static final int TOT = 3;
    private static int count = TOT - 1;
    private static int interval = 1000;
    private static String ret = null;
    private static Handler handler = null;
    private static Runnable runnable = null;
    private static Map<String, String> msgParams = null;

    static void setCallFunc(USListener resFunc){
    	USMakeLog.d(TAG, "CheckSvip Switch: set abstract function");
    	desFunc = resFunc;
    }  
    
    public static void startChecking(Context context){
        USMakeLog.d(TAG, "CheckSvip Switch: start asking");
        mContext = context;
        count = TOT - 1;
        // A logging placeholder is installed only when no listener was set, so handleMessage
        // always has one to call.
        if (desFunc == null) {
        	desFunc = new USListener() {
				@Override
				public void qdServiceCallFunc() {
			        USMakeLog.d(TAG, "setCallFunc never called, are you sure you won't need it?");
				}
        	};
        }
        msgParams = new HashMap<String, String>();
        // generate sign from SDK
        String _gameid = USUserInfo.output(msgParams, "gameid", "gameid");
        String _platformid = USUserInfo.output(msgParams, "pid", "platform");
        String _serverid = USUserInfo.output(msgParams, "serverid", "server_id");
        String _uid = USUserInfo.output(msgParams, "uid", "user_number");
        String _roleid = USUserInfo.output(msgParams, "roleid", "role_id");
        USUserInfo.output(msgParams, "username", "u_name");
        USUserInfo.output(msgParams, "ditchid", "ditch_id");
        USUserInfo.output(msgParams, "charge", "c_money");
        String _key = USUserInfo.output("key");
        // Role id precedes user id in the digest although uid is collected first; for example game
        // 1, platform 2, server 3, uid 4, role 5 hash the string "12354" followed by the key.
        String _sign = Md5.md5Digest(_gameid+_platformid+_serverid+_roleid+_uid+_key);
        msgParams.put("sign", _sign);
        // Must be created on a thread with a Looper; handleMessage calls the listener on that
        // thread after a positive reply.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                desFunc.qdServiceCallFunc();
            }
        };
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updateCheckSvipStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    USMakeLog.e(TAG, e.toString());
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }
    
    static void updateCheckSvipStatus() {
        USMakeLog.d(TAG, "svip Switch: make request at time " + (TOT - count));
        // With no network the map is left as it was, so before any request it may have no keys and
        // getSVIPIcon callers get null for both.
        if (!NetworkImpl.isNetworkConnected(mContext)) {
        	USMakeLog.e(TAG, "svip Switch: network error");
        	return ;
        }

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Zeros are written on the calling thread before each attempt, so during a request and
        // after a failed one the map reads as not SVIP.
        QDAlveliaSdk.SVIPSwitch.put("statu","0");
        QDAlveliaSdk.SVIPSwitch.put("is_auth","0");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {  
                try {
                    // count goes from 2 to 1 on the first try and from 1 to 0 on the retry,
                    // allowing two requests in total.
                    count-- ;
                    ret = GetDataImpl.doRequest(USUrlEnvSet.URL_CHECK_SVIP, msgParams);

                    USMakeLog.d(TAG, "svip.php get result: " + ret);
                    
                    JSONObject json = new JSONObject(ret);
                    // getInt throws if "statu" is absent or not numeric, which sends the reply
                    // down the retry path.
                    Integer s = json.getInt("statu");

                    // A zero status is a valid answer: it returns with no retry and no listener
                    // call, leaving both keys at "0".
                    if (s == 0) {
                        Log.e("doRequestSvipresult","doRequestSvipresult"+ret);
                        return;
                    }
                    QDAlveliaSdk.SVIPSwitch.put("statu","1");
                    // is_auth is stored as the decimal string of the reply's integer, e.g. 1
                    // becomes "1"; if it is missing, the exception lands in the catch with "statu"
                    // already set to "1".
                    QDAlveliaSdk.SVIPSwitch.put("is_auth",json.getInt("is_auth")+"");

                    Message msg = new Message();
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    USMakeLog.e(TAG, e.toString());
                    if (count > 0) {
                        USMakeLog.d(TAG, "svip Switch: previous request fail, retry at time " + (TOT - count));
                    	// Reposted to the Handler's thread, where the Runnable calls
                    	// updateCheckSvipStatus again and rewrites the zeros before the retry.
                    	handler.postDelayed(runnable, interval);
                    }
                }         
            }
        });
        thread.start();
    }
}

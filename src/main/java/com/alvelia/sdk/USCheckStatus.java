/*
 * Asks the server whether the feature switch is on and keeps the answer in static flags that
 * QDAlveliaSdk reads. startChecking builds the signed parameters and a Handler on the calling
 * thread, then posts a Runnable that runs updateStatus. That starts a worker thread for the
 * request, which either stores the result and sends a message whose handling calls the listener,
 * or reposts the Runnable for a retry. isReady becomes true after a parsed reply or after the last
 * failed attempt, but not when the network check fails.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class USCheckStatus{
    private static String TAG = USCheckStatus.class.getSimpleName();
    
    /**
     * Stays false until a reply is parsed, retries run out, or setStatus is called.
     */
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
    	USMakeLog.d(TAG, "Alvelia Switch: set abstract function");
    	desFunc = resFunc;
    }    
    
    static boolean getReadyStatus(){
    	return isReady;
    }
    
    static boolean getSwitchStatus(){
        return isOn;
    }

    /**
     * Also marks ready, so getStatus reports IS_ON or IS_OFF straight away.
     */
    static void setStatus(boolean status){
        isOn = status;
        isReady = true;
    }
    
    static void startChecking(Context context){
        USMakeLog.d(TAG, "Alvelia Switch: start asking");
        mContext = context;
        count = TOT - 1;
        // A logging placeholder is installed only when no listener was set, so handleMessage
        // always has one to call; setCallFunc can still replace it later.
        if (desFunc == null) {
        	desFunc = new USListener() {
				@Override
				public void qdServiceCallFunc() {
			        USMakeLog.d(TAG, "setCallFunc never called, are you sure you won't need it?");
				}
        	};
        }
        msgParams = new HashMap<String, String>();
        String _gameid = USUserInfo.output(msgParams, "gameid", "gameid");
        String _platformid = USUserInfo.output(msgParams, "pid", "platformid");
        String _ditchid = USUserInfo.output(msgParams, "ditchid", "ditchid");
        String _key = USUserInfo.output("key");
        USUserInfo.output(msgParams, "sdkver", "SdkVersion");
        // The sign is the Md5 digest of the game, platform and ditch id values plus the key,
        // concatenated in that order.
        String sign = Md5.md5Digest(_gameid + _platformid + _ditchid + _key);
        msgParams.put("sign", sign);
        // handleMessage runs on the thread that called startChecking, so the listener is invoked
        // there rather than on the request thread.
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
                	updateStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                    USMakeLog.e(TAG, e.toString());
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }
    
    static void updateStatus() {
        USMakeLog.d(TAG, "Alvelia Switch: make request at time " + (TOT - count));
        if (!NetworkImpl.isNetworkConnected(mContext)) {
        	USMakeLog.e(TAG, "Alvelia Switch: network error");
        	return ;
        }

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
  
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {  
                try {
                    count-- ;
                    ret = GetDataImpl.doRequest(USUrlEnvSet.URL_CHECK_SWITCH, msgParams);

                    USMakeLog.d(TAG, "check_status.php get result: " + ret);
                    
                    JSONObject json = new JSONObject(ret);
                    String s = json.getString("status").trim();
                    // Only the exact string "1" after trimming turns the switch on; "0", "true" or
                    // any other value leaves it off.
                    isOn = s.equals("1");
                    QDAlveliaSdk.QQIconSwitch = isOn;

                    // Set before the message is sent, so a listener that reads getReadyStatus sees
                    // true.
                    isReady = true;
                    
                    Message msg = new Message();
                    handler.sendMessage(msg);
                }catch (Exception e) {
                    USMakeLog.e(TAG, e.toString());
                    if (count > 0) {
                        USMakeLog.d(TAG, "Alvelia Switch: previous request fail, retry at time " + (TOT - count));
                    	handler.postDelayed(runnable, interval);
                    } else {
                    	// After the second failed attempt the state becomes ready with isOn
                    	// unchanged, so getStatus stops reporting NOT_READY, but the listener is
                    	// not called.
                    	isReady = true;
                    }
                }         
            }
        });
        thread.start();
    }
}

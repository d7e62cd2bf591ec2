/*
 * Fetches a customer-service QQ number from the server and opens a chat with it, either directly
 * or after a small confirmation screen that runs as this Activity. getServiceNumber builds the
 * signed request parameters and a Handler, then posts a Runnable that calls updateStatus, which
 * sends the request on a new worker thread and, on failure, reposts the Runnable to the Handler
 * for a retry. The number and the isMKQQ choice live in static fields, so the static launcher and
 * the Activity instance share them. getServiceNumber must run before start, because updateStatus
 * reads msgParams and the retry path uses handler.
 */
package com.alvelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import com.alvelia.sdk.utils.USMakeLog;
import cn.obvifen.sdk.common.utils.ResUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class USChatDialog extends Activity implements View.OnClickListener {
    private static String TAG = USChatDialog.class.getSimpleName();

    private static final String AC = "get_qq";
    
    private Button btnConfirm;
    private Button btnCancel;
    private TextView textNumber;
    /**
     * Default that is shown and dialled until a response replaces it.
     */
    private static String serviceNumber = "100000000";
    /**
     * Set from the response's "type" field: "0" gives false, any other value true; it picks which
     * URL form startQQDialog uses.
     */
    private static boolean isMKQQ = true;
    private static Context mContext;
    private static String ret = null;
    private static final int TOT = 3;
    /**
     * Counts down requests; starting at TOT - 1 = 2 it allows two attempts in total, not three.
     */
    private static int count = TOT - 1;
    private static int interval = 1000;
    private static Handler handler = null;
    private static Runnable runnable = null;
    private static Map<String, String> msgParams = null;
    
    
    /**
     * The true branch resets the counter and refreshes the number in the background before opening
     * the dialog, so the dialog can still show the previous value; FLAG_ACTIVITY_NEW_TASK is
     * needed because context need not be an Activity.
     */
    static void start(Context context, boolean display_server_info) {
        mContext = context;
        if (display_server_info) {
        	count = TOT - 1;
        	updateStatus();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(mContext, USChatDialog.class);
            mContext.startActivity(intent);
        } else {
        	startQQDialog(serviceNumber, isMKQQ);
        }
    }


    /**
     * Scans installed packages for the QQ app: if present, ismkqq true opens an http link and
     * false opens the app's own URI scheme; if absent, ismkqq true opens a different web page and
     * false only shows a toast.
     */
    static void startQQDialog(String qnumber, boolean ismkqq){
        Boolean canOpenQQ = false;
        String qqurl = "";
        PackageManager mPackageManager = mContext.getPackageManager();
        List<PackageInfo> mPackageInfo = mPackageManager.getInstalledPackages(0);
        if (mPackageInfo != null){
            for (int i = 0; i < mPackageInfo.size(); i++) {
                String pn = mPackageInfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    canOpenQQ = true;
                    break;
                }
            }
        }

        if (canOpenQQ){
            if(ismkqq) {
                qqurl = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + qnumber;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qnumber;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else{
            if(ismkqq) {
                qqurl = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + qnumber;
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Toast.makeText(mContext, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Resets count to 2 and replaces msgParams, so a repeated call starts a fresh two-attempt
     * cycle with the current user info.
     */
    static void getServiceNumber(Context context){
        USMakeLog.d(TAG, "Get Service Number: start asking");
        mContext = context;
        count = TOT - 1;
        msgParams = new HashMap<String, String>();
        String _gameid = USUserInfo.output(msgParams, "gameid", "gameid");
        String _platformid = USUserInfo.output(msgParams, "pid", "platformid");
        String _ditchid = USUserInfo.output(msgParams, "ditchid", "ditchid");
        String _key = USUserInfo.output("key");

        USUserInfo.output(msgParams, "packagename", "package_name");
        USUserInfo.output(msgParams, "sdkver", "SdkVersion");
        USUserInfo.output(msgParams, "packageversion", "package_version");
        // The digest covers the game, platform and ditch id values returned above plus the key,
        // concatenated in that order; reordering them changes the sign.
        String sign = Md5.md5Digest(_gameid + _platformid + _ditchid + _key);
        msgParams.put("sign", sign);
        msgParams.put("ac", AC);
        USMakeLog.e(TAG, msgParams.toString());
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one; no messages are sent to it, it only schedules the Runnable.
        USChatDialog.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        USChatDialog.runnable = new Runnable() {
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
        // A delay of 0 still defers the first request until the Handler's thread next processes
        // its queue.
        handler.postDelayed(runnable, 0);
    }
    

    /**
     * Returns without scheduling a retry when there is no network, so the number keeps its
     * previous value until start or getServiceNumber runs again.
     */
    static void updateStatus() {
        USMakeLog.d(TAG, "Get Service Number: make request at time " + (TOT - count));
        if (!NetworkImpl.isNetworkConnected(mContext)) {
        	USMakeLog.e(TAG, "Get Service Number: network error");
        	return ;
        }

        // The thread policy is relaxed only above GINGERBREAD, and only for the thread calling
        // updateStatus, before the request thread starts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {  
                try {
                    // Decremented before the request so the retry test sees remaining attempts:
                    // the first failure leaves 1 and retries after interval ms, the second leaves
                    // 0 and stops.
                    count-- ;
                    ret = GetDataImpl.doRequest(USUrlEnvSet.URL_GET_SER_NUMBER, msgParams);                  
                    USMakeLog.d(TAG, "get result: " + ret);
                    JSONObject json = new JSONObject(ret);
                    // A non-JSON reply or a missing key throws into the catch and counts as a
                    // failed attempt; if only "type" is missing, serviceNumber has already been
                    // updated.
                    serviceNumber = json.get("qq").toString().trim();
                    String type = json.get("type").toString().trim();
                    if(type.equals("0")){
                        isMKQQ = false;
                    } else {
                        isMKQQ = true;
                    }
                }catch (Exception e) {
                    USMakeLog.e(TAG, e.toString());
                    if (count > 0) {
                        USMakeLog.d(TAG, "Get Service Number: previous request fail, retry at time " + (TOT - count));
                    	// Posts back to the Handler's thread, so the next updateStatus runs there
                    	// rather than on this worker thread.
                    	handler.postDelayed(runnable, interval);
                    }
                }         
            }
        });
        thread.start();
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        USMakeLog.d(TAG, "start");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout and view ids are resolved by name at runtime through ResUtil rather than through
        // generated R constants.
        setContentView(ResUtil.getLayoutId(this, "alvelia_confirm_view"));
        
	    btnConfirm = (Button)findViewById(ResUtil.getId(this, "alvelia_dialog_confirm"));
	    btnConfirm.setOnClickListener(this);
	    btnCancel = (Button)findViewById(ResUtil.getId(this, "alvelia_dialog_cancel"));
	    btnCancel.setOnClickListener(this);
	    textNumber = (TextView)findViewById(ResUtil.getId(this, "alvelia_chat_number"));
	    // Shows whatever serviceNumber holds when the screen is created; a reply that arrives
	    // later is not reflected here.
	    textNumber.setText(serviceNumber);
	    textNumber.setOnClickListener(this);
    }
  
    @Override
    public void onClick(View v) {
    	// Ids are resolved by name again on each click; tapping the number acts like confirm,
    	// while any other view, such as cancel, only closes the screen.
    	if (v.getId() == ResUtil.getId(this, "alvelia_dialog_confirm") || v.getId() == ResUtil.getId(this, "alvelia_chat_number")) {
            startQQDialog(serviceNumber, isMKQQ);
    	}   
		// Runs for every click, so the dialog always closes, including after the chat has been
		// started.
		onBackPressed();
    }
       
    @Override
    public void onBackPressed(){ 
        finish();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();

        USMakeLog.d(TAG, "closed");
    }
}

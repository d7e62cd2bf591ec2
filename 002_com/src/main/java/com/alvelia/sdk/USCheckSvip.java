package com.alvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import com.alvelia.sdk.utils.USHttpReq;
import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the SVIP state into QDAlveliaSdk.SVIPSwitch. Nothing in QDAlveliaSdk starts this check.
 */
public class USCheckSvip {

   private static final int TOT = 3;

   private static Context context = null;
   private static String TAG = USCheckSvip.class.getSimpleName ();
   private static USListener desFunc = null;

   private static boolean isOn = false;
   private static boolean isReady = false;
   /**
    * With TOT = 3, at most two requests are made, the same as in USCheckStatus.
    */
   private static int count = TOT - 1;// retry time initially equal max try
                                       // time
   private static int interval = 1000;// retry interval in ms
   private static String ret;// the server response
   private static Handler handler = null;
   private static Runnable runnable = null;
   private static Map<String, String> msgParams = null;

   static void setCallFunc (USListener resFunc) {
      USMakeLog.d (TAG, "CheckSvip Switch: set abstract function");
      desFunc = resFunc;
   }

   public static void startChecking (Context con) {
      USMakeLog.d (TAG, "CheckSvip Switch: start asking");

      context = con;
      if (null == desFunc) {
         desFunc = new USListener () {
            @Override
            public void qdServiceCallFunc () {
               USMakeLog.d (TAG, "setCallFunc never called, are you sure you won't need it?");
            }
         };
      }
      msgParams = new HashMap<String, String> ();

      String s = msgParams.get("USUserInfo.PARAMS_GAMEID");

      String _gameid = USUserInfo.output(msgParams,
            "gameid",
            "gameid");
      String _platformid = USUserInfo.output(msgParams,
            "pid",
            "platform");
      String _serverid = USUserInfo.output(msgParams,
            "serverid",
            "server_id");
      String _uid = USUserInfo.output(msgParams,
            "uid",
            "user_number");
      String _roleid = USUserInfo.output(msgParams,
            "roleid",
            "role_id");
      USUserInfo.output(msgParams,
            "username",
            "u_name");

      USUserInfo.output(msgParams,
            "ditchid",
            "ditch_id");
      USUserInfo.output(msgParams,
            "charge",
            "c_money");
      String _key = USUserInfo.output ("key");
      // Signed in the order gameid, platformid, serverid, roleid, uid, key. For example,
      // "12"+"3"+"5"+"9"+"77" is followed by the key. username, ditchid and charge are sent but
      // not signed.
      String _sign = USHttpReq.md5 (_gameid + _platformid + _serverid
            + _roleid + _uid + _key);
      msgParams.put ("sign", _sign);

      handler = new Handler () {
         @Override
         public void handleMessage (Message msg) {
            super.handleMessage (msg);
            desFunc.qdServiceCallFunc ();
         }
      };
      runnable = new Runnable () {
         @Override
         public void run () {
            try {
               updateCheckSvipStatus ();
            } catch (Exception e) {
               e.printStackTrace ();

               USMakeLog.e (TAG, e.toString ());
            }
         }
      };
      // A delay of 0 still defers the first request until the current message finishes.
      handler.postDelayed (runnable, 0);
   }

   static void updateCheckSvipStatus () {
      USMakeLog.d (TAG, "svip Switch: make request at time " + (TOT - count));

      if (!USHttpReq.isNetworkConnected (context)) {
         USMakeLog.e (TAG, "svip Switch: network error");
      } else {
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ()
               .permitAll ().build ();
         StrictMode.setThreadPolicy (policy);
      	 //设置默认返回值
         QDAlveliaSdk.SVIPSwitch.put("statu", "0");
         QDAlveliaSdk.SVIPSwitch.put("is_auth", "0");

         new Thread (new Runnable () {
            @Override
            public void run () {
               try {
                  --count;

                  ret = USHttpReq.doRequest (USUrlEnvSet.URL_CHECK_SVIP, msgParams);
                  USMakeLog.d (TAG, "svip.php get result: " + ret);
                  JSONObject json = new JSONObject (ret);
                 // A statu of 0 keeps the defaults and fires no callback. Any other value stores
                 // "1" and is_auth as decimal text, e.g. 2 becomes "2".
                 if(json.getInt("statu")==0){
                	  Log.e("doRequestSvipresult","doRequestSvipresult"+ret);
                 }else{
                	  QDAlveliaSdk.SVIPSwitch.put("statu", "1");
                      // A missing "is_auth" throws after "statu" is already "1", so that value
                      // stays and a retry follows.
                      QDAlveliaSdk.SVIPSwitch.put("is_auth",json.getInt("is_auth")+"");
               		  Message msg = new Message ();
                      handler.sendMessage (msg);
                  }
              } catch (Exception e) {
                  USMakeLog.e (TAG, e.toString ());

                  if (count > 0) {
                     USMakeLog.d (TAG, "svip Switch: previous request fail, retry at time "
                           + (TOT - count));
                     handler.postDelayed (runnable, interval);
                  }
               }
            }
         }).start ();
      }
   }
}

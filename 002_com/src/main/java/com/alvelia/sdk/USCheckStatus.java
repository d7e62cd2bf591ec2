package com.alvelia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.alvelia.sdk.utils.USHttpReq;
import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the on/off switch. isReady becomes true after a success, after the last failed try, or
 * on setStatus().
 */
class USCheckStatus {

   private static final int TOT = 3;

   private static Context context = null;
   private static String TAG = USCheckStatus.class.getSimpleName ();
   private static USListener desFunc = null;

   /**
    * Stays false until a check succeeds or setStatus() is called.
    */
   private static boolean isOn = false;
   private static boolean isReady = false;
   private static int count = TOT - 1;// retry time initially equal max try
                                       // time
   private static int interval = 1000;// retry interval in ms
   private static String ret;// the server response
   private static Handler handler = null;
   private static Runnable runnable = null;
   private static Map<String, String> msgParams = null;

   static void setCallFunc (USListener resFunc) {
      USMakeLog.d (TAG, "Alvelia Switch: set abstract function");
      desFunc = resFunc;
   }

   static boolean getReadyStatus () {
      return isReady;
   }

   static boolean getSwitchStatus () {
      return isOn;
   }

   /**
    * Marks ready at once. A check still in flight can later overwrite isOn.
    */
   static void setStatus (boolean optionOn) {
      isOn = optionOn;
      isReady = true;
   }

   static void startChecking (Context con) {
      USMakeLog.d (TAG, "Alvelia Switch: start asking");

      context = con;
      // The default listener keeps handleMessage from calling a null listener.
      if (null == desFunc) {
         desFunc = new USListener () {
            @Override
            public void qdServiceCallFunc () {
               USMakeLog.d (TAG, "setCallFunc never called, are you sure you won't need it?");
            }
         };
      }
      msgParams = new HashMap<String, String> ();

      String _gameid = USUserInfo.output(msgParams,
            "gameid",
            "gameid");
      String _platformid = USUserInfo.output(msgParams,
            "pid",
            "platformid");
      String _ditchid = USUserInfo.output(msgParams,
            "ditchid",
            "ditchid");
      String _key = USUserInfo.output ("key");
      USUserInfo.output (msgParams, "sdkver",
            "SdkVersion");

      String sign = USHttpReq.md5 (_gameid + _platformid + _ditchid + _key);
      msgParams.put ("sign", sign);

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
               updateStatus ();
            } catch (Exception e) {
               e.printStackTrace ();

               USMakeLog.e (TAG, e.toString ());
            }
         }
      };
      handler.postDelayed (runnable, 0);
   }

   static void updateStatus () {
      USMakeLog.d (TAG, "Alvelia Switch: make request at time " + (TOT - count));

      // No retry is made here, so with the network down isReady stays false until setStatus().
      if (!USHttpReq.isNetworkConnected (context)) {
         USMakeLog.e (TAG, "Alvelia Switch: network error");
      } else {
         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ()
               .permitAll ().build ();
         StrictMode.setThreadPolicy (policy);
         
         new Thread (new Runnable () {
            @Override
            public void run () {
               try {
                  --count;

                  ret = USHttpReq.doRequest (USUrlEnvSet.URL_CHECK_SWITCH, msgParams);
                  USMakeLog.d (TAG, "check_status.php get result: " + ret);

                  // Only "1" after trimming counts as on: " 1 " is on, while "0" or "2" is off. A
                  // missing "status" key throws and takes the retry path.
                  isOn = new JSONObject (ret).getString ("status").trim ().equals ("1");
                  QDAlveliaSdk.QQIconSwitch=isOn; 
                  isReady = true;
                  // The listener runs on the handler's thread, and only after a success. After the
                  // final failure, the SDK is ready and off with no callback.
                  Message msg = new Message ();
                  handler.sendMessage (msg);
               } catch (Exception e) {
                  USMakeLog.e (TAG, e.toString ());

                  if (count > 0) {
                     USMakeLog.d (TAG, "Alvelia Switch: previous request fail, retry at time "
                           + (TOT - count));
                     handler.postDelayed (runnable, interval);
                  } else {
                     isReady = true;
                  }
               }
            }
         }).start ();
      }
   }
}

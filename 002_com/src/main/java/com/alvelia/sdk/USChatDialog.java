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

import com.alvelia.sdk.utils.USHttpReq;
import com.alvelia.sdk.utils.USMakeLog;
import com.alvelia.sdk.utils.USResUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Confirmation screen for the service number. The static half fetches the number and opens the QQ
 * chat; all of its state is static and shared.
 */
public class USChatDialog extends Activity implements View.OnClickListener {

   private static final int TOT = 3;

   private static Context context = null;
   private static String TAG = USChatDialog.class.getSimpleName ();

   private static final String AC = "get_qq";
   /**
    * Used as is until a fetch succeeds.
    */
   private static String serviceNumber = "800000000";
   private static boolean isMKQQ = true;
   private static String ret;// the server response
   /**
    * With TOT = 3 this starts at 2 and drops before each request. The first attempt leaves 1, so a
    * failure retries; the second leaves 0, so there are at most two requests. They are logged as 1
    * and 2.
    */
   private static int count = TOT - 1;// retry time initially equal max try
                                       // time
   private static int interval = 1000;// retry interval in ms
   private static Handler handler = null;
   private static Runnable runnable = null;
   private static Map<String, String> msgParams = null;

   private Button btnCancel;
   private Button btnConfirm;
   private TextView textNumber;

   /**
    * Keeps the given context statically for later launches. NEW_TASK is needed because the context
    * need not be an Activity.
    */
   static void start (Context con, boolean asked) {
      context = con;

      if (asked) {
         // The refresh runs on a worker thread, so the dialog shows whatever number is held at
         // this moment.
         updateStatus ();
         Intent dialog = new Intent ();
         dialog.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
         dialog.setClass (context, USChatDialog.class);
         context.startActivity (dialog);
      } else {
         startQQDialog (serviceNumber, isMKQQ);
      }
   }

   /**
    * Without mobile QQ installed and with ismkqq false, no chat opens; only a toast is shown.
    */
   static void startQQDialog (String qnumber, boolean ismkqq) {
      boolean ckqq = false;
      PackageManager ckpk = context.getPackageManager ();
      List<PackageInfo> pinfo = ckpk.getInstalledPackages (0);
      if(pinfo!=null){
    	  for (int i = 0; i < pinfo.size(); ++i)  
          {  
    		  if(pinfo.get(i).packageName.equals("com.tencent.mobileqq")){
    			  ckqq=true;
    			  break;
    		  }
          } 
      }
      
      String qqurl;
      if(ckqq){
    	  if (ismkqq) {
    	         qqurl = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin=" + qnumber;
    	         Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (qqurl));

    	         context.startActivity (intent);
    	      } else {
    	         qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qnumber;
    	         Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (qqurl));

    	         context.startActivity (intent);
    	      }
     }else{
    	  if (ismkqq) {
  	         qqurl = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin="+qnumber;
  	         Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (qqurl));

  	         context.startActivity (intent);
  	      } else {
  	    	Toast.makeText (context, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show (); 
  	      }
     }
   }

   static void getServiceNumber (final Context con) {
      USMakeLog.d (TAG, "Get Service Number: start asking");

      context = con;
      msgParams = new HashMap<String, String> ();

      String _gameid = USUserInfo.output(msgParams,
            "gameid",
            "gameid");
      String _platformid = USUserInfo.output (msgParams,
            "pid",
            "platformid");
      String _ditchid = USUserInfo.output(msgParams,
            "ditchid",
            "ditchid");
      String _key = USUserInfo.output ("key");
      USUserInfo.output (msgParams, "packagename",
            "package_name");
      USUserInfo.output (msgParams, "packageversion",
            "package_version");
      USUserInfo.output (msgParams, "sdkver",
            "SdkVersion");

      String sign = USHttpReq.md5 (_gameid + _platformid + _ditchid + _key);
      msgParams.put ("sign", sign);
      msgParams.put ("ac", AC);

      USMakeLog.e (TAG, msgParams.toString ());

      // Created on the calling thread, so that thread needs a Looper, and retries are posted back
      // to it.
      handler = new Handler () {
         @Override
         public void handleMessage (Message msg) {
            super.handleMessage (msg);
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
      // A delay of 0 still defers the first request until the current message finishes.
      handler.postDelayed (runnable, 0);
   }

   static void updateStatus () {
      USMakeLog.d (TAG, "Get Service Number: make request at time " + (TOT - count));

      // With no network, nothing is retried, and the current number stays.
      if (!USHttpReq.isNetworkConnected (context)) {
         USMakeLog.e (TAG, "Get Service Number: network error");
      } else {
         if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder ()
                  .permitAll ().build ();
            StrictMode.setThreadPolicy (policy);
         }

         new Thread (new Runnable () {
            @Override
            public void run () {
               try {
                  // Every attempt uses up one try, whether it succeeds or fails.
                  --count;

                  ret = USHttpReq.doRequest (USUrlEnvSet.URL_GET_SER_NUMBER, msgParams);
                  USMakeLog.d (TAG, "get result: " + ret);

                  JSONObject json = new JSONObject (ret);
                  // serviceNumber is assigned before "type" is read. If "type" is missing, the new
                  // number is kept, the isMKQQ branch below is never reached, and a retry is still
                  // scheduled.
                  serviceNumber = json.get ("qq").toString ().trim ();

                  if (json.get ("type").toString ().trim ().equals ("0")) {
                     isMKQQ = false;
                  } else {
                     isMKQQ = true;
                  }
               } catch (Exception e) {
                  USMakeLog.e (TAG, e.toString ());

                  if (count > 0) {
                     USMakeLog.d (TAG, "Get Service Number: previous request fail, retry at time "
                           + (TOT - count));
                     handler.postDelayed (runnable, interval);
                  }
               }
            }
         }).start ();
      }
   }

   @Override
   protected void onCreate (Bundle savedInstanceState) {
      super.onCreate (savedInstanceState);
      USMakeLog.d (TAG, "start");

      requestWindowFeature (Window.FEATURE_NO_TITLE);
      setContentView (USResUtil.getLayoutId (USChatDialog.this, "alvelia_confirm_view"));

      btnConfirm = (Button) findViewById (USResUtil.getId (
            USChatDialog.this, "alvelia_dialog_confirm"));
      btnConfirm.setOnClickListener (USChatDialog.this);
      btnCancel = (Button) findViewById (USResUtil.getId (
            USChatDialog.this, "alvelia_dialog_cancel"));
      btnCancel.setOnClickListener (USChatDialog.this);
      textNumber = (TextView) findViewById (USResUtil.getId (
            USChatDialog.this, "alvelia_chat_number"));
      textNumber.setText (serviceNumber);
      textNumber.setOnClickListener (USChatDialog.this);
   }

   @Override
   public void onClick (View v) {
      // Any other view, i.e. cancel, only closes the dialog.
      if (v.getId () == USResUtil.getId (
            USChatDialog.this, "alvelia_dialog_confirm") || v.getId () == USResUtil.getId (
                  USChatDialog.this, "alvelia_chat_number")) {
         startQQDialog (serviceNumber, isMKQQ);
      }

      onBackPressed ();
   }

   @Override
   public void onBackPressed () {
      finish ();
   }

   @Override
   public void onDestroy () {
      super.onDestroy ();

      USMakeLog.d (TAG, "closed");
   }

}

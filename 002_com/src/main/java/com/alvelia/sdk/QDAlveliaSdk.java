package com.alvelia.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Facade over static helper classes, so every instance shares one switch state, user info and
 * listener set.
 */
public class QDAlveliaSdk {

   
   /**
    * Values returned by getStatus().
    */
   public  static final int IS_OFF    = 0;
   public  static final int IS_ON     = 1;
   public  static final int NOT_READY = 2;

   private static final String TAG                             = QDAlveliaSdk.class.getSimpleName();
                                                               
   private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION = "1";
   
   protected static boolean QQIconSwitch=false;
   protected static HashMap<String,String> SVIPSwitch=new HashMap<String,String> ();
   
   /**
    * Gate for the page launchers. Not ready is checked first, so before the switch check finishes
    * the user sees the initializing toast, never the closed toast.
    */
   private boolean decideNext (Context context) {
      boolean         canBeContinue = true;
      CharSequence    warning       = "";

      if (USCheckStatus.getReadyStatus ()) {
         if (!USCheckStatus.getSwitchStatus ()) {
            canBeContinue = false;
            warning       = "功能未开放，请稍后再试~";
         }
      } else {
         canBeContinue = false;
         warning       = "功能初始化中，请稍后再试~";
      }

      if (!canBeContinue) {
         Toast.makeText (context, warning, Toast.LENGTH_SHORT).show ();
      }

      return canBeContinue;
   }

   public void setOn (boolean optionOn) {
      USMakeLog.d (TAG, "setOn " + optionOn);
      USCheckStatus.setStatus (optionOn);
   }

   public void init (Context context, String platformid, String ditchid) {
      USUserInfo.setContext (context, platformid, ditchid);
      USChatDialog.getServiceNumber (context);
   }

   /**
    * Only this entry point starts the switch check. After init() alone, the SDK stays not ready
    * until setOn() is called.
    */
   public void initCore (Context con, String platformid1, String ditchid1) {
      USUserInfo.setContext (con, platformid1, ditchid1);
      USCheckStatus.startChecking (con);
      USChatDialog.getServiceNumber (con);
      USMakeLog.i (TAG, "svn version:" + getSvnVersion ());
   }

   public void setSwitchListener (USListener resListener) {
      USCheckStatus.setCallFunc (resListener);
   }

   public void setMessageListener (USListener reportListener) {
      USMessage.setCallFunc (reportListener);
   }

   public Map<String,String> getParams () {
      return USUserInfo.getParams ();
   }

   /**
    * Not ready takes precedence over off. Before the check completes, isOn is still false, but
    * this returns NOT_READY, not IS_OFF.
    */
   public int getStatus () {
      int optionStatus = IS_ON;

      if (!USCheckStatus.getReadyStatus ()) {
         optionStatus = NOT_READY;
      } else if (!USCheckStatus.getSwitchStatus ()) {
         optionStatus = IS_OFF;
      }

      return optionStatus;
   }

   public int getMsgNum () {
      // Returns 0 whenever the switch is off, which includes the time before the check finishes.
      return !USCheckStatus.getSwitchStatus () ? 0 : USMessage.getMsgNum ();
   }
   
   
   
   public boolean getQQIcon(){
	   return this.QQIconSwitch;
   }
   
   /**
    * Returns the shared map that USCheckSvip writes into. Its values are strings such as "0" or
    * "1".
    */
   public HashMap getSVIPIcon(){
	   return this.SVIPSwitch;
   }

   public void setParams (Map<String,String> paramsInfo) {
      USUserInfo.setUserInfo (paramsInfo);
   }

   public void setSingleParam (String key, String value) {
      USUserInfo.setSingleParam (key, value);
   }

   public void startQuesPage (Context context) {
      startQuesPage (context, "");
   }

   public void startQuesPage (Context context, String download_url) {
      if (decideNext (context)) {
         String url = USUrlEnvSet.genQuesPageURL ();
         USWebview.start (context, url, download_url, true, true);
      }
   }

   public void startSVIPPage (Context context) {
      if (decideNext (context)) {
         String url = USUrlEnvSet.genSVIPPageURL ();
         USWebview.start (context, url, "", false, false);
      }
   }

   public void startChatPage (Context context) {
      if (decideNext (context)) {
         String url = USUrlEnvSet.genChatPageURL ();
         USWebview.start (context, url, "", false, false);
      }
   }

   public void startChatView (Context context) {
      startChatView (context, true);
   }

   public void startChatView (Context context, boolean locked) {
      if (decideNext (context)) {
         USChatDialog.start (context, locked);
      }
   }

   public void enterServer (Context context) {
      enterServer (context, null);
   }

   public void enterServer (Context context, View messageView) {
      enterServer (context, messageView, 0);
   }

   public void enterServer (Context context, View messageView, int x) {
      enterServer (context, messageView, x, 0);
   }

   /**
    * Checks only the switch, not readiness, and shows no toast when it refuses.
    */
   public void enterServer (Context context, View messageView, int x, int y) {
      if (USCheckStatus.getSwitchStatus ()) {
         USMessage.startChecking (context, messageView, x, y);
      }
   }

   public void logout () {
      USMessage.onDestroy ();
      USUserInfo.resetInfo ();
   }

   public void onDestory () {
      logout ();
   }

   public static String getSvnVersion () {
      return OBVIFEN_SDK_ANDROID_SVN_VERSION;
   }

}

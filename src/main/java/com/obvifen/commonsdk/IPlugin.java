/*
 * Serves as the base for SDK modules: every hook is an empty default or returns a fixed
 * placeholder, so a subclass overrides only the calls it handles. The hooks cover activity
 * lifecycle forwarding, account steps, payment, role and server events, and push queries. onCreate
 * is the one hook that receives the activity, the BinderLayer and a string parameter map.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Module base interface
 */
public class IPlugin {
    //插件类型，代码中的值只能使用常量
    public static final int QD_PLUGIN_TYPE_OTHER = 0x01;
    /**
     * Each type is a distinct single bit (1, 2, 4 up to 0x40), so several types can be OR-ed into
     * one mask, e.g. LOGIN | PAY gives 0x06.
     */
    public static final int QD_PLUGIN_TYPE_LOGIN = 0x02;
    public static final int QD_PLUGIN_TYPE_PAY = 0x04;
    public static final int QD_PLUGIN_TYPE_PUSH = 0x08;
    public static final int QD_PLUGIN_TYPE_STATISTIC = 0x10;
    public static final int QD_PLUGIN_TYPE_ALVELIA = 0x20;
    public static final int QD_PLUGIN_TYPE_REALFACE = 0x40;


    /**
     * Returns 0 unless overridden, which matches none of the type bits above.
     */
    public int getType() {
        return 0;
    }

    public String getVersion() {
        return "";
    }

    public String getName() {
        return "";
    }

    public String getDescription() {
        return "";
    }




    public void onCreate(Activity activity, BinderLayer binderLayer, Map<String, String> parameter) {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onRestart() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void register() {}
    public void preLogin() {}
    public void loginSucc() {}
    public void logout() {}
    public void pay(Map<String, Object> parameter) {}
    public void onPay(Map<String, Object> parameter) {}
    public void paySucc(Bundle bundle) {}
    public void onEnterServer(Map<String, Object> parameter) {}
    public void onCreateRole(Map<String, Object> parameter) {}
    public void onLevelUp(Map<String, Object> parameter) {}
    public void firstEnter(String uid) {}
    public void onAlvelia(Map<String, Object> parameter) {}

    public void faceRecognition(Map<String, Object> parameter) {}
    public void openGuideWebview(Map<String, Object> parameter) {}

    // push plugin；notification on open or not
    public void openNotification() {}
    /**
     * Returns the text "false", not a boolean, unless a subclass overrides it.
     */
    public String isCheckPushOpen() {
        return "false";
    }

    public void getSdkUid(JSONObject obj) {}
}

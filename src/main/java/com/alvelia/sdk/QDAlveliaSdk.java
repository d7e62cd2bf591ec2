/*
 * Public entry point that host code calls: it stores user parameters through USUserInfo, starts
 * the remote switch check in USCheckStatus and the service-number fetch in USChatDialog, then
 * gates each page launch on that switch. Shared state lives in static fields of the helper
 * classes, so every instance of this class reads and writes the same values. initCore must run
 * before the page methods can pass the readiness check, unless setOn supplies the status directly.
 */
package com.alvelia.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.alvelia.sdk.utils.USListener;
import com.alvelia.sdk.utils.USMakeLog;
import com.obvifen.service.QdWebview;

import java.util.HashMap;
import java.util.Map;

public class QDAlveliaSdk {
    // 开关三种状态，关闭
    public static final int IS_OFF = 0;
    // 开启
    public static final int IS_ON = 1;
    // 还没有得到开关状态
    public static final int NOT_READY = 2;

    private static final String OBVIFEN_SDK_ANDROID_SVN_VERSION = "1";

    /**
     * Mirrors the switch result; USCheckStatus writes it on each successful response, so it stays
     * false until then.
     */
    protected static boolean  QQIconSwitch = false;
    /**
     * Shared map written by USCheckSvip with keys "statu" and "is_auth"; getSVIPIcon hands out
     * this same object, not a copy.
     */
    protected static HashMap<String ,String> SVIPSwitch = new HashMap<>();


    private static final String TAG = QDAlveliaSdk.class.getSimpleName();

    /**
     * Readiness is checked before the switch so an early caller sees the initializing toast rather
     * than the not-open one; returns true only when both hold.
     */
    private boolean decideNext(Context context){
        if (!USCheckStatus.getReadyStatus()){
            Toast.makeText(context, "功能初始化中，请稍后再试~", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!USCheckStatus.getSwitchStatus()){
            Toast.makeText(context, "功能未开放，请稍后再试~", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Sets the switch and marks it ready at once, letting a host skip the network check; a later
     * response handled by USCheckStatus overwrites the value.
     */
    public void setOn(boolean status){
        USMakeLog.d(TAG, "setOn " + status);
        USCheckStatus.setStatus(status);
    }
    
    /**
     * Unlike initCore, this does not start the switch check, so getStatus stays NOT_READY and
     * decideNext blocks pages unless setOn is called.
     */
    public void init(Context context, String platformId, String ditchId){
    	USUserInfo.setContext(context, platformId, ditchId);
        //初始化获取客服QQ
    	USChatDialog.getServiceNumber(context);
    }

    public void initCore(Context context, String platformId, String ditchId) {
        USUserInfo.setContext(context, platformId, ditchId);
        USCheckStatus.startChecking(context);
        USChatDialog.getServiceNumber(context);
        USMakeLog.i(TAG, "svn version:"+getSvnVersion());
    }

    public void setSwitchListener(USListener switchListener) {
        USCheckStatus.setCallFunc(switchListener);

    }

    public void setMessageListener(USListener messageListener) {
        USMessage.setCallFunc(messageListener);
    }

    public Map<String, String> getParams() {
        return USUserInfo.getParams();
    }
    
    /**
     * Maps the two flags to the three constants; for example, after the switch check exhausts its
     * retries, ready is true and on is false, giving IS_OFF.
     */
    public int getStatus() {
    	if (!USCheckStatus.getReadyStatus()){
    		return NOT_READY;
    	}
    	if (USCheckStatus.getSwitchStatus()) {
    		return IS_ON;
    	}
    	return IS_OFF;
    }
    
    /**
     * Returns 0 while the switch is off or not yet known, because the on flag starts false.
     */
    public int getMsgNum() {
    	if (!USCheckStatus.getSwitchStatus()){
    		return 0;
    	}
    	return USMessage.getMsgNum();
    }

    public boolean getQQIcon() {
        //是否显示QQ图标
        return QDAlveliaSdk.QQIconSwitch;

    }

    public HashMap getSVIPIcon() {
        //SVIP状态（statu、is_auth）
        return QDAlveliaSdk.SVIPSwitch;
    }

    public void setParams(Map<String, String> u_param){
    	USUserInfo.setUserInfo(u_param);
    }
    
    public void setSingleParam(String attributeName, String value) {
    	USUserInfo.setSingleParam(attributeName, value);
    }
    
    public void startQuesPage(Context context){
    	startQuesPage(context, "");
    }

    /**
     * path is passed to QdWebview unchanged; the single-argument overload sends an empty string.
     */
    public void startQuesPage(Context context, String path) {
        if (!decideNext(context)) return;

        String url = USUrlEnvSet.genQuesPageURL();
        QdWebview.start(context, url, path, true, true);
    }

    public void startSVIPPage(Context context) {
        if (!decideNext(context)) return;

        String url = USUrlEnvSet.genSVIPPageURL();
        QdWebview.start(context, url, "", false, false);
    }

    public void startChatPage(Context context) {
        if (!decideNext(context)) return;

        String url = USUrlEnvSet.genChatPageURL();
        QdWebview.start(context, url, "", false, false);
    }

    
    public void startChatView(Context context) {
    	startChatView(context, true);
    }
    
    /**
     * With display_server_info true a confirmation screen shows the number first; with false the
     * chat is opened directly with the cached number.
     */
    public void startChatView(Context context, boolean display_server_info) {
    	if (!decideNext(context)) return;
    	
    	USChatDialog.start(context, display_server_info);
    }


    public void enterServer(Context context){ enterServer(context, null); }

    public void enterServer(Context context, View anchor) { enterServer(context, anchor, 0); }
    
    public void enterServer(Context context, View anchor, int tag) {
        enterServer(context, anchor, tag, 0);
    }
    
    /**
     * 在页面中嵌入客服入口。
     * 需要在使用前通过 setMessageListener 设置回调函数，接受更新未读数量的信号。
     * 开关未开启时不做任何处理。
     */
    public void enterServer(Context context, View anchor, int tag, int show_mode) {
        // Only the on flag is checked, not readiness; before the check completes the flag is
        // false, so nothing is started.
        if (!USCheckStatus.getSwitchStatus()) return;

        USMessage.startChecking(context, anchor, tag, show_mode);
    }

    public void onDestory(){
        logout();
    }

    public void logout(){
        USMessage.onDestroy();
        USUserInfo.resetInfo();
    }

    public static String getSvnVersion() {
        return OBVIFEN_SDK_ANDROID_SVN_VERSION;
    }
}

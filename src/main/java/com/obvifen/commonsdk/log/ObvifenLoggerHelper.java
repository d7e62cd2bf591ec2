/*
 * Sends each log call to two file loggers and to Android logcat: Initial opens a cumulative file
 * and a fresh per-run file, every level method writes to both, and Destroy closes them. Until
 * Initial has set both loggers, the level methods skip the files and pass an empty string to
 * logcat. The text sent to logcat and returned is the formatted line from the second logger.
 */
package com.obvifen.commonsdk.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import cn.obvifen.sdk.log.JavaLog;
import cn.obvifen.sdk.log.SampleJavaLogHelper;

public class ObvifenLoggerHelper {
	static JavaLog sm_logger_base = null; //一个真实的logger，需要init
	static JavaLog sm_logger_last = null; //一个临时的logger，只要一次log性质
	
    /**
     * Neither file is written unless both loggers are set. The first result is overwritten, so the
     * returned text is the second logger's output.
     */
    public static String debug(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.debug(clazz, text);
    		out = sm_logger_last.debug(clazz, text);
    	}
        Log.d(clazz, out);
        return out;
    }
    public static String info(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.info(clazz, text);
    		out = sm_logger_last.info(clazz, text);
    	}
        Log.i(clazz, out);
        return out;
    }
    /**
     * notice goes to logcat at info level, while crit, alert and fatal all go at error level.
     */
    public static String notice(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.notice(clazz, text);
    		out = sm_logger_last.notice(clazz, text);
    	}
        Log.i(clazz, out);
        return out;
    }
    public static String warning(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.warning(clazz, text);
    		out = sm_logger_last.warning(clazz, text);
    	}
        Log.w(clazz, out);
        return out;
    }
    public static String error(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.error(clazz, text);
    		out = sm_logger_last.error(clazz, text);
    	}
        Log.e(clazz, out);
        return out;
    }
    public static String crit(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.crit(clazz, text);
    		out = sm_logger_last.crit(clazz, text);
    	}
        Log.e(clazz, out);
        return out;
    }
    public static String alert(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.alert(clazz, text);
    		out = sm_logger_last.alert(clazz, text);
    	}
        Log.e(clazz, out);
        return out;
    }
    public static String fatal(String clazz, String text) {
    	String out = "";
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.fatal(clazz, text);
    		out = sm_logger_last.fatal(clazz, text);
    	}
        Log.e(clazz, out);
        return out;
    }
    /**
     * Flattens the params into action?k1=v1&k2=v2 form in map iteration order, then logs it at
     * info level with url as the tag. For action "login" and {u=1} the text is login?u=1, because
     * deleteCharAt removes the trailing &. With an empty map it removes the ? instead, leaving
     * only the action.
     */
    public static String HttpLog(String url, String action, Map<String, String> postParams ) {
    	String out = "";
    	StringBuilder analyzeSendMessage = new StringBuilder();
    	analyzeSendMessage.append( action ).append( "?" );
	    for (Map.Entry<String, String> kv : postParams.entrySet()) {
	    	analyzeSendMessage.append( kv.getKey() ).append( "=" ).append( kv.getValue() ).append( "&" );
	    }
    	analyzeSendMessage.deleteCharAt( analyzeSendMessage.length() - 1 );
    	
    	if( sm_logger_base != null && sm_logger_last != null){
    		out = sm_logger_base.info(url, analyzeSendMessage.toString());
    		out = sm_logger_last.info(url, analyzeSendMessage.toString());
    	}
        Log.e(url, out);
        return out;
    }
    
    /**
     * The base file keeps growing across runs (appended), while last_comsdk.log is deleted first
     * and so holds only recent output. Returns whether both files were opened.
     */
    public static boolean Initial(Context context){
    	JavaLog.InitContext(context);
    	
    	SampleJavaLogHelper logger_file = new SampleJavaLogHelper();
    	boolean ret = logger_file.create("", "obvifen_common_sdk.log",
    			logger_file,
    			logger_file,
    			logger_file);
    	sm_logger_base = logger_file;
    	
    	logger_file = new SampleJavaLogHelper();
    	// The result of delete is ignored, so the absence of a previous per-run file is not
    	// treated as an error.
    	new File(JavaLog.GetSdcardRootPath() + "last_comsdk.log").delete();
    	// create runs before && ret, so the second file is opened even when the first failed, and
    	// ret ends true only if both opened.
    	ret = logger_file.create("", "last_comsdk.log",
    			logger_file,
    			logger_file,
    			logger_file) && ret;
    	sm_logger_last = logger_file;
    	return ret;
    }
    /**
     * Surrounds the stack trace with CRLF so it sits on its own lines inside a log entry. Any
     * failure while printing returns a fixed marker instead.
     */
    public static String getExceptionString(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			
			return "\r\n" + sw.toString() + "\r\n";
		} catch (Exception e1) {
			return "bad printException";
		}
    }
    /**
     * Each logger is destroyed only if present and then nulled. A second call therefore does
     * nothing, and later level methods fall back to logcat with empty text.
     */
    public static void Destroy(){
    	if( sm_logger_base != null ){
    		sm_logger_base.destroy();
    		sm_logger_base = null;
    	}
    	if( sm_logger_last != null ){
    		sm_logger_last.destroy();
    		sm_logger_last = null;
    	}
    }
}

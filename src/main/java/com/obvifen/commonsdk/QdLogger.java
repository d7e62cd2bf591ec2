package com.obvifen.commonsdk;

import android.util.Log;

import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import cn.obvifen.sdk.common.utils.GetDataImpl;

/**
 * Log
 */
public final class QdLogger {

	/**
	 * Same values as android.util.Log, so they can go straight into Log calls.
	 */
	public static final int VERBOSE = Log.VERBOSE;
	public static final int DEBUG = Log.DEBUG;
	public static final int INFO = Log.INFO;
	public static final int WARN = Log.WARN;
	public static final int ERROR = Log.ERROR;
	public static final int ASSERT = Log.ASSERT;

    /**
     * One looper is shared by every log call, so uploads from all threads queue in one place.
     */
    private static QdLooper looperThread = new QdLooper();

	/**
	 * Send a VERBOSE log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
	 * @param log The message you would like logged.
	 */
	public static void v(String tag, String log) {
		// Logcat always gets the line. The upload happens only when logCatPostEnabled is set,
		// checked on each call.
		Log.v(tag, log);
		if (QdConfig.logCatPostEnabled)
			postLogCat("v", tag, log);
	}

	/**
     * Send a DEBUG log message
     * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
     * @param log The message you would like logged.
     */
    public static void d(String tag, String log) {
        Log.d(tag, log);
        if (QdConfig.logCatPostEnabled)
            postLogCat("d", tag, log);
    }
	
	/**
	 * Send an INFO log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
	 * @param log The message you would like logged.
	 */
	public static void i(String tag, String log) {
		Log.i(tag, log);
        if (QdConfig.logCatPostEnabled)
            postLogCat("i", tag, log);
	}
	
	/**
	 * Send a WARN log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
	 * @param log The message you would like logged.
	 */
	public static void w(String tag, String log) {
		Log.w(tag, log);
		if (QdConfig.logCatPostEnabled)
			postLogCat("w", tag, log);
	}

	/**
	 * Send the ERROR log message
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *            the class or activity where the log call occurs.
	 * @param log The message you would like logged.
	 */
	public static void e(String tag, String log) {
		Log.e(tag, log);
		if (QdConfig.logCatPostEnabled)
			postLogCat("e", tag, log);
	}
    /**
     * Epoch milliseconds do not depend on time zone, so the UTC Calendar gives the same value as
     * the current system time.
     */
    public static long getLocalTimeToUtcTime() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return c.getTimeInMillis();
    }
    private static void postLogCat(String l, String tag, String log) {
		// Tab-separated line: millis, thread id, level letter, tag, message, for example
		// "<millis>\t12\td\tLogin\tok".
		log = String.format(Locale.getDefault(),"%d\t%d\t%s\t%s\t%s", getLocalTimeToUtcTime(), Thread.currentThread().getId(), l, tag, log);
		try{
			JSONObject jObject = new JSONObject();
			// Platform, device and package info are collected again for every posted line.
			Map<String,String> qd_common_sdk_info = QdPlatInfo.getInstance().getCommonSdkInfo();
			Map<String,String> qd_device_info = QdDeviceInfo.getInstance().getDeviceInfo();
			Map<String,String> qd_package_info = QdPlatInfo.getInstance().getAppPackageInfo();
			jObject.put("type", "qdCommonSdkLoggerCat");
			jObject.put("method", "QdLogger");
			jObject.put("data", log);
			jObject.put("qdCommonSdkInfo", new JSONObject(qd_common_sdk_info));
			jObject.put("qdDeviceInfo", new JSONObject(qd_device_info));
			jObject.put("qdpackageInfo", new JSONObject(qd_package_info));

			
			// The request body is the form field "data" holding the JSON text.
            // The upload is queued as a QdLogRun on looperThread. loop() is called before every
            // append.
            looperThread.loop();
            looperThread.appendInLoop(new QdLogRun(jObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    static class QdLogRun implements Runnable {

        private String log = "";

        public QdLogRun(String log) {
            this.log = log;
        }

        @Override
        public void run() {
            // The URL is read from QdConfig when the entry runs, not when it is queued.
            try {
                GetDataImpl.doRequestWithtime(QdConfig.get(QdConfig.Qd_LogCat_Post_URL), Collections.singletonMap("data", log), 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Uploads the crash log file, which QCCrashLogPrint also names qc_crash.log. ReportCrash renames
 * that file to an upload name on the calling thread. It then starts a new thread that builds a map
 * of device and app fields and posts the file as a multipart request through CommMessage. init
 * must be called first, because both the paths and the parameters read the stored Context.
 */
package cn.obvifen.sdk.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QCCrashUser {
	
	/**
	 * Passed to CommMessage as the multipart boundary string of the upload request.
	 */
	private final String BOUNDARY = "ExamplePostRequest";
	
	private static QCCrashUser instance = null;
	private Context mcontext = null;	
	private String logfile = "qc_crash.log";
	private String logfileupload = "qc_crash_upload.log";
	
	private String TAG = "QCCrashUser";
	
	private QCCrashUser() {
		
	}
	
	public static QCCrashUser getInstance() {
		if (instance == null) {
			instance = new QCCrashUser();
		}
		return instance;
	}
	
	public void init(Context context) {
		mcontext = context;
	}
	
	public void ReportCrash() {
		// Both paths are built on the caller's thread. If GetSdcardRootPath returns null, string
		// concatenation puts the text "null" into the path.
		final String path_logfile = CommMessage.GetSdcardRootPath(mcontext)+"obvifen/"+logfile;
		final String path_logfileupload = CommMessage.GetSdcardRootPath(mcontext)+"obvifen/"+logfileupload;
		
		try {
	        File file = new File(path_logfile);
	        // The boolean result of renameTo is ignored. If the rename fails, the thread below
	        // finds no upload file and sends nothing, unless a file is left over from an earlier
	        // call.
	        if(file.exists())
	        	file.renameTo(new File(path_logfileupload));
	        else
	        	Log.e("TAG", "ReportCrash file not invaild");	
	    } catch (Exception e1) {
	    	Log.e(TAG, "rename file is error");
	        e1.printStackTrace();
	    }
		
		// The request runs on its own thread, because Android disallows network access on the main
		// thread. Every exception is caught and logged inside run, so a failed upload never
		// reaches the caller.
		Runnable run = new Runnable() {
			public void run() {
				try {
					Map<String, String> dict = new HashMap<String, String>();
					dict = buildParams(dict);
					
					File file = new File(path_logfileupload);
					// Checked again inside the thread, so an upload file that already exists is
					// sent even if this call's rename did not happen.
					if(file.exists()){
						CommMessage.DoFilePostRequest(dict, file, 
								"https://log.engine.example/report_sdk.php", 
								BOUNDARY, "log_file", "QdSdk.log");
					}

				} catch (Exception e) {
					Log.e(TAG, "start uoload error");
					e.printStackTrace();
				}
				
			}
		};
		new Thread(run).start();
	}
	
	
	/**
	 * Fills the given map in place and returns that same map. Most values come from
	 * ObvifenBaseInfo; app_version is read from PackageManager, and the two log fields are fixed
	 * strings.
	 */
	private Map<String, String> buildParams(Map<String, String> infos) {
		infos.put("gameid", ObvifenBaseInfo.getInstance().getGameId());
		infos.put("channelid", ObvifenBaseInfo.getInstance().getChannelId());
		infos.put("ip", ObvifenBaseInfo.getInstance().getIPAddress(mcontext));
		infos.put("sdk_version", ObvifenBaseInfo.getInstance().getSdkVersion(mcontext));
		infos.put("mac", ObvifenBaseInfo.getInstance().getLocalMacAddress(mcontext));
		infos.put("device_type", ObvifenBaseInfo.getInstance().getDevType());
		infos.put("system_version", ObvifenBaseInfo.getInstance().getSystemVersion());
		String version = "";
		try {
			PackageManager packageManager = mcontext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
			// Example: versionName "1.2" with versionCode 5 gives "1.2.5". If the lookup throws,
			// app_version is sent as an empty string.
			version = packInfo.versionName + "." + packInfo.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		infos.put("app_version", version);
		infos.put("net_type", ObvifenBaseInfo.getInstance().getNetworkType(mcontext));
		infos.put("imei", ObvifenBaseInfo.getInstance().getIMEI(mcontext));
		// log_type and log_file carry the same file name that ReportCrash passes to
		// DoFilePostRequest.
		infos.put("log_type", "QdSdk.log");
		infos.put("log_file", "QdSdk.log");

        return infos;
	}
	
}

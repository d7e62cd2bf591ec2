/*
 * Serves as a script bridge: the two-argument ObvifenJSLinker maps an instruction name to a code
 * and runs a toast, a dial screen or a chat launch with msg as its argument. It answers "SUCCESS"
 * after an action and "FAIL" for unknown names, and the other overloads always answer "FAIL". The
 * constructor's context is kept in a static field for toasts and activity starts.
 */
package com.obvifen.service.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alvelia.sdk.utils.USMakeLog;

import java.util.HashMap;
import java.util.List;

public class QdJSLinker {
	private static Context mContext;
	
	private static String TAG = QdJSLinker.class.getSimpleName();
	/**
	 * Maps instruction names to the codes 1 to 4 that the switch below reads.
	 */
	private HashMap<String, Integer> JSM;
	
	public QdJSLinker(Context context){
		initLinker(context);
	}
	
	private void initLinker(Context context){
		mContext = context;
		JSM = new HashMap<String, Integer>();

		JSM.put("toastMessage", 1);
		JSM.put("makeCall", 2);
		JSM.put("startDialog", 3);
		JSM.put("mkqqDialog", 4);
	}
	
	@JavascriptInterface
	public String ObvifenJSLinker(){
	
			return "FAIL";
	}
	
	@JavascriptInterface
	public String ObvifenJSLinker(String instruct){
		return "FAIL";
	}
	
	@JavascriptInterface
	public String ObvifenJSLinker(String instruct, String msg){
		// A missing or null instruction keeps 0, which matches no case and returns "FAIL". For
		// example, "makeCall" maps to 2 and opens the dialer with msg.
		int JSN = 0;
		if (JSM.containsKey(instruct))
				JSN = JSM.get(instruct);
		switch(JSN){
		case 1:
			toastMessage(msg);//进行相关操作
			break;
		case 2:
			makeCall(msg);
			break;
		case 3:
			startQQDialog(msg,false);
			break;
		case 4:
			startQQDialog(msg,true);
			break;
		default:
			return "FAIL";
		}
		return "SUCCESS";
	}
	
	private void toastMessage(String message){
		USMakeLog.d(TAG, "H5 will toast a message");
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show(); 
	}

	/**
	 * Scans the installed packages for one fixed package name. When it is found, isMKQQ chooses
	 * between a web link and an app-scheme link. When it is absent, the isMKQQ case opens a
	 * different web page and the plain case only shows a toast. qnumber is appended unchanged.
	 */
	private void startQQDialog(String qnumber, boolean isMKQQ){
		USMakeLog.d(TAG, "H5 will start normal qq dialog");
		boolean canOpenQQ = false;
		PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);

		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					canOpenQQ = true;
					break;
				}
			}
		}
		if (canOpenQQ){
			if (isMKQQ == true){
				String qqurl = "http://wpa.b.qq.com/cgi/wpa.php?ln=2&uin="+ qnumber;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
			}
			else{
				String qqurl = "mqqwpa://im/chat?chat_type=wpa&uin="+ qnumber;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
			}
		} 
		else{
			if (isMKQQ == true){
				String qqurl = "http://crm2.qq.com/page/portalpage/wpa.php?aty=1&a=0&curl=&ty=1&uin=" + qnumber;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
				
			}else
				Toast.makeText(mContext, "未安装手机QQ，无法打开会话", Toast.LENGTH_SHORT).show();
			
		}	
	}
	
	private void makeCall(String pnumber){
		USMakeLog.d(TAG, "H5 will makeCall");
		// ACTION_DIAL only fills the number into the dialer, so the user still places the call.
		mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+pnumber)));
	}
}

/*
 * Connects an Adobe AIR native extension to QCentroSDK: it exposes one function to the AIR side
 * and relays each Android activity lifecycle callback to the SDK singleton. One instance exists,
 * created lazily by a holder class and handed out for every context request. Pause forwarding
 * depends on DorraTroFunction's static login flag, so that flag's value when the activity pauses
 * decides whether the SDK sees the event.
 */
package com.dorratro.extension;

import android.content.Intent;
import android.util.Log;

import com.adobe.air.BaseContext;
import com.adobe.fre.FREFunction;
import com.obvifen.commonsdk.QCentroSDK;

import java.util.HashMap;
import java.util.Map;

public class DorraTroContext extends BaseContext {
	
	private static final String TAG = "DorraTroContext";

	/**
	 * The JVM initializes the holder class only on the first call, so the instance is built once
	 * without explicit locking.
	 */
	public static DorraTroContext getInstance(){
		return DorraTroContextHolder.instance;
	}
	
	private static class DorraTroContextHolder{
		private static final DorraTroContext instance = new DorraTroContext();
	}

	private DorraTroContext(){}
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call; the AIR side reaches DorraTroFunction only by the name
		// "ANEUtils".
		HashMap<String, FREFunction> funcMap = new HashMap<String, FREFunction>(); 
		funcMap.put("ANEUtils", DorraTroFunction.getInstance());
		return funcMap;
	}
	@Override
	public void extensionActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("DorraTroContext", "onActivityResult call, requestCode:"+requestCode+" ,resultCode:"+resultCode);
		// Request and result codes pass through unchanged for the SDK to match.
		QCentroSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void extensionOnStart() { 
		Log.d(TAG, "OnStart Call...");
		QCentroSDK.getInstance().onStart();
    }
	
	@Override
    public void extensionOnRestart() {  
		Log.d(TAG, "OnReStart Call...");
		QCentroSDK.getInstance().onRestart();
    }

	@Override
    public void extensionOnResume() {
		Log.d(TAG, "OnResume Call...");
		QCentroSDK.getInstance().onResume();
    }
	@Override
    public void extensionOnPause() {
		Log.d(TAG, "OnPause Call..."+DorraTroFunction.isLogined);
		// Pause is forwarded only while DorraTroFunction.isLogined is true; the other lifecycle
		// events are always forwarded.
		if(DorraTroFunction.isLogined){
			QCentroSDK.getInstance().onPause();
		}
    }
    public void extensionOnNewIntent(Intent intent) {
    	QCentroSDK.getInstance().onNewIntent(intent);
	}
	@Override
    public void extensionOnStop() {
		Log.d(TAG, "OnStop Call...");
		QCentroSDK.getInstance().onStop();
    }

	@Override
    public void extensionOnDestroy() {
		Log.d(TAG, "OnDestroy Call...");
		QCentroSDK.getInstance().onDestroy();
    }
}

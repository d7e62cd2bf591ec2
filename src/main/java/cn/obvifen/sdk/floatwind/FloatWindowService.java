/*
 * Keeps the floating ball on screen while this started service lives: onCreate adds it through
 * MyWindowManager unless isshowflat is set, and onDestroy removes it.
 */
package cn.obvifen.sdk.floatwind;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 浮标服务：QdSdkManager.createFloat启动，destroyFloat停止。
 * 启动时显示悬浮球，停止时移除。
 */
public class FloatWindowService extends Service {
	public static Context AppContent = null;
	/**
	 * 游戏在前台时为true，false时悬浮球不再自动吸边
	 */
	public static boolean canopenfloat = false;
	/**
	 * 浮窗面板(FloatWebView)显示中为true，此时不显示悬浮球
	 */
	public static boolean isshowflat = false;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients can start this service but cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (!isshowflat) {
			MyWindowManager.createfloatWindow(getApplicationContext());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyWindowManager.removefloatWindow(getApplicationContext());
	}
}

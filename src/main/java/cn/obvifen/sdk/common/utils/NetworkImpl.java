/*
 * Answers network questions from the ConnectivityManager's active network and builds an Apache
 * HTTP client. With no connectivity service or no active network, both checks give false and the
 * type name is null.
 */
package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络状态与 HTTP 客户端
 */
public class NetworkImpl {

	private static NetworkInfo getActiveNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		return info != null && info.isConnected();
	}

	public static boolean isWifiNetWork(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		// Only the network type is checked, so a Wi-Fi network that is still connecting also
		// counts.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetworkTypeName(Context ctx) {
		NetworkInfo info = getActiveNetwork(ctx);
		return info == null ? null : info.getTypeName();
	}

	/**
	 * Each call builds a new client that waits at most 30 seconds to connect and 30 seconds
	 * between reads.
	 */
	public static HttpClient getHttpClient(Context ctx) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		return new DefaultHttpClient(params);
	}
}

/*
 * Opens a page in a full-screen WebView: start puts the url and title into the intent extras, and
 * onCreate reads the same two keys back to set the window title and load the page.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 用户协议页面
 */
public class ProtocolView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		setTitle(getIntent().getStringExtra("title"));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** ctx 可以不是 Activity，所以用 NEW_TASK 启动 */
	public static void start(Context ctx, String url, String title) {
		Intent intent = new Intent(ctx, ProtocolView.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		ctx.startActivity(intent);
	}
}

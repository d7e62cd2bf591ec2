/*
 * Hosts a payment page in a WebView and reports its outcome through a Handler kept in a static
 * field: start stores the handler and launches the activity, onPageStarted watches each URL as it
 * starts loading, and finishWithResult delivers one string and closes.
 */
package cn.obvifen.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * 充值网页（财付通收银台 type 1、说明页面 type 0）。页面跳转到带 pay_result 参数的地址时，
 * 把该值交给 handler 并关闭；未得到结果就返回时交给 handler "cancel"。
 */
public class WebViewActivity extends Activity {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";
	/** Handler 不能放进 Intent，只能静态保存 */
	private static Handler handler;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(this, "obvifen_pay_webview"));
		TextView titleTv = (TextView) findViewById(ResUtil.getId(this, "obvifen_pay_webview_title"));
		titleTv.setText(getIntent().getStringExtra(EXTRA_TITLE));
		WebView webView = (WebView) findViewById(ResUtil.getId(this, "obvifen_pay_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// For example, a redirect to a page whose query holds pay_result=success passes
				// "success"; URLs without that parameter just load.
				String result = Uri.parse(url).getQueryParameter("pay_result");
				if (result != null) {
					finishWithResult(result);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onBackPressed() {
		finishWithResult("cancel");
	}

	private void finishWithResult(String result) {
		// Clearing the handler after the first message means a later back press or redirect cannot
		// report a second result; finish runs either way.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.obj = result;
			handler.sendMessage(msg);
			handler = null;
		}
		finish();
	}

	public static void start(Activity activity, Handler resultHandler, int type, String url, String title) {
		// Overwrites any earlier handler, so only the latest caller gets a result.
		handler = resultHandler;
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		activity.startActivity(intent);
	}
}

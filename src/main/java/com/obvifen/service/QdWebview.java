/*
 * Shows an in-app browser page with close, back, forward and reload buttons, and a waiting dialog
 * while pages load. start() stores the target URL and page mode and refuses to open when the user
 * id is empty; otherwise it launches the activity with both values as extras. onCreate reads the
 * extras back, builds the views and loads the home page. The WebViewClient shows the dialog when a
 * page starts and hides it when the page finishes, and the WebChromeClient schedules a timed hide
 * once progress passes 80. Links to another host open outside, while same-host pages stay here,
 * where script can reach a QdJSLinker bridge.
 */
package com.obvifen.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.ResUtil;

import com.obvifen.service.utils.QdJSLinker;
import com.alvelia.sdk.USUserInfo;
import com.alvelia.sdk.utils.USMakeLog;

import java.util.Timer;
import java.util.TimerTask;

public class QdWebview extends Activity implements View.OnClickListener{

	/**
	 * Static so start() can set them before the activity exists; onCreate overwrites both from the
	 * Intent.
	 */
	private static String homePage;
	private static boolean multiplePages;
	private static Context mContext;
	private static String TAG = QdWebview.class.getSimpleName();
	private WebView webView;
	private LinearLayout webError;
	private ImageView closeBtn;
	private ImageView backBtn;
	private ImageView forwardBtn;
	private ImageView reloadBtn;
	private Dialog dialog;
	private Timer mTimer;
	
	/**
	 * Returns without launching when the "uid" value equals the empty string, showing a short
	 * toast instead. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
	 */
	public static void start(Context context, String url, String logPath,boolean isQuesPage, boolean isMultiPage) {
		mContext = context;
		homePage = url;
		multiplePages = isMultiPage;

		String uid = USUserInfo.output("uid");
		if(uid.equals("")){
			USMakeLog.e(TAG, "uid is empty, check it out and try again");
			Toast.makeText(mContext,"功能暂未开放，敬请期待", Toast.LENGTH_SHORT).show();
			return;
		}
		USMakeLog.d(TAG, "start");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("url", url);
		intent.putExtra("multiplePages", isMultiPage);
		intent.setClass(context, QdWebview.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//进程被回收后由系统重建时start()未执行，页面从Intent中取
		homePage = getIntent().getStringExtra("url");
		multiplePages = getIntent().getBooleanExtra("multiplePages", false);
		setContentView(ResUtil.getLayoutId(this,"qdservice_webview"));
		overridePendingTransition(ResUtil.getAnimId(this,"qdservice_in_from_right"), ResUtil.getAnimId(this,"qdservice_out_to_right"));
		
		// The progress handler replaces this Timer on each update past 80; this first instance
		// gives that handler's first cancel() and onBackPressed an object to act on.
		mTimer = new Timer();
		
		// The dialog is created already showing, before the first page starts. Cancelling it
		// finishes the whole activity.
		dialog = USLodeDialog.showWaitingDialog(this,
				new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface cancelledDialog) {
						finish();
					}
			
		});	
		
		//取得关闭按钮
		closeBtn = (ImageView) findViewById(ResUtil.getId(this, "qdservice_btn_close"));
		closeBtn.setOnClickListener(this);
		
		//取得“回退”按钮
		backBtn = (ImageView) findViewById(ResUtil.getId(this,"qdservice_btn_back"));
		backBtn.setOnClickListener(this);
		//取得“前进”按钮
		forwardBtn = (ImageView) findViewById(ResUtil.getId(this, "qdservice_btn_forward"));
		forwardBtn.setOnClickListener(this);
		//取得“重新加载”按钮
		reloadBtn = (ImageView) findViewById(ResUtil.getId(this, "qdservice_btn_reload"));
		reloadBtn.setOnClickListener(this);
		// In single-page mode the back and forward buttons get gray drawables, and
		// setClickable(false) stops their clicks from reaching onClick.
		if (multiplePages == false){
			backBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this, "qdservice_backward_gray")));
			backBtn.setClickable(false);
			forwardBtn.setBackground(getResources().getDrawable(ResUtil.getDrawableId(this,"qdservice_forward_gray")));
			forwardBtn.setClickable(false);
		}
		
		//取得错误提示
		webError = (LinearLayout) findViewById(ResUtil.getId(this, "qdservice_webview_error"));
		// Starts hidden; onReceivedError shows it and the next onPageStarted hides it again.
		webError.setVisibility(View.GONE);
		
		//取得WebView并配置
		webView = (WebView) findViewById(ResUtil.getId(this,"qdservice_webview_page"));
		// The clients and the script bridge must be set before loadUrl so they apply to the first
		// page.
		setWebview();
		webView.loadUrl(homePage);
	
	}
		
	private void setWebview(){
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		WebSettings set = webView.getSettings(); 
		set.setSupportZoom(false);
		set.setAllowFileAccess(true);
		set.setDatabaseEnabled(false);
		set.setJavaScriptEnabled(true);
		set.setAppCacheEnabled(false);
		set.setDomStorageEnabled(false);
		set.setLoadWithOverviewMode(true);
		set.setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		//JS相关
		webView.addJavascriptInterface(new QdJSLinker(this), "ObvifenClientService");
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs on every navigation, including reloads and back or forward moves, so the
				// dialog comes back each time.
				if(!dialog.isShowing())
				{
					dialog.show();
				}
				webError.setVisibility(View.GONE);	
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				//站外页面交给系统浏览器，不在带JS接口的WebView中打开
				if (!Uri.parse(homePage).getHost().equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(dialog.isShowing())
				{
					// hide() keeps the dialog so onPageStarted can show it again.
					dialog.hide();
				}
				
			}

			
			@Override
			public void onReceivedError(WebView view,int errorCode,String description, String failingUrl) {
				USMakeLog.d(TAG, "load error");
				webError.setVisibility(View.VISIBLE);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view,int newProgress)
			{
				super.onProgressChanged(view, newProgress);
				// At progress 85 the delay is 500 + (90-85)*100 = 1000 ms; at 90 or above it stays
				// 500 ms. At 80 or below nothing is scheduled.
				if (newProgress>80)
				{
					long delay= 500;
					if (newProgress<90)
					{
						delay = delay + (90-newProgress)*100;
					}
					// A cancelled Timer cannot take new tasks, so each update cancels the pending
					// hide and starts a fresh Timer. Only the latest schedule survives.
					mTimer.cancel();
					
					mTimer = new Timer();

					//启动dialog的关闭计时
					TimerTask timerTask = new TimerTask(){
						
						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so the dialog call is
							// posted to the UI thread.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									USMakeLog.d(TAG, "stop loading dialog on timer");
									if(dialog.isShowing())
									{
										dialog.hide();
									}
								}
							});	
						}						
					};
					mTimer.schedule(timerTask, delay);
					
				}
			}
			
		});
		
	}
	
	@Override
	public void onBackPressed(){
		// Cancelling the timer drops any pending hide. dismiss() releases the dialog window
		// instead of only hiding it.
		finish();
		mTimer.cancel();
		if(dialog != null){
			dialog.dismiss();
		}
		USMakeLog.d(TAG, "closed");
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == (ResUtil.getId(this,"qdservice_btn_close"))) {
			webView.clearHistory();
			onBackPressed();
		}else if (v.getId() == (ResUtil.getId(this,"qdservice_btn_back"))) {	
			if (webView.canGoBack())
				webView.goBack();
		}else if (v.getId() == (ResUtil.getId(this,"qdservice_btn_forward"))) {	
			if (webView.canGoForward())
				webView.goForward();			
		}else if (v.getId() == (ResUtil.getId(this,"qdservice_btn_reload"))) {	
			webView.reload();	
		}
		
	}
	@Override
	protected void onResume(){
		// Forces portrait on each resume if another orientation was requested.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}
}

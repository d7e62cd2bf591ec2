/*
 * Activity that loads a page in a WebView and appends a query string built from a parameter map.
 * It exposes a JavaScript bridge named "Cfloatwindow", and after each page finishes it injects
 * global functions that call that bridge. The close and navigation buttons, and the back key while
 * online, are blocked by canDestroy. That flag is cleared at each page start and set again when
 * the page finishes or about five seconds after the first page start. File uploads pass through
 * mUploadMessage from openFileChooser to onActivityResult.
 */
package cn.obvifen.sdk.openwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.obvifen.sdk.FileUtils;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.FloatWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * Activity that shows a URL plus a query string in a WebView. It is opened through start(),
 * which also sets staticCon.
 */
public class OpenWebView extends Activity implements View.OnClickListener{
    
	/**
	 * Intent extra keys shared by start() and onCreate: "url" holds the base address and "source"
	 * holds the query string.
	 */
	private static String URL = "url";
	private static String RequestString = "source";
	
	/**
	 * Pending upload callback; only one is kept, and an older one is answered with null before it
	 * is replaced, so the page is not left waiting.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that onActivityResult matches to send the chooser result back to
	 * mUploadMessage.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	
	/**
	 * Set in start(), or in onCreate when the system recreated the activity in a new process.
	 * onCreate, the download listener and onBackPressed all read it.
	 */
	private static Context staticCon;
	
	private Button closeBtn;
	private Button rushBtn;
	private Button backwardBtn;
	private Button forwardBtn;
	/**
	 * Created in onCreate on the main thread, so allowCloseR, posted from the timer thread, runs
	 * on the main thread.
	 */
	private Handler uhandle;
	private boolean canDestroy = false;
	/**
	 * Ensures the five-second unlock timer starts only on the first page start.
	 */
	private boolean firenter = true;
    public  static Context gameContext = null;

	WebView webView;
	String url;
	//提交参数，不是正真意义上的source
	String requestSource = "";
	//页面加载完成前显示的默认图
	private ImageView defaultshow;
	//剪贴板
	ClipboardManager clisign;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Recreated by the system in a new process, start() never ran there.
		if (staticCon == null) {
			staticCon = getApplicationContext();
		}
        setContentView(ResUtil.getLayoutId(OpenWebView.this,"com_web_layview"));
        int incode = ResUtil.getAnimId(staticCon, "float_pushin");
        OpenWebView.this.overridePendingTransition(incode, 0);
        defaultshow = (ImageView)findViewById(ResUtil.getId(OpenWebView.this, "web_default_show"));
        closeBtn = (Button)findViewById(ResUtil.getId(OpenWebView.this, "close_web_btn"));
        rushBtn = (Button)findViewById(ResUtil.getId(OpenWebView.this, "rush_web_btn"));
        backwardBtn = (Button)findViewById(ResUtil.getId(OpenWebView.this, "backward_web_btn"));
        forwardBtn = (Button)findViewById(ResUtil.getId(OpenWebView.this, "forward_web_btn"));
        closeBtn.setOnClickListener(this);
        rushBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        // initView reads webView, url and requestSource, so it runs after they are set here.
        webView = (WebView)findViewById(ResUtil.getId(this, "web_show_view"));
        Intent intent = getIntent();
		url= intent.getStringExtra(URL); // 获取到传递过来的URL

        requestSource = intent.getStringExtra(RequestString);
		//初始化webView
        initView();
        // Created after initView; the timer thread reads it only after its five-second sleep.
        this.uhandle = new Handler();
        clisign = (ClipboardManager)staticCon.getSystemService(Context.CLIPBOARD_SERVICE);
	}

    
    /**
     * Blocking GET with a 5000 ms connect timeout that decodes the body into a Bitmap. Any status
     * other than 200 returns null, and connection errors propagate as IOException.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public Bitmap getBitmap(String path) throws IOException{  
        URL url = new URL(path);  
        HttpURLConnection conn= (HttpURLConnection) url.openConnection();  
        conn.setConnectTimeout(5000);  
        conn.setRequestMethod("GET");  
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {  
            InputStream inputStream = conn.getInputStream();  
            //解码器                  
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);  
            conn.disconnect();
            return bitmap;  
        }  
        conn.disconnect();
        return null;
    }
    
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(){
		// The LOAD_DEFAULT call further down overwrites this no-cache mode, so the later cache
		// mode is the one in effect.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setAppCacheEnabled(false);//关闭H5(APPCache)缓存功能

		webView.getSettings().setDatabaseEnabled(false);
		webView.getSettings().setDomStorageEnabled(false);
	    //加载 js
		webView.getSettings().setJavaScriptEnabled(true);
		//支持javascript 
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 页面完成后注入的函数调用的"Cfloatwindow"对象
		webView.addJavascriptInterface(new FloatWebView.JsObject(this, null), "Cfloatwindow");
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//WebView滚动条
		
		// 设置下载监听器
		webView.setDownloadListener(new QCDownloadListener());
		//缓存大小 8M
		webView.getSettings().setAppCacheMaxSize(1024*1024*8);
		// getDir creates the private "obvifen_cache" directory under app storage if needed and
		// returns it.
		String appCacheDir = this.getApplicationContext().getDir("obvifen_cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(appCacheDir);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); //按照默认的缓存模式加载
		// For example, a base of ".../page" with source "a=1&b=2" loads ".../page?a=1&b=2"; a null
		// or empty source loads the base unchanged.
		String finalUrl = OpenWebView.this.url;
		if (requestSource!=null && !requestSource.equals("")) {
			finalUrl = OpenWebView.this.url+"?"+requestSource;
		}
		webView.loadUrl(finalUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing the checked host are stopped and reported as handled, so the
				// WebView never goes to them; other URLs get the default handling.
				if(url.indexOf("itunes.apple.com")!=-1){
					view.stopLoading();
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
            } 
			
			
			@Override  
            public void onPageStarted(WebView view, String url, Bitmap favicon) { 
				// Every page start blocks closing until that page finishes; URLs with the checked
				// host return early and skip the first-start timer.
				OpenWebView.this.canDestroy = false;
				if(url.indexOf("itunes.apple.com")!=-1){
					return;
				}
                super.onPageStarted(view, url, favicon);
                if(firenter){
                	firenter = false;
                	
                	//5秒后允许关闭
                	
            		new Thread(){
                		public void run() {
                			try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								
								e.printStackTrace();
							}
                			uhandle.post(allowCloseR);
                		};
                	}.start();
                }
            } 
		
			@Override  
            public void onPageFinished(WebView view, String url) { 
				super.onPageFinished(view, url);  
				OpenWebView.this.canDestroy = true;
				// 请保留"Cfloatwindow"命名 
				defaultshow.setVisibility(View.GONE);
				// Each javascript: URL defines one global page function that forwards to the
				// bridge. They are sent again after every page finish because a new page discards
				// them.
				webView.loadUrl("javascript:function closeFloat(){Cfloatwindow.finish();}");
				webView.loadUrl("javascript:function changeUser(){Cfloatwindow.changeuser();}");
				webView.loadUrl("javascript:function contactQQ(qqnumber){Cfloatwindow.openmqq(qqnumber);}");
				webView.loadUrl("javascript:function contactmobile(number){Cfloatwindow.contactmobile(number);}");
				webView.loadUrl("javascript:function HiddenFloatWin(){Cfloatwindow.hiddenfloatwindow();}");
				webView.loadUrl("javascript:function DownLoadFileToC(downurl,filetype){Cfloatwindow.downloadfile(downurl,filetype);}");
				webView.loadUrl("javascript:function ResetUserPaasword(username,password){Cfloatwindow.resetpassword(username,password);}");
				webView.loadUrl("javascript:function FloatBindMobile(username){Cfloatwindow.BindMobile(username);}");
				webView.loadUrl("javascript:function openBrowserWithUrl(url){Cfloatwindow.openBrowser(url);}");
				webView.loadUrl("javascript:function copyPackageNumber(number){Cfloatwindow.copyPackageNumber(number);}");
				webView.loadUrl("javascript:function spaceRedPoint(signs){Cfloatwindow.spaceRedPoint(signs);}");
				webView.loadUrl("javascript:function switchRedPoint(signs){Cfloatwindow.switchRedPoint(signs);}");
            }
			
		});
		// 选择文件（上传）监听
        webView.setWebChromeClient(new WebChromeClient() {
            // The three overloads carry no @Override. Each one answers any older callback with
            // null, saves the new callback and opens a GET_CONTENT chooser; they differ only in
            // how the MIME type is chosen.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Log.i("UPFILE", "in openFile Uri Callback");
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                Log.i("UPFILE", "in openFile Uri Callback has accept Type" + acceptType);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String type = TextUtils.isEmpty(acceptType) ? "*/*"
                        : acceptType; // 如果接口端没有指定文件类型,则设置类型为任意类型
                intent.setType(type);
                startActivityForResult(
                        Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                Log.i("UPFILE", "in openFile Uri Callback has accept Type"
                        + acceptType + "has capture" + capture);
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String type = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
                // 如果接口端没有指定文件类型,则设置类型为任意类型
                intent.setType(type);
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

        });
	}
	
	/**
	 * Hands WebView downloads to the system DownloadManager and saves them in the public Downloads
	 * folder under the last URL path segment; for example ".../files/game.apk?v=2" is saved as
	 * "game.apk?v=2".
	 */
	private class QCDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Request request = new Request(
					Uri.parse(url));
			// Allowed over mobile data and Wi-Fi; the notification stays visible after the
			// download completes.
			request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
					| Request.NETWORK_WIFI);
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			String downName = url.substring(url.lastIndexOf("/") + 1);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downName);
			request.setVisibleInDownloadsUi(true);
			request.setTitle("游戏下载中");
			// Uses staticCon, which start() or onCreate has set by the time any download can
			// begin.
			DownloadManager downloadManager = (DownloadManager) staticCon
					.getSystemService(Context.DOWNLOAD_SERVICE);
			downloadManager.enqueue(request);
			if(url.endsWith(".apk")){
			}
			Toast.makeText(staticCon,
					"已加入下载，请注意查看", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Posted once by the first-start timer and only sets the flag, which unlocks the buttons and
	 * the back key.
	 */
	Runnable allowCloseR = new Runnable() {
		@Override
		public void run() {
			canDestroy = true;
		}
	};
	
	@Override
	public void onBackPressed() {
		// Offline, back always closes; online, it is ignored until canDestroy is true. The WebView
		// is destroyed before finish.
		if(NetworkImpl.isNetworkConnected(staticCon)){
			if(!canDestroy){
				return;
			}
		}
		webView.destroy();
		finish();
	}
	
	/**
	 * Launch entry point. It stores the caller's context in staticCon before starting the
	 * activity. FLAG_ACTIVITY_NEW_TASK lets callers that are not activities start it. A failed
	 * launch shows the exception message in a toast instead of throwing.
	 */
	public static void start(Context context, String url,
			Map<String, String> params) {
		String reusetString = getMaptoUrlR(params);
		Intent intent = new Intent();
		staticCon = context;
		intent.putExtra(OpenWebView.URL, url);
		intent.putExtra(RequestString, reusetString);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, OpenWebView.class);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Joins non-null entries as key=value pairs separated by "&", in the map's iteration order and
	 * without URL encoding; for example {a=1, b=2} gives "a=1&b=2". A null map, or one whose
	 * entries are all null, gives "".
	 */
	private static String getMaptoUrlR(Map<String, String> params) {
		String finalString = "";
		if (params == null) {
			return finalString;
		}
		try {
			StringBuffer buffer = new StringBuffer();
			for (@SuppressWarnings("rawtypes")
			Iterator iter = params.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<?, ?> element = (Map.Entry<?, ?>) iter.next();
				if (element.getValue() != null && element.getKey() != null) {
					buffer.append(element.getKey().toString()).append("=")
							.append(element.getValue().toString()).append("&");
				} else {
					Logger.e("tag", "elenment is null");
				}
			}
			// The trailing "&" is removed only when the buffer is non-empty, so an empty map does
			// not throw.
			if (buffer.length() > 0) {
				buffer = buffer.deleteCharAt(buffer.length() - 1);
			}
			if (buffer != null) {
				finalString = buffer.toString();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return finalString;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser, missing data or an unresolvable path answers the callback with
		// null; otherwise the picked file comes back as a file URI. The callback is cleared in
		// every case so the next chooser starts fresh.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			if (result == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return ;
			}
			Log.i("UPFILE", "onActivityResult" + result.toString());

			// 将content uri转换为文件路径
			String path = FileUtils.getPath(OpenWebView.this, result);
			if (TextUtils.isEmpty(path)) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				return ;
			}
			Uri uri = Uri.fromFile(new File(path));
			Log.i("UPFILE", "onActivityResult after parser uri:" + uri.toString());
			mUploadMessage.onReceiveValue(uri);
			mUploadMessage = null;
		}
	}
	
	public void onClick(View v) {
		int vid = v.getId();
		// All four toolbar buttons are ignored until canDestroy is true.
		if(!canDestroy) return;
		if(vid == ResUtil.getId(getBaseContext(), "close_web_btn")){
			webView.destroy();
			finish();
        }else if(vid == ResUtil.getId(getBaseContext(), "rush_web_btn")){
        	webView.reload();
        }else if(vid == ResUtil.getId(getBaseContext(), "backward_web_btn")){
        	webView.goBack();
        }else if(vid == ResUtil.getId(getBaseContext(), "forward_web_btn")){
        	webView.goForward();
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}
}

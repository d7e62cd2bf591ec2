/*
 * A full-window dialog over the game's Activity (the static gameContext) that loads the float
 * panel's web page with JavaScript on and exposes a JsObject to it as "Cfloatwindow". Page calls
 * arrive on the WebView's bridge thread, and JsObject posts UI work to the main looper. JsObject
 * can close the panel or its hosting Activity and sets the static red-point fields. A file-chooser
 * request is stored in a static callback while UploadPhotoActivity is started. When the dialog
 * stops, it resets FloatWindowService's flags and rebuilds the float ball.
 */
package cn.obvifen.sdk.floatwind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.obvifen.service.utils.QdJSLinker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗面板：点击悬浮球后打开，在游戏界面(gameContext)上显示浮窗H5页面，页面通过"Cfloatwindow"调用SDK。
 * 关闭后恢复悬浮球。
 */
public class FloatWebView extends Dialog {
	/**
	 * 游戏的Activity，QdSdkManager.init设置，面板显示在它上面
	 */
	public static Context gameContext = null;
	/**
	 * 红点开关，0为不显示红点
	 */
	public static int redpointModule = 0;
	/**
	 * 红点刷新间隔(毫秒)
	 */
	public static long redpointTime = 60 * 1000;
	/**
	 * 浮窗中下载的apk：包名 -> 下载id，安装后上报
	 */
	public static Map<String, String> mHashpackname = new HashMap<String, String>();
	/**
	 * Holds one pending file-chooser callback, static so it can be reached through
	 * getmUploadMessage. A new request overwrites the old one.
	 */
	private static ValueCallback<Uri[]> mUploadMessage;

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public FloatWebView(Context context, String url, String query) {
		// The dialog is built on gameContext, not on the context argument, which only resolves
		// resource ids. gameContext must be set before construction.
		super(gameContext);
		// Must come before setContentView, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(context, "obvifen_float_webview"));
		webView = (WebView) findViewById(ResUtil.getId(context, "float_web_view"));
		webView.getSettings().setJavaScriptEnabled(true);
		// 请保留"Cfloatwindow"命名
		webView.addJavascriptInterface(new JsObject(gameContext, this), "Cfloatwindow");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		// 页面选择文件（上传图片）交给UploadPhotoActivity
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Returning true tells WebView that this code handles the chooser, so the stored
				// callback carries the eventual answer.
				setmUploadMessage(filePathCallback);
				gameContext.startActivity(new Intent(gameContext, UploadPhotoActivity.class));
				return true;
			}
		});
		// The query always follows a '?': "/panel" with "a=1" loads "/panel?a=1", and a null query
		// is appended as the text "null".
		webView.loadUrl(url + "?" + query);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 面板关闭，恢复悬浮球（位置为打开前的turnWindowParams）
		FloatWindowService.isshowflat = false;
		// Both flags are reset before the ball is recreated, so the new ball can open the panel
		// again.
		FloatWindowService.canopenfloat = true;
		MyWindowManager.createfloatWindow(gameContext.getApplicationContext());
	}

	public static ValueCallback<Uri[]> getmUploadMessage() {
		return mUploadMessage;
	}

	public static void setmUploadMessage(ValueCallback<Uri[]> uploadMessage) {
		mUploadMessage = uploadMessage;
	}

	/**
	 * 页面里的"Cfloatwindow"对象，浮窗面板和OpenWebView共用；
	 * 页面在JavaBridge线程调用，界面操作转到主线程。
	 */
	public static class JsObject {
		private Context mContext;
		/** 浮窗面板，OpenWebView中为null */
		private Dialog mPanel;
		/**
		 * Bound to the main looper whatever thread builds the object, so posted work runs on the
		 * UI thread while bridge calls arrive on another.
		 */
		private Handler mHandler = new Handler(Looper.getMainLooper());

		public JsObject(Context context, Dialog panel) {
			mContext = context;
			mPanel = panel;
		}

		/**
		 * Dismisses the panel when there is one. Otherwise it finishes mContext, which must then
		 * be an Activity or the cast throws.
		 */
		private void close() {
			if (mPanel != null) {
				mPanel.dismiss();
			} else {
				((Activity) mContext).finish();
			}
		}

		@JavascriptInterface
		public void finish() {
			mHandler.post(new Runnable() {
				public void run() {
					close();
				}
			});
		}

		//切换账号：注销，由游戏回到登录
		@JavascriptInterface
		public void changeuser() {
			mHandler.post(new Runnable() {
				public void run() {
					// The panel closes before logout, and both run in one posted task, so that
					// order always holds.
					close();
					QdSdkManager.getInstance().turnLogout();
				}
			});
		}

		@JavascriptInterface
		public void openmqq(final String qq) {
			mHandler.post(new Runnable() {
				public void run() {
					new QdJSLinker(mContext).ObvifenJSLinker("startDialog", qq);
				}
			});
		}

		@JavascriptInterface
		public void contactmobile(String number) {
			// Runs directly on the JavaBridge thread, unlike the posted calls.
			new QdJSLinker(mContext).ObvifenJSLinker("makeCall", number);
		}

		//隐藏浮标
		@JavascriptInterface
		public void hiddenfloatwindow() {
			mHandler.post(new Runnable() {
				public void run() {
					// With a panel, close() dismisses it synchronously here, so its onStop
					// rebuilds the ball before destroyFloat runs.
					close();
					QdSdkManager.getInstance().destroyFloat();
				}
			});
		}

		@JavascriptInterface
		public void downloadfile(final String downurl, String filetype) {
			// The file is saved in the public Downloads folder under the text after the URL's last
			// '/'. ".../game.apk" becomes Downloads/game.apk, a URL with no '/' is used whole, and
			// one ending in '/' gives an empty name.
			String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					downurl.substring(downurl.lastIndexOf("/") + 1)).getPath();
			FileDownloader.getImpl().create(downurl).setPath(path).setListener(new FileDownloadSampleListener() {
				@Override
				protected void completed(BaseDownloadTask task) {
					// 下载的apk：记下包名与下载id（安装后上报），打开安装界面
					PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(task.getTargetFilePath(), 0);
					if (info == null) {
						return;
					}
					// A later download of the same package replaces the stored id.
					mHashpackname.put(info.packageName, task.getId() + "");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(task.getTargetFilePath())),
							"application/vnd.android.package-archive");
					// NEW_TASK lets mContext start the installer even when it is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}).start();
			// The toast appears as soon as the download is queued, not when it finishes.
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "已加入下载，请注意查看", Toast.LENGTH_SHORT).show();
				}
			});
		}

		//重设密码(在JavaBridge线程请求)：成功后SDK记住新密码，下次登录界面填入
		@JavascriptInterface
		public void resetpassword(String username, String password) {
			// The request blocks the JavaBridge thread until the server answers.
			String rst = HttpReq.doResetPassword(ObvifenBaseInfo.getInstance().buildResetPassword(mContext, username, password, ""));
			try {
				// A reply that is not JSON or has no code throws JSONException. That case, like
				// any code other than "0", ends in the failure toast.
				if (new JSONObject(rst).getString("code").equals("0")) {
					ObvifenBaseInfo.getInstance().ResetPassword(password);
					CommMessage.sFindUser = username;
					CommMessage.sFindPass = password;
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void BindMobile(String username) {
			// Starts binding with the login callback stored in CommMessage, on the calling
			// JavaBridge thread.
			ServerBindMobileActivity.start(mContext, CommMessage.loginCallback);
		}

		@JavascriptInterface
		public void openBrowser(String url) {
			// Opens whatever URI the page passes in the app that handles it; NEW_TASK allows a
			// non-Activity mContext.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

		@JavascriptInterface
		public void copyPackageNumber(String number) {
			ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			// Replaces the clipboard content with the number, labelled "number".
			cm.setPrimaryClip(ClipData.newPlainText("number", number));
		}

		//红点刷新间隔(毫秒)，下次onResume起生效
		@JavascriptInterface
		public void spaceRedPoint(String signs) {
			// "30000" sets 30 seconds. Non-numeric text throws NumberFormatException and leaves
			// the interval unchanged.
			redpointTime = Long.parseLong(signs);
		}

		//红点开关，0为关闭
		@JavascriptInterface
		public void switchRedPoint(String signs) {
			// Non-numeric text throws NumberFormatException and leaves the switch as it was.
			redpointModule = Integer.parseInt(signs);
		}
	}
}

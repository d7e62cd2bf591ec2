/*
 * Drives the float ball, its web panel and the standalone web-view activity the way the demo
 * reaches them. QdSdkDemo is started (which runs init) and logged in through the login dialog; its
 * login callback calls showFloat, and serviceStarts() then creates the FloatWindowService that
 * showFloat asked for. setUp resets PlatformServer and two statics. tearDown stops the timer,
 * removes the ball and clears MyWindowManager's cached WindowManager through reflection. Panel
 * tests tap the ball with a synthesised down/up pair and call methods on the page's Cfloatwindow
 * object directly. waitFor runs the main looper between polls.
 */
package floatwin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.floatwind.FloatWindowService;
import cn.obvifen.sdk.floatwind.FloatWindowView;
import cn.obvifen.sdk.floatwind.MyWindowManager;
import cn.obvifen.sdk.floatwind.UploadPhotoActivity;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.openwebview.OpenWebView;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** The float ball, its panel and the web pages, driven as the demo does: init, login, showFloat. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {
	/**
	 * Everything after this prefix, including nothing before the "?", is the query of user
	 * parameters.
	 */
	private static final String FLOAT_PAGE = "https://sdk.floatservice.example/floatwin/index.php?";
	private Application app;
	/**
	 * Kept so that a test can pause and resume the demo again later.
	 */
	private ActivityController<QdSdkDemo> ctl;
	private QdSdkDemo demo;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		// as in a new process: nobody logged in, no red point
		CommMessage.havedlogin = false;
		FloatWebView.redpointModule = 0;
	}

	@After
	public void tearDown() throws Exception {
		QdSdkManager.getInstance().closeTimer();
		// as in a new process: the ball and the WindowManager MyWindowManager keeps do not outlive a test
		MyWindowManager.removefloatWindow(app);
		// Cleared through reflection, since the field is private and static.
		Field wm = MyWindowManager.class.getDeclaredField("mWindowManager");
		wm.setAccessible(true);
		wm.set(null, null);
	}

	/**
	 * Same deadline and interval as the other tests, but it runs the main looper instead.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The login dialog filled in and sent; waits for the demo's logged-in screen. */
	private void login() throws Exception {
		demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn")).performClick();
		Dialog d = CommMessage.loginViewDialog;
		((EditText) d.findViewById(ResUtil.getId(demo, "obvifen_login_username_et"))).setText("floater01");
		((EditText) d.findViewById(ResUtil.getId(demo, "obvifen_login_password_et"))).setText("pass123");
		d.findViewById(ResUtil.getId(demo, "obvifen_login_submit_bt")).performClick();
		// The pay button showing means the login callback has run, and that callback calls
		// showFloat.
		waitFor(() -> demo.findViewById(ResUtil.getId(demo, "obvifen_demo_pay")).getVisibility() == View.VISIBLE);
	}

	/** The demo started (init) and logged in; its login callback calls showFloat. */
	private void startDemo() throws Exception {
		PlatformServer.addAccount("floater01", "pass123");
		ctl = Robolectric.buildActivity(QdSdkDemo.class).setup();
		demo = ctl.get();
		// Logs in only after init has asked for the float switch, so showFloat runs with that
		// answer.
		waitFor(() -> !PlatformServer.requests("/api/check_floatwin_status.php").isEmpty());
		login();
	}

	/** The system starts the float service that showFloat asked for. */
	private void serviceStarts() {
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), i.getComponent().getClassName());
		// create() runs onCreate only, and that alone must put the ball on screen.
		Robolectric.buildService(FloatWindowService.class, i).create();
		assertTrue(MyWindowManager.isWindowShowing());
	}

	private void showBall() throws Exception {
		startDemo();
		serviceStarts();
	}

	private static FloatWindowView ball() {
		// mRedpoint is static. Its grandparent is taken to be the ball view, so the cast fails if
		// the layout nests differently.
		return (FloatWindowView) FloatWindowView.mRedpoint.getParent().getParent();
	}

	private static void tap() {
		// Down and up at the same point, 10 ms apart, with no movement between them.
		ball().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ball().onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static WebView web(Dialog panel) {
		return panel.findViewById(ResUtil.getId(panel.getContext(), "float_web_view"));
	}

	/** The ball tapped: the panel and the page's Cfloatwindow object. */
	private FloatWebView.JsObject panelJs() {
		tap();
		// The latest dialog is the panel this tap opened.
		return (FloatWebView.JsObject) shadowOf(web(ShadowDialog.getLatestDialog())).getJavascriptInterface("Cfloatwindow");
	}

	private Intent started() {
		// Idled first, so that work posted by the JavaScript call has started its activity.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void showFloatAfterLoginShowsBallHideFloatHidesLoginAgainRemoves() throws Exception {
		showBall();
		QdSdkManager.getInstance().hideFloat(demo);
		assertFalse(MyWindowManager.isWindowShowing());
		// hideFloat both hides the ball and stops the service.
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		QdSdkManager.getInstance().showFloat(demo);
		serviceStarts();
		QdSdkManager.getInstance().login(demo, (code, msg, r) -> { });
		// Opening the login dialog again while the ball is shown hides it.
		assertFalse(MyWindowManager.isWindowShowing());
		// Closes the dialog that this second login opened.
		CommMessage.loginViewDialog.finishDialogOrActivity();
	}

	@Test
	public void floatSwitchOffShowsNoBall() throws Exception {
		PlatformServer.floatStatus = false;
		startDemo();
		// With the server's float switch off, login starts no service and shows no ball.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(MyWindowManager.isWindowShowing());
	}

	@Test
	public void tapOpensPanelWithUserParamsFinishRestoresBall() throws Exception {
		showBall();
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Saved so that the same network can be put back after the offline tap.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		tap();
		// Offline: the tap only shows the network error toast and leaves the ball in place.
		assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
		assertTrue(MyWindowManager.isWindowShowing());

		shadowOf(cm).setActiveNetworkInfo(online);
		FloatWebView.JsObject js = panelJs();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof FloatWebView && panel.isShowing());
		// The panel replaces the ball while it is open.
		assertFalse(MyWindowManager.isWindowShowing());
		String url = shadowOf(web(panel)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(FLOAT_PAGE));
		assertTrue(url, url.contains("plat_user_name=floater01"));
		// The panel URL carries the username and the MD5 of the password, not the password itself.
		assertTrue(url, url.contains("password=" + PlatformServer.md5("pass123")));
		// the page the stand-in serves for these params is this user's centre
		URL u = new URL(new URI("https", "sdk.floatservice.example", "/floatwin/index.php", url.substring(FLOAT_PAGE.length()), null).toASCIIString());
		try (InputStream in = u.openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("账号：floater01"));
		}

		js.finish();
		ShadowLooper.idleMainLooper();
		assertFalse(panel.isShowing());
		// finish closes the panel and brings the ball back.
		assertTrue(MyWindowManager.isWindowShowing());
	}

	@Test
	public void panelIntentsClipboardAndRedPointSwitches() throws Exception {
		showBall();
		FloatWebView.JsObject js = panelJs();
		js.copyPackageNumber("GIFT10001");
		assertEquals("GIFT10001", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
		js.openBrowser("http://sdk.example/news");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://sdk.example/news", i.getDataString());
		js.contactmobile("4000000000");
		i = started();
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:4000000000", i.getDataString());
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Installed before openmqq, so the chat intent has an app to go to.
		shadowOf(app.getPackageManager()).installPackage(qq);
		js.openmqq("800000000");
		// The number passed in becomes the uin of the chat URI.
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", started().getDataString());

		js.spaceRedPoint("5000");
		js.switchRedPoint("1");
		// spaceRedPoint takes the interval as a string; "5000" becomes the int 5000.
		assertEquals(5000, FloatWebView.redpointTime);
		js.finish();
		ShadowLooper.idleMainLooper();
		// switchRedPoint "1" makes the dot show once the panel closes, and the next tap sends
		// floatwin_module=1.
		assertEquals(View.VISIBLE, FloatWindowView.mRedpoint.getVisibility());
		tap();
		assertTrue(shadowOf(web(ShadowDialog.getLatestDialog())).getLastLoadedUrl().contains("floatwin_module=1"));
	}

	@Test
	public void panelAccountMethods() throws Exception {
		showBall();
		FloatWebView.JsObject js = panelJs();
		js.resetpassword("floater01", "newpass1");
		// resetpassword stores the MD5 on the server and keeps the plain new password in both
		// ObvifenBaseInfo and CommMessage.
		assertEquals(PlatformServer.md5("newpass1"), PlatformServer.accounts.get("floater01").password);
		assertEquals("newpass1", ObvifenBaseInfo.getInstance().getYuanpassword());
		assertEquals("newpass1", CommMessage.sFindPass);
		js.BindMobile("floater01");
		assertEquals(ServerBindMobileActivity.class.getName(), started().getComponent().getClassName());

		Dialog panel = ShadowDialog.getLatestDialog();
		js.hiddenfloatwindow();
		ShadowLooper.idleMainLooper();
		// hiddenfloatwindow closes the panel, hides the ball and stops the service in one step.
		assertFalse(panel.isShowing());
		assertFalse(MyWindowManager.isWindowShowing());
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// shown again by the game; changeuser logs out through the demo's handler: login screen, float hidden
		QdSdkManager.getInstance().showFloat(demo);
		serviceStarts();
		panelJs().changeuser();
		ShadowLooper.idleMainLooper();
		// After changeuser nobody is logged in, the demo is back on its login button and the ball
		// is gone.
		assertFalse(CommMessage.havedlogin);
		assertEquals(View.VISIBLE, demo.findViewById(ResUtil.getId(demo, "testLoginModuleBtn")).getVisibility());
		assertFalse(MyWindowManager.isWindowShowing());
	}

	@Test
	public void panelDownloadFetchesFileFromStandIn() throws Exception {
		showBall();
		// the system side of FileDownloader's service binding
		FileDownloadService svc = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
		// The separate-process service is bound in-process by registering its binder for that
		// component name.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, FileDownloadService.SeparateProcessService.class), svc.onBind(new Intent()));
		File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "demo.apk");
		// Deleted first, so that the size check can only pass on a new download.
		f.delete();
		panelJs().downloadfile("https://sdk.floatservice.example/files/demo.apk", "apk");
		// Done once the file reaches the 4096 bytes PlatformServer serves.
		waitFor(() -> f.length() == 4096);
		assertEquals("已加入下载，请注意查看", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redPointTimerAfterResumeShowsServerAnswer() throws Exception {
		showBall();
		// The dot is hidden right after login.
		assertEquals(View.INVISIBLE, FloatWindowView.mRedpoint.getVisibility());
		// A pause and resume starts the timer, whose server answer shows the dot.
		ctl.pause().resume();
		waitFor(() -> FloatWindowView.mRedpoint.getVisibility() == View.VISIBLE);
		// With the server's module set to 0, the next cycle hides the dot and leaves
		// FloatWebView.redpointModule at 0.
		PlatformServer.redpointModule = 0;
		ctl.pause().resume();
		waitFor(() -> FloatWindowView.mRedpoint.getVisibility() == View.INVISIBLE);
		assertEquals(0, FloatWebView.redpointModule);
	}

	@Test
	public void panelFileInputGetsChosenImageOrEmptyOnCancel() throws Exception {
		showBall();
		tap();
		WebView wv = web(ShadowDialog.getLatestDialog());
		final Uri[][] answer = new Uri[1][];
		ValueCallback<Uri[]> page = v -> answer[0] = v;
		// The panel's chrome client must claim the file chooser, returning true, and start
		// UploadPhotoActivity.
		assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, page, null));
		Intent i = started();
		assertEquals(UploadPhotoActivity.class.getName(), i.getComponent().getClassName());
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class, i).setup().get();
		up.findViewById(ResUtil.getId(up, "tv_photograph")).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri img = Uri.parse("content://media/external/images/media/7");
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
		// A single picked image reaches the page as a one-element array, and the activity
		// finishes.
		assertEquals(img, answer[0][0]);
		assertTrue(up.isFinishing());

		shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, page, null);
		up = Robolectric.buildActivity(UploadPhotoActivity.class, started()).setup().get();
		up.findViewById(ResUtil.getId(up, "tv_cancle")).performClick();
		// Cancel answers with Uri.EMPTY and clears the static callback, so a later chooser starts
		// fresh.
		assertEquals(Uri.EMPTY, answer[0][0]);
		assertNull(FloatWebView.getmUploadMessage());
	}

	@Test
	public void panelFileInputGetsEveryImagePickedAtOnce() throws Exception {
		final Uri[][] answer = new Uri[1][];
		FloatWebView.setmUploadMessage(v -> answer[0] = v); // as the panel's file chooser does
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		up.findViewById(ResUtil.getId(up, "tv_photograph")).performClick();
		Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
		Uri one = Uri.parse("content://media/external/images/media/7");
		Uri two = Uri.parse("content://media/external/images/media/8");
		// Two items in the ClipData, with no data URI on the intent: both must reach the page, in
		// order.
		ClipData clip = ClipData.newRawUri("", one);
		clip.addItem(new ClipData.Item(two));
		Intent picked = new Intent();
		picked.setClipData(clip);
		shadowOf(up).receiveResult(pick, Activity.RESULT_OK, picked);
		assertArrayEquals(new Uri[] {one, two}, answer[0]);
		assertTrue(up.isFinishing());
	}

	@Test
	public void panelFileInputGetsThePhotoTakenAndNoStorageStartsNoCamera() throws Exception {
		final Uri[][] answer = new Uri[1][];
		FloatWebView.setmUploadMessage(v -> answer[0] = v); // as the panel's file chooser does
		app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R; // the camera gets the file URI as it is, with no media scanner here
		UploadPhotoActivity up = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		up.findViewById(ResUtil.getId(up, "tv_camera")).performClick();
		Intent camera = shadowOf(up).getNextStartedActivityForResult().intent;
		// the camera wrote the photo to the given file and answers with an intent but no data
		shadowOf(up).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// No data comes back, so the page gets the file URI the activity stored in fileUri before
		// starting the camera.
		assertEquals(ReflectionHelpers.getStaticField(UploadPhotoActivity.class, "fileUri"), answer[0][0]);
		assertEquals("file", answer[0][0].getScheme());

		// no storage to put a photo in
		File notADir = File.createTempFile("storage", null);
		// A regular file passed off as the storage directory, so no photo file can be made there.
		ShadowEnvironment.setExternalStorageDirectory(notADir.toPath());
		up = Robolectric.buildActivity(UploadPhotoActivity.class).setup().get();
		up.findViewById(ResUtil.getId(up, "tv_camera")).performClick();
		assertNull(shadowOf(up).getNextStartedActivityForResult());
		// Without storage, no camera intent is started and the activity stays open.
		assertFalse(up.isFinishing());
	}

	@Test
	public void showWebViewRecreatedInANewProcessLoadsItsPageAndCloses() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://sdk.example/api/protocol/register_protocol.html";
		QdSdkManager.getInstance().showWebView(act, url, Collections.singletonMap("uid", "10001"));
		Intent i = started();
		// the system brings the page back after the process died: start() never ran in this one
		ReflectionHelpers.setStaticField(OpenWebView.class, "staticCon", null);
		OpenWebView ow = Robolectric.buildActivity(OpenWebView.class, i).setup().get();
		WebView wv = ow.findViewById(ResUtil.getId(ow, "web_show_view"));
		// The params map is appended as a query: uid=10001 gives url + "?uid=10001".
		assertEquals(url + "?uid=10001", shadowOf(wv).getLastLoadedUrl());
		// The page is finished first, because back and the buttons only act after that.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		ow.onBackPressed();
		assertTrue(ow.isFinishing());
	}

	@Test
	public void showWebViewButtonsAndDownload() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String url = "http://sdk.example/api/protocol/register_protocol.html";
		QdSdkManager.getInstance().showWebView(act, url, Collections.singletonMap("uid", "10001"));
		Intent i = started();
		OpenWebView ow = Robolectric.buildActivity(OpenWebView.class, i).setup().get();
		WebView wv = ow.findViewById(ResUtil.getId(ow, "web_show_view"));
		assertEquals(url + "?uid=10001", shadowOf(wv).getLastLoadedUrl());
		assertNotNull(shadowOf(wv).getJavascriptInterface("Cfloatwindow"));
		// the buttons wait for the page
		ow.findViewById(ResUtil.getId(ow, "close_web_btn")).performClick();
		// Before onPageFinished, the close button does nothing.
		assertFalse(ow.isFinishing());

		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertEquals(View.GONE, ow.findViewById(ResUtil.getId(ow, "web_default_show")).getVisibility());
		ow.findViewById(ResUtil.getId(ow, "rush_web_btn")).performClick();
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		shadowOf(wv).pushEntryToHistory(url);
		// Two history entries, so the back button has somewhere to go.
		shadowOf(wv).pushEntryToHistory(url + "#2");
		ow.findViewById(ResUtil.getId(ow, "backward_web_btn")).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		ow.findViewById(ResUtil.getId(ow, "forward_web_btn")).performClick();
		assertEquals(1, shadowOf(wv).getGoForwardInvocations());
		// The download listener hands the file to DownloadManager, one request, and shows the
		// queued toast.
		shadowOf(wv).getDownloadListener().onDownloadStart("http://sdk.example/files/game.apk", "", "", "application/vnd.android.package-archive", 4096);
		assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
		assertEquals("已加入下载，请注意查看", ShadowToast.getTextOfLatestToast());
		ow.findViewById(ResUtil.getId(ow, "close_web_btn")).performClick();
		assertTrue(ow.isFinishing());

		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Offline, showWebView only shows the network error toast and starts no activity.
		QdSdkManager.getInstance().showWebView(act, url, null);
		assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

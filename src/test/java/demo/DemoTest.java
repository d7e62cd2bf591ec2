/*
 * Runs QdSdkDemo under Robolectric against PlatformServer to cover its float service button, cert
 * buttons, exit dialog, crash handler, log upload switch, logger re-creation and TestActivity.
 * setUp resets PlatformServer and the SDK's statics: the DBHelper and QCCrashLogPrint singletons,
 * the CommMessage flags and open_log. It also mounts external storage and pauses the
 * Choreographer. tearDown stops QdSdkManager's timer and restores the default uncaught-exception
 * handler saved in setUp. Polling and looper idling come from LoginJobsTest's waitFor and idle.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.crash.QCCrashHandler;
import cn.obvifen.sdk.crash.QCCrashLogPrint;
import cn.obvifen.sdk.log.JavaLog;
import cn.obvifen.sdk.log.SampleJavaLogHelper;
import cn.obvifen.sdk.floatwind.WindowServer;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.utils.CommMessage;

import com.obvifen.platinfo.api.TestActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

import static login.LoginJobsTest.idle;
import static login.LoginJobsTest.waitFor;

/** The demo app's jobs that the other tests leave: its float service, its cert buttons, its exit confirm, crash capture, log upload, TestActivity. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	private Application app;
	private QdSdkDemo demo;
	/**
	 * Saved so that the QCCrashHandler installed by init does not stay the default handler for
	 * later tests.
	 */
	private Thread.UncaughtExceptionHandler systemHandler;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a device with an SD card
		ShadowChoreographer.setPaused(true);// frames only when idle() lets the clock move
		app = RuntimeEnvironment.getApplication();
		// the SDK keeps its state in statics, which outlive one test
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(QCCrashLogPrint.class, "instance", null);// its log stream is opened once per process
		CommMessage.loginViewDialog = null;
		CommMessage.havedlogin = CommMessage.sifLoginViewNow = CommMessage.sifReturnLoginView = false;
		CommMessage.sifRealReturnLoginView = CommMessage.sShowquickregister = CommMessage.OpenFloatWin = false;
		// canAutoLogin starts true while every other flag starts false.
		CommMessage.canAutoLogin = true;
		CommMessage.currentUserName = CommMessage.currentPassword = "";
		CommMessage.sShowlogo = CommMessage.OpenLoginSwitch = false;
		// Cleared, so the open_log test's wait for "1" can only pass once init has fetched the
		// switch.
		QdSdkManager.open_log = "";
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		QdSdkManager.getInstance().closeTimer();
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/** The demo started as the launcher starts it (its onCreate inits the SDK); waits for init's fetches. */
	private void startDemo() {
		demo = Robolectric.buildActivity(QdSdkDemo.class).setup().get();
		// All three start false in setUp, so the wait ends only once init has set each of them.
		waitFor(() -> CommMessage.sShowquickregister && CommMessage.getFloatStatus() && CommMessage.OpenLoginSwitch);
	}

	private View view(String name) {
		return demo.findViewById(ResUtil.getId(demo, name));
	}

	@Test
	public void openWebviewButtonStartsWindowServerWhoseFloatToastsOnTap() {
		startDemo();
		view("testOpenWebviewBtn").performClick();
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(WindowServer.class.getName(), i.getComponent().getClassName());
		// Runs the service as the system would: onCreate, then onStartCommand with the intent that
		// was sent.
		Robolectric.buildService(WindowServer.class, i).create().startCommand(0, 0);
		TextView percent = null;
		// Searches every view added to the WindowManager for the one holding percentTv; the last
		// match wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			if (v.findViewById(ResUtil.getId(app, "percentTv")) != null) {
				percent = v.findViewById(ResUtil.getId(app, "percentTv"));
			}
		}
		assertNotNull("no float window with percentTv", percent);
		shadowOf(percent).checkedPerformClick();// a tap as Robolectric models it (shown, enabled, clicked)
		// Frames are paused, so the click's toast appears only after idling.
		idle();
		assertEquals("onClick", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void certButtonsShowStatusAndOpenRealName() {
		startDemo();
		// The status button shows the stored cert value as its toast, "2" here.
		CommMessage.setCmCert("2");
		view("obvifen_fcmStats_btn").performClick();
		assertEquals("2", ShadowToast.getTextOfLatestToast());
		view("obvifen_request_cmCert_btn").performClick();
		assertEquals(RealCerterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToExitOnlyTheYesButtonFinishes() {
		startDemo();
		demo.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(d).getMessage().toString());
		// The negative button only closes the dialog; the demo keeps running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertFalse(demo.isFinishing());
		demo.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(demo.isFinishing());
	}

	@Test
	public void uncaughtExceptionAfterInitIsWrittenToTheCrashLog() throws Exception {
		// Cleared so that the instanceof check below can only pass if startDemo's init installed
		// the handler.
		Thread.setDefaultUncaughtExceptionHandler(null);// as in a new process: no handler of an earlier init
		startDemo();
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof QCCrashHandler);
		Thread t = new Thread(() -> {
			throw new IllegalStateException("demo crash 42");
		});
		t.start();
		// The handler runs on the dying thread before it terminates, so once join returns the log
		// has been written.
		t.join();
		// The log goes to obvifen/qc_crash.log under the SD root that CommMessage reports.
		File log = new File(CommMessage.GetSdcardRootPath(demo) + "obvifen/qc_crash.log");
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(text, text.contains("IllegalStateException: demo crash 42"));
		assertEquals("1", MobileSignHelper.getValueForKey("iscrash"));// the mark that makes the next init report it
	}

	@Test
	public void openLogSwitchUploadsRequestAndAnswerOfLogin() {
		// The server turns the log switch on, and the account exists before the demo starts.
		PlatformServer.switches.put("open_log", "1");
		PlatformServer.addAccount("logger01", "pass123");
		startDemo();
		waitFor(() -> "1".equals(QdSdkManager.open_log));
		view("testLoginModuleBtn").performClick();
		((EditText) CommMessage.loginViewDialog.findViewById(ResUtil.getId(demo, "obvifen_login_username_et"))).setText("logger01");
		((EditText) CommMessage.loginViewDialog.findViewById(ResUtil.getId(demo, "obvifen_login_password_et"))).setText("pass123");
		CommMessage.loginViewDialog.findViewById(ResUtil.getId(demo, "obvifen_login_submit_bt")).performClick();
		// The pay button becomes visible only once login has finished.
		waitFor(() -> view("obvifen_demo_pay").getVisibility() == View.VISIBLE);
		waitFor(() -> PlatformServer.requests("/api/log.php").stream().anyMatch(r -> "login".equals(r.params.get("interface_type"))));
		PlatformServer.Request up = PlatformServer.requests("/api/log.php").stream()
				.filter(r -> "login".equals(r.params.get("interface_type"))).findFirst().get();
		// The upload for the login call carries ac send_sdk_log, the request message with the
		// username and the answer message with the ticket PlatformServer issued.
		assertEquals("send_sdk_log", up.params.get("ac"));
		assertTrue(up.params.get("interface_msg"), up.params.get("interface_msg").contains("logger01"));
		assertTrue(up.params.get("interface_retmsg"), up.params.get("interface_retmsg").contains(PlatformServer.accounts.get("logger01").ticket));
		// QdLogger's logcat posts: the shipped config (QdConfigIni qdCommonSdkServerApi) has qdLogCatEnabled "false"
	}

	@Test
	public void loggerCreatedAgainAfterDestroyWritesItsLines() throws Exception {
		JavaLog.InitContext(app);
		SampleJavaLogHelper log = new SampleJavaLogHelper();
		// create, destroy, then create again on the same helper and file. The second create must
		// return true, and a line logged after it must reach again.log.
		log.create("", "again.log", log, log, log);
		log.destroy();
		assertTrue(log.create("", "again.log", log, log, log));
		log.info("demo", "second session");
		String text = new String(Files.readAllBytes(new File(JavaLog.GetSdcardRootPath() + "again.log").toPath()), "UTF-8");
		assertTrue(text, text.contains("second session"));
	}

	@Test
	public void testActivityShowsItsLayout() {
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		// Setting up the activity must leave a content view in place.
		assertNotNull(shadowOf(a).getContentView());
	}
}

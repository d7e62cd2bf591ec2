/*
 * Drives the SDK's login, register, bind-phone, find-password, real-name and logout screens end to
 * end under Robolectric, against the PlatformServer test server. Each test calls start() to run
 * QdSdkManager.init and wait for its replies, then login() to open the login dialog, and works the
 * screens through v(), type() and click(). setUp clears the SDK's static state and resets
 * PlatformServer, so tests start alike. Replies arrive on background threads and reach the main
 * looper only when idle() runs, so waitFor() alternates idle() and short sleeps until a condition
 * holds or 15 s pass.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.RoleStatis;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.ProtocolView;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;
import com.alvelia.sdk.QDAlveliaSdk;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** The login jobs of issue 3, started as the demo starts them: QdSdkManager.init on an Activity, then login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private Activity act;
	/**
	 * Codes and results are appended together by the login callback, so the same index pairs a
	 * code with its QdLoginResult.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private final List<QdLoginResult> results = new ArrayList<QdLoginResult>();
	/**
	 * Entries from init's register listener, as code followed by the way (for example "0mobile");
	 * the cert tests also append their callback messages here.
	 */
	private final List<String> registered = new ArrayList<String>();

	@Before
	public void setUp() {
		// PlatformServer is started and then reset, so accounts, SMS codes, request logs and flags
		// such as authenticate or needBind from an earlier test do not carry over.
		PlatformServer.start();
		PlatformServer.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a device with an SD card (CAS.DAT)
		ShadowChoreographer.setPaused(true);// frames only when idle() lets the clock move: the waiting dialog's animation never ends
		// the SDK keeps its state in statics, which outlive one test
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		CommMessage.loginViewDialog = null;
		CommMessage.havedlogin = CommMessage.sifLoginViewNow = CommMessage.sifReturnLoginView = false;
		CommMessage.sifRealReturnLoginView = CommMessage.sShowquickregister = CommMessage.OpenFloatWin = false;
		// canAutoLogin is true so that a saved account logs in without the dialog; tests that need
		// the dialog with a saved account set it false themselves.
		CommMessage.canAutoLogin = true;
		CommMessage.currentUserName = CommMessage.currentPassword = "";
		CommMessage.sFindPass = CommMessage.sFindUser = CommMessage.sFindCode = null;
		CommMessage.sShowlogo = CommMessage.OpenLoginSwitch = false;
		CommMessage.setRegisterWay("");
		new QDAlveliaSdk().logout();// the customer-service SDK's role data (uid), as after a logout
		// The Activity is built through setup(), so it is created, started and resumed before init
		// and login use it as their context.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** What a test leaves running must not reach the next test's set-up: replies on their way land here, and the windows go. */
	@After
	public void tearDown() throws InterruptedException {
		// The sleep gives background requests time to post their replies, and idle() then runs
		// them here rather than in the next test.
		Thread.sleep(200);
		idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();// a code countdown ticks on for 55 s
		}
	}

	private void start() {
		// The register listener stores code plus way, so one mobile registration with code 0 makes
		// registered print as "[0mobile]".
		QdSdkManager.getInstance().init(act, QdSdkDemo.GameID, QdSdkDemo.ChanelID, QdSdkDemo.LoginKey, QdSdkDemo.AppID,
				QdSdkDemo.GameName, QdSdkDemo.AppKey, true, (code, how) -> registered.add(code + how));
		// These three flags are set when init's server replies have landed; until then login would
		// use defaults from before init.
		waitFor(() -> CommMessage.sShowquickregister && CommMessage.getFloatStatus() && CommMessage.OpenLoginSwitch);
	}

	private void login() {
		// Login starts on the main thread; idle() then runs what login posted, so the dialog is on
		// screen when this returns, unless an auto-login closed it.
		QdSdkManager.getInstance().login(act, (code, msg, r) -> {
			codes.add(code);
			results.add(r);
		});
		idle();
	}

	/** The view on top of the login dialog's stack. */
	private View top() {
		// This only works while CommMessage.loginViewDialog is showing; after a login closes it
		// the field is null and top() throws.
		ViewGroup content = (ViewGroup) CommMessage.loginViewDialog.findViewById(id("obvifen_login_content"));
		return content.getChildAt(0);
	}

	private View v(String name) {
		return top().findViewById(id(name));
	}

	private int id(String name) {
		// Views are found by resource name, so a renamed layout id breaks the lookup with a null
		// view rather than a compile error.
		return ResUtil.getId(act, name);
	}

	private void type(String name, String text) {
		((EditText) v(name)).setText(text);
	}

	/** Clicks as if the last click were long ago (the screens ignore a second click within 1.5 or 2 s). */
	private void click(View view) {
		// Screens keep their last click time in a field named either ts or lastTime; zeroing it
		// makes the next click count as the first.
		for (String guard : new String[] {"ts", "lastTime"}) {
			try {
				// The field is set on the top view, not on the clicked one; a view without such a
				// field throws, and that is ignored.
				ReflectionHelpers.setField(top(), guard, 0L);
			} catch (RuntimeException noGuard) {
			}
		}
		view.performClick();
		// idle() runs the click's posted work and one frame, so toasts raised by the click can be
		// checked right after.
		idle();
	}

	private void click(String name) {
		click(v(name));
	}

	/** Runs what is due on the main thread, and one frame (the Choreographer is paused: see setUp). */
	public static void idle() {
		// 16 ms is one frame at 60 Hz; with the Choreographer paused, a longer step would run
		// animations and delayed tasks the tests do not expect yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	public static void waitFor(BooleanSupplier done) {
		// 15,000,000,000 ns is a 15 s limit; on timeout the assertion message carries the latest
		// toast, which usually says why a screen did not move on.
		long end = System.nanoTime() + 15000000000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.nanoTime() < end);
			idle();
			try {
				// The sleep lets background threads finish network work; idle() alone would only
				// spin the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void waitForLogin(String user) {
		// The first code 0 marks a login; results at that index holds its QdLoginResult, checked
		// against the account PlatformServer keeps for the user.
		waitFor(() -> codes.contains(0));
		QdLoginResult r = results.get(codes.indexOf(0));
		assertEquals(user, r.userName);
		assertEquals(PlatformServer.accounts.get(user).uid, r.userId);
		assertEquals(PlatformServer.accounts.get(user).ticket, r.token);
	}

	/** An 18-character ID number with a valid check character. */
	private static String idNumber(String birth) {
		// The 17 digits are an area prefix, the 8-digit birth date and a 3-digit sequence.
		String s = "110101" + birth + "123";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// The weight is 2^(17-i) mod 11: for i = 0, 131072 mod 11 = 7; for i = 16, 2 mod 11 =
			// 2.
			sum += (s.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		// The sum mod 11 indexes the check table: remainder 0 gives '1', remainder 2 gives 'X',
		// remainder 10 gives '2'.
		return s + "10X98765432".charAt(sum % 11);
	}

	/** The ID number of a ten-year-old. */
	private static String minorIdNumber() {
		// The birth date is today minus ten years, formatted as yyyyMMdd, so the number stays a
		// minor's whenever the test runs.
		return idNumber(java.time.LocalDate.now().minusYears(10).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** The user logs in while the stand-in asks for the real name: the real-name page shows. */
	private void loginToRealName(String user) {
		start();
		// With authenticate = 1, PlatformServer's login reply asks for the real name, so a correct
		// login leads to the real-name page instead of finishing.
		PlatformServer.authenticate = 1;
		PlatformServer.addAccount(user, "pass123");
		login();
		type("obvifen_login_username_et", user);
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitFor(() -> v("cc_real_confirm") != null);
	}

	@Test
	public void initFetchesTipsAndSwitches() {
		// seven_in is cleared first so the wait below can tell when init has filled it from
		// PlatformServer's tips.
		TipMessSingle.seven_in = "";
		start();
		waitFor(() -> PlatformServer.tips.get("seven_in").equals(TipMessSingle.seven_in));
		assertTrue(CommMessage.sShowlogo);
		// Init asks for the channel switches exactly once, and over TLS.
		assertEquals(1, PlatformServer.requests("/api/channel_conf_switch.php").size());
		assertTrue(PlatformServer.requests("/api/channel_conf_switch.php").get(0).tls);
	}

	@Test
	public void initWithTheApplicationContextRunsToTheEnd() {
		// Init is given the application context rather than an Activity, and must still reach all
		// three flags start() waits for.
		QdSdkManager.getInstance().init(act.getApplicationContext(), QdSdkDemo.GameID, QdSdkDemo.ChanelID, QdSdkDemo.LoginKey,
				QdSdkDemo.AppID, QdSdkDemo.GameName, QdSdkDemo.AppKey, true, (code, how) -> registered.add(code + how));
		waitFor(() -> CommMessage.sShowquickregister && CommMessage.getFloatStatus() && CommMessage.OpenLoginSwitch);
	}

	@Test
	public void crashLogOfTheLastRunIsUploadedAtInit() throws Exception {
		// The crash flag and the log file are prepared before init, as a run that crashed would
		// leave them; init then uploads the file and clears the flag.
		CommMessage.setMacFile(act.getPackageName());
		MobileSignHelper.updateKeyValue("iscrash", "1");
		File log = new File(CommMessage.GetSdcardRootPath(act) + "obvifen/qc_crash.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "crash stack".getBytes("UTF-8"));
		start();
		waitFor(() -> PlatformServer.requests("/report_sdk.php").size() == 1);
		PlatformServer.Request upload = PlatformServer.requests("/report_sdk.php").get(0);
		assertEquals("crash stack", upload.params.get("log_file"));
		assertTrue(upload.tls);
		assertEquals(QdSdkDemo.GameID, upload.params.get("gameid"));
		// The flag goes back to "0", so the next init does not send the same log again.
		assertEquals("0", MobileSignHelper.getValueForKey("iscrash"));
	}

	@Test
	public void accountLogin() {
		start();
		PlatformServer.addAccount("tester01", "pass123");
		login();
		// The checks go empty name, then empty password, then wrong password, each raising its own
		// toast before any request is answered.
		click("obvifen_login_submit_bt");
		assertEquals(TipMessSingle.one_usernil, ShadowToast.getTextOfLatestToast());
		type("obvifen_login_username_et", "tester01");
		click("obvifen_login_submit_bt");
		assertEquals(TipMessSingle.one_passnil, ShadowToast.getTextOfLatestToast());
		type("obvifen_login_password_et", "wrong1");
		click("obvifen_login_submit_bt");
		waitForToast("密码错误");
		// A wrong password raises the server's toast but never calls the login callback.
		assertTrue(codes.isEmpty());
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitForLogin("tester01");
		// A successful login saves the account in both the database and the local account list.
		assertEquals("tester01", DBHelper.getInstance(act).getAllValidAccounts().get(0).user_name);
		assertEquals("tester01", AccountHelper.getLocalAccountsAsArrayList(true).get(0).username);
	}

	@Test
	public void realPhoneParamsLogInWithThePasswordHashedOnce() throws Exception {
		start();
		PlatformServer.addAccount("tester01", "pass123");
		// With sOnekeyPw null, getRealPhoneParams sends the typed password; PlatformServer answers
		// code 0 only if the parameters carry it in the form it checks.
		CommMessage.sOnekeyPw = null;// no one-key password: the given one is sent
		Map<String, String> p = ObvifenBaseInfo.getInstance().getRealPhoneParams(act, "tester01", "pass123", "login");
		assertEquals(0, new JSONObject(HttpReq.doRequest(p)).getInt("code"));
	}

	@Test
	public void eyeShowsThePasswordAtTheFirstTap() {
		start();
		login();
		// The first tap shows the password as plain text, the second hides it again.
		click("obvifen_pass_down");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) v("obvifen_login_password_et")).getInputType());
		click("obvifen_pass_down");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				((EditText) v("obvifen_login_password_et")).getInputType());
	}

	@Test
	public void savedAccountAutoLogsInAndCanBeDeletedFromTheList() {
		start();
		PlatformServer.addAccount("tester01", "pass123");
		DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
		a.user_name = "tester01";
		a.user_password = "pass123";
		a.user_id = "10001";
		a.is_valid = AccountHelper.ACCOUNT_VALID;
		// The account goes into both stores the login screen reads, so login() finds it and, with
		// canAutoLogin set, logs in with no dialog left afterwards.
		DBHelper.getInstance(act).insertNewAccount(a);
		AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("tester01", "pass123", AccountHelper.ACCOUNT_VALID,
				System.currentTimeMillis()));
		login();
		waitForLogin("tester01");
		assertNull(CommMessage.loginViewDialog);

		// With auto-login off, the same saved account only fills the name field, so the list and
		// delete can be reached.
		CommMessage.canAutoLogin = false;
		login();
		assertEquals("tester01", ((EditText) v("obvifen_login_username_et")).getText().toString());
		click("obvifen_login_down");
		// The account list opens as a popup; its adapter builds row 0 so the delete button on it
		// can be clicked.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View row = list.getAdapter().getView(0, null, list);
		click(row.findViewById(id("obvifen_account_dele")));
		// Deleting asks in a second dialog; confirming clears the name field and removes the
		// account from both stores.
		click(ShadowDialog.getLatestDialog().findViewById(id("obvifen_delete_confirm_btn")));
		assertEquals("", ((EditText) v("obvifen_login_username_et")).getText().toString());
		assertTrue(DBHelper.getInstance(act).getAllValidAccounts().isEmpty());
		assertTrue(AccountHelper.getLocalAccountsAsArrayList(true).isEmpty());
	}

	@Test
	public void oneKeyRegisterFromMainView() {
		start();
		login();
		// The login page's width is kept to compare with the home page after going back.
		int width = top().getWidth();
		click("obvifen_back");
		assertEquals(View.VISIBLE, v("onekeyregister").getVisibility());
		assertEquals(width, top().getWidth());// the home page is as wide as the login page, not as its logo
		click("onekeyregister");
		// One-key register picks the user name itself, so the name is read from the first result
		// before the login is checked.
		waitFor(() -> codes.contains(0));
		String name = results.get(0).userName;
		waitForLogin(name);
		assertEquals("[0mobile]", registered.toString());
		assertEquals(name, DBHelper.getInstance(act).getAllValidAccounts().get(0).user_name);
	}

	@Test
	public void quickRegisterWithPhoneAndAgreement() {
		start();
		login();
		click("new_user_zhuce");
		click("obvifen_agreement");
		// The agreement link starts ProtocolView with the register protocol page; building it
		// checks the page starts with that intent.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProtocolView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://sdk.example/api/protocol/register_protocol.html", page.getStringExtra("url"));
		Robolectric.buildActivity(ProtocolView.class, page).setup();

		// A number with a letter in it is rejected before any code request is sent.
		type("obvifen_mobile_regist_user", "1380000x001");
		click("obvifen_mobile_send_message");
		assertEquals(TipMessSingle.five_mobilenil, ShadowToast.getTextOfLatestToast());
		type("obvifen_mobile_regist_user", "13800000001");
		click("obvifen_mobile_send_message");
		waitFor(() -> !v("obvifen_mobile_send_message").isEnabled());// the reply came: counting down to a resend
		// The code typed is the one PlatformServer recorded for this number when it answered the
		// request.
		type("obvifen_mobile_regist_mess", PlatformServer.smsCodes.get("13800000001"));
		type("obvifen_mobile_login_password", "abc123");
		click("obvifen_login_agree_sign");// agreed by default: this takes it back
		click("obvifen_login_confirm_me");
		assertEquals(TipMessSingle.four_noragree, ShadowToast.getTextOfLatestToast());
		click("obvifen_login_agree_sign");
		click("obvifen_login_confirm_me");
		waitForLogin("13800000001");
		assertEquals("[0mobile]", registered.toString());
	}

	@Test
	public void quickRegisterGetCodeTappedTwiceQuicklySendsOneRequest() {
		start();
		login();
		click("new_user_zhuce");
		type("obvifen_mobile_regist_user", "13800000005");
		// performClick is called directly, not through click(), so the click guard is not reset
		// and the second tap must be dropped.
		v("obvifen_mobile_send_message").performClick();
		v("obvifen_mobile_send_message").performClick();// at once: within the 1.5 s the screen ignores
		waitFor(() -> !v("obvifen_mobile_send_message").isEnabled());
		assertEquals(1, PlatformServer.requests("/api/phone_api.php").size());
	}

	/** Once the stand-in has registered the user, the user backs out of the waiting dialog: no login follows. */
	private void cancelTheWaitOnceRegistered(String user) throws Exception {
		// Polling PlatformServer's accounts with no idle() keeps the register reply queued on the
		// main thread, so the login that follows it has not begun.
		while (!PlatformServer.accounts.containsKey(user)) {
			Thread.sleep(10);// no idle(): the reply waits, so the login after it has not started
		}
		synchronized (PlatformServer.class) {// the stand-in answers the login only after the cancel
			// The dialog to cancel is the latest one that is showing and is not the login dialog
			// itself.
			waitFor(() -> ShadowDialog.getLatestDialog() != CommMessage.loginViewDialog && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().cancel();// the user backs out of the waiting dialog
		}
		// The sleep and idle() give a login that was not stopped time to answer, so the empty
		// codes list shows that none did.
		Thread.sleep(500);
		idle();
		assertEquals("[]", codes.toString());
	}

	@Test
	public void quickRegisterThenCancellingTheWaitStopsTheLogin() throws Exception {
		start();
		login();
		click("new_user_zhuce");
		type("obvifen_mobile_regist_user", "13800000006");
		click("obvifen_mobile_send_message");
		waitFor(() -> PlatformServer.smsCodes.containsKey("13800000006"));
		type("obvifen_mobile_regist_mess", PlatformServer.smsCodes.get("13800000006"));
		type("obvifen_mobile_login_password", "abc123");
		// Only the guard is reset here; performClick skips click()'s idle(), so the reply stays
		// queued until cancelTheWaitOnceRegistered runs it.
		ReflectionHelpers.setField(top(), "lastTime", 0L);
		v("obvifen_login_confirm_me").performClick();
		cancelTheWaitOnceRegistered("13800000006");
	}

	@Test
	public void registerWithoutPhone() {
		start();
		login();
		click("new_user_zhuce");
		click("obvifen_normal_regist1");
		waitFor(() -> v("obvifen_normal_regist_mess") != null);
		// A two-letter name is rejected with the four_usernil tip, and no account is made.
		type("obvifen_login_username_et", "ab");
		type("obvifen_normal_regist_mess", "abc123");
		click("obvifen_login_confirm_me");
		assertEquals(TipMessSingle.four_usernil, ShadowToast.getTextOfLatestToast());
		type("obvifen_login_username_et", "newuser1");
		click("obvifen_login_confirm_me");
		waitForLogin("newuser1");
		assertEquals("[0mobile]", registered.toString());
	}

	@Test
	public void registerWithPhone() {
		start();
		// forceBindPhone makes register show the page with a phone field, so the account is made
		// with that phone bound.
		PlatformServer.forceBindPhone = true;
		login();
		click("new_user_zhuce");
		click("obvifen_normal_regist1");
		waitFor(() -> v("et_phone") != null);
		type("et_account", "newuser2");
		type("et_pass", "abc123");
		type("et_phone", "13800000002");
		click("bb_register_confirm");
		// Confirming without a code is refused before any request is sent.
		assertEquals(TipMessSingle.five_codenil, ShadowToast.getTextOfLatestToast());
		click("bb_code_send");
		waitFor(() -> PlatformServer.smsCodes.containsKey("13800000002"));
		type("et_iden", PlatformServer.smsCodes.get("13800000002"));
		click("bb_register_confirm");
		waitForLogin("newuser2");
		assertEquals("13800000002", PlatformServer.accounts.get("newuser2").phone);
	}

	@Test
	public void registerWithPhoneThenCancellingTheWaitStopsTheLogin() throws Exception {
		start();
		PlatformServer.forceBindPhone = true;
		login();
		click("new_user_zhuce");
		click("obvifen_normal_regist1");
		waitFor(() -> v("et_phone") != null);
		type("et_account", "newuser3");
		type("et_pass", "abc123");
		type("et_phone", "13800000003");
		click("bb_code_send");
		waitFor(() -> PlatformServer.smsCodes.containsKey("13800000003"));
		type("et_iden", PlatformServer.smsCodes.get("13800000003"));
		// As in the quick-register case, the guard is reset by hand and no idle() follows the
		// click, so the cancel can come between register and login.
		ReflectionHelpers.setField(top(), "lastTime", 0L);
		v("bb_register_confirm").performClick();
		cancelTheWaitOnceRegistered("newuser3");
	}

	@Test
	public void findPasswordAndLogInWithTheNewOne() {
		start();
		// addAccount returns PlatformServer's account record, so the phone can be set on it at
		// once.
		PlatformServer.addAccount("tester02", "oldpass1").phone = "13900000002";
		login();
		click("find_main_password");
		type("obvifen_findpass_main_phone", "13900000002");
		click("obvifen_findpass_main_confirm");
		assertEquals(TipMessSingle.two_codenil, ShadowToast.getTextOfLatestToast());
		click("obvifen_findpass_main_send_mess");
		// The wait needs both sFindCode set by the SDK and the code recorded by PlatformServer, so
		// the screen has the reply before the code is typed.
		waitFor(() -> CommMessage.sFindCode != null && PlatformServer.smsCodes.containsKey("13900000002"));
		type("obvifen_findpass_main_mess", PlatformServer.smsCodes.get("13900000002"));
		click("obvifen_findpass_main_confirm");
		// A correct code leads to a list of the accounts on that phone; tapping the first row
		// opens the new-password page.
		waitFor(() -> v("list_item") != null);
		ListView list = (ListView) v("list_item");
		click(list.getAdapter().getView(0, null, list).findViewById(id("phonetext")));
		type("obvifen_login_username_et", "newpass1");
		click("login");
		waitFor(() -> v("obvifen_login_submit_bt") != null
				&& "newpass1".equals(((EditText) v("obvifen_login_password_et")).getText().toString()));
		// PlatformServer stores the new password as its md5, so this checks the reset reached it.
		assertEquals(PlatformServer.md5("newpass1"), PlatformServer.accounts.get("tester02").password);
		click("obvifen_login_submit_bt");
		waitForLogin("tester02");
	}

	@Test
	public void findPasswordStopsTheCodeCountdownWhenTheNextStarts() {
		start();
		PlatformServer.addAccount("tester02", "oldpass1").phone = "13900000002";
		login();
		click("find_main_password");
		View find = top();
		type("obvifen_findpass_main_phone", "13900000002");
		click("obvifen_findpass_main_send_mess");
		waitFor(() -> !v("obvifen_findpass_main_send_mess").isEnabled());
		// The find-password screen's timer is read while its countdown runs, before the next
		// screen replaces it.
		Timer first = ReflectionHelpers.getField(find, "timer");
		type("obvifen_findpass_main_mess", PlatformServer.smsCodes.get("13900000002"));
		click("obvifen_findpass_main_confirm");
		waitFor(() -> v("list_item") != null);
		// Timer.schedule throws IllegalStateException once the timer has been cancelled, so the
		// throw proves the countdown was stopped.
		assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));// cancelled, not left counting
	}

	/** tester03 logs in and the stand-in asks for a phone binding: the bind screen shows. */
	private void loginToARequiredBind() {
		start();
		// With needBind = 1, a correct login is answered with a required phone binding, so the
		// bind screen shows instead of a login.
		PlatformServer.needBind = 1;
		PlatformServer.addAccount("tester03", "pass123");
		login();
		type("obvifen_login_username_et", "tester03");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitFor(() -> v("obvifen_bindmobile_mobile_main") != null);
	}

	@Test
	public void bindPhoneWhenTheServerAsksAfterLogin() {
		loginToARequiredBind();
		// A number containing a dash is rejected with the three_mobilenil tip before any request.
		type("obvifen_bindmobile_mobile_main", "1390000-003");
		click("obvifen_bindmobile_send_message_main");
		assertEquals(TipMessSingle.three_mobilenil, ShadowToast.getTextOfLatestToast());
		type("obvifen_bindmobile_mobile_main", "13900000003");
		click("obvifen_bindmobile_send_message_main");
		waitFor(() -> PlatformServer.smsCodes.containsKey("13900000003"));
		type("obvifen_bindmobile_mess_main", PlatformServer.smsCodes.get("13900000003"));
		click("obvifen_bindmobile_confirm_main");
		waitForLogin("tester03");
		assertEquals("13900000003", PlatformServer.accounts.get("tester03").phone);
	}

	@Test
	public void backOnARequiredBindStaysThereAndItsCancelLeadsBackToLogin() {
		loginToARequiredBind();
		// Back on a required bind only shows the toast and keeps the bind screen on top.
		CommMessage.loginViewDialog.onBackPressed();
		assertEquals("请完成绑定，否则无法进入游戏", ShadowToast.getTextOfLatestToast());
		assertNotNull(v("obvifen_bindmobile_mobile_main"));
		// Auto-login is turned off first, so cancelling the bind returns to the login page without
		// logging in again; back there closes the dialog.
		CommMessage.canAutoLogin = false;
		click("obvifen_bindmobile_cancle_main");
		CommMessage.loginViewDialog.onBackPressed();
		assertNull(CommMessage.loginViewDialog);
	}

	@Test
	public void optionalBindPhoneThenRealName() {
		start();
		// needBind = 2 with changeAuthenticateTable = 1 makes the login offer an optional phone
		// binding and then the real-name page.
		PlatformServer.needBind = 2;
		PlatformServer.changeAuthenticateTable = 1;
		PlatformServer.addAccount("tester09", "pass123");
		login();
		type("obvifen_login_username_et", "tester09");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitFor(() -> v("cc_mobile_breadline") != null);
		type("cc_mobile_breadline", "13900000009");
		click("cc_mobile_send_message");
		waitFor(() -> PlatformServer.smsCodes.containsKey("13900000009"));
		type("cc_code_mreadline", PlatformServer.smsCodes.get("13900000009"));
		click("cc_mobile_confirm");
		waitFor(() -> v("cc_real_confirm") != null);
		assertEquals("13900000009", PlatformServer.accounts.get("tester09").phone);
	}

	@Test
	public void bindPhoneAfterSelectServer() {
		start();
		PlatformServer.addAccount("tester04", "pass123");
		login();
		type("obvifen_login_username_et", "tester04");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitForLogin("tester04");
		// The select-server bind is asked for only after login; GetSelectBind turns true when the
		// SDK has that answer.
		waitFor(() -> CommMessage.GetSelectBind());
		// SelecServerAction starts ServerBindMobileActivity, built here from the started intent so
		// its screen can be filled.
		QdSdkManager.getInstance().SelecServerAction(act, (code, msg, r) -> codes.add(code));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ServerBindMobileActivity.class.getName(), intent.getComponent().getClassName());
		Activity bind = Robolectric.buildActivity(ServerBindMobileActivity.class, intent).setup().get();
		((EditText) bind.findViewById(id("obvifen_bindmobile_mobile_main"))).setText("13900000004");
		click(bind.findViewById(id("obvifen_bindmobile_send_message_main")));
		waitFor(() -> PlatformServer.smsCodes.containsKey("13900000004"));
		((EditText) bind.findViewById(id("obvifen_bindmobile_mess_main"))).setText(PlatformServer.smsCodes.get("13900000004"));
		click(bind.findViewById(id("obvifen_bindmobile_confirm_main")));
		// Code 11 from the SelecServerAction callback marks the binding as done.
		waitFor(() -> codes.contains(11));
		assertEquals("13900000004", PlatformServer.accounts.get("tester04").phone);
	}

	@Test
	public void realNameAfterLogin() {
		loginToRealName("tester05");
		type("obvifen_real_name", "张三");
		// A trailing digit makes the number 19 characters, which the page rejects with
		// nine_numbernil.
		type("obvifen_real_iden", idNumber("19900101") + "1");
		click("cc_real_confirm");
		assertEquals(TipMessSingle.nine_numbernil, ShadowToast.getTextOfLatestToast());
		type("obvifen_real_iden", idNumber("19900101"));
		click("cc_real_confirm");
		waitForLogin("tester05");
		assertEquals(idNumber("19900101"), PlatformServer.accounts.get("tester05").idcard);
		// An adult's real name sets the cert status to "1".
		assertEquals("1", QdSdkManager.getInstance().getCmCertStatus());
	}

	@Test
	public void realNameAndPasswordResetKeepTheirValuesOutOfTheSystemLog() {
		// The same map feeds both calls; no value in it may appear in the first log line under
		// either call's tag.
		Map<String, String> p = new HashMap<String, String>();
		p.put("real_name", "张三");
		p.put("idcard", idNumber("19900101"));
		p.put("phone", "13900000002");
		p.put("password", "newpass1");
		// These run without init or login: only the logging is checked, not the reply.
		HttpReq.doRealRequest(p);
		HttpReq.doResetPassword(p);
		for (String tag : new String[] {"doRealRequest", "bindPhone"}) {
			String msg = ShadowLog.getLogsForTag(tag).get(0).msg;
			for (String value : p.values()) {
				assertFalse(msg, msg.contains(value));
			}
		}
	}

	@Test
	public void minorRealNameAfterLoginAsksAgainAfterNo() {
		loginToRealName("tester10");
		type("obvifen_real_name", "张三");
		type("obvifen_real_iden", minorIdNumber());
		// Each pass taps confirm, waits for a new TeenagerConfirmDialog and answers no, so two
		// passes show the question comes again.
		for (int i = 0; i < 2; i++) {// after a no, the next tap asks again and commits nothing
			click("cc_real_confirm");
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof TeenagerConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
			click(ShadowDialog.getLatestDialog().findViewById(id("teenager_confirm_no")));
		}
		// A no never stores the ID number with PlatformServer.
		assertNull(PlatformServer.accounts.get("tester10").idcard);
	}

	@Test
	public void serviceEntranceOnTheLoginScreenHasNoUidYet() {
		start();
		login();
		// The entrance is clicked only after the service SDK reports IS_ON; with no uid set since
		// setUp's logout, it answers with the not-yet-open toast.
		waitFor(() -> QdSdkManager.getInstance().serviceSDK.getStatus() == QDAlveliaSdk.IS_ON);
		click("qdservice_entrance");
		assertEquals("功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactUsAndRealNameFromTheLoginScreen() {
		start();
		PlatformServer.addAccount("tester08", "pass123");
		login();
		click("obvifen_login_contactus_tv1");
		// Contact-us shows the hotline page; back returns to the login page before the real-name
		// page is opened.
		assertNotNull(v("obvifen_s_hotline_tv"));
		CommMessage.loginViewDialog.onBackPressed();
		click("real_main_btn");
		type("obvifen_usernmae_main_line", "tester08");
		type("obvifen_password_main_line", "pass123");
		type("obvifen_real_main_line", "王五");
		click("obvifen_real_main_confirm");
		// An empty ID number is refused with six_numbernil before any request.
		assertEquals(TipMessSingle.six_numbernil, ShadowToast.getTextOfLatestToast());
		type("obvifen_real_main_prople", idNumber("19800101"));
		click("obvifen_real_main_confirm");
		// After a successful real name from the login screen, the login page comes back.
		waitFor(() -> v("obvifen_login_submit_bt") != null);
		assertEquals(idNumber("19800101"), PlatformServer.accounts.get("tester08").idcard);
	}

	@Test
	public void realNameFromTheLoginScreenChecksAMinorAgainAfterNo() {
		start();
		PlatformServer.addAccount("tester10", "pass123");
		login();
		click("real_main_btn");
		type("obvifen_usernmae_main_line", "tester10");
		type("obvifen_password_main_line", "pass123");
		type("obvifen_real_main_line", "李四");
		type("obvifen_real_main_prople", minorIdNumber());
		click("obvifen_real_main_confirm");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(id("teenager_confirm_no")) != null);
		Dialog first = ShadowDialog.getLatestDialog();
		click(first.findViewById(id("teenager_confirm_no")));
		click("obvifen_real_main_confirm");
		waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		// The second tap sends a fresh check_idcard request, so index 1 of the authenticate log
		// holds it.
		assertEquals("check_idcard", PlatformServer.requests("/api/authenticate.php").get(1).params.get("ac"));
	}

	@Test
	public void minorRealNameAsksToConfirmAndRequestCmCertReportsCm() {
		start();
		PlatformServer.addAccount("tester06", "pass123");
		login();
		type("obvifen_login_username_et", "tester06");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitForLogin("tester06");
		// The cert callback stores its code in codes and its message in registered, so the status
		// message can be read as the last entry.
		QdSdkManager.getInstance().requestCmCert(act, (code, msg, r) -> {
			codes.add(code);
			registered.add(msg);
		});
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// requestCmCert starts RealCerterActivity; it is built from the started intent so its
		// fields can be filled.
		Activity real = Robolectric.buildActivity(RealCerterActivity.class, intent).setup().get();
		String minor = minorIdNumber();
		((EditText) real.findViewById(id("obvifen_real_name"))).setText("李四");
		((EditText) real.findViewById(id("obvifen_real_iden"))).setText(minor);
		click(real.findViewById(id("cc_real_confirm")));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Answering yes confirms the minor; callback code 13 follows, with message "2" and the
		// account marked as a minor.
		click(ShadowDialog.getLatestDialog().findViewById(id("teenager_confirm_yes")));
		waitFor(() -> codes.contains(13));
		assertEquals("2", registered.get(registered.size() - 1));
		assertTrue(PlatformServer.accounts.get("tester06").minor);
		assertEquals("2", QdSdkManager.getInstance().getCmCertStatus());
	}

	@Test
	public void requestCmCertAsksAgainAfterNo() {
		start();
		PlatformServer.addAccount("tester11", "pass123");
		login();
		type("obvifen_login_username_et", "tester11");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitForLogin("tester11");
		QdSdkManager.getInstance().requestCmCert(act, (code, msg, r) -> codes.add(code));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity real = Robolectric.buildActivity(RealCerterActivity.class, intent).setup().get();
		((EditText) real.findViewById(id("obvifen_real_name"))).setText("李四");
		((EditText) real.findViewById(id("obvifen_real_iden"))).setText(minorIdNumber());
		for (int i = 0; i < 2; i++) {// after a no, the next tap asks again and commits nothing
			click(real.findViewById(id("cc_real_confirm")));
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof TeenagerConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
			click(ShadowDialog.getLatestDialog().findViewById(id("teenager_confirm_no")));
		}
		// As on the real-name page, two no answers leave the ID number unstored.
		assertNull(PlatformServer.accounts.get("tester11").idcard);
	}

	@Test
	public void logoutAndRoleStatis() {
		start();
		PlatformServer.addAccount("tester07", "pass123");
		login();
		type("obvifen_login_username_et", "tester07");
		type("obvifen_login_password_et", "pass123");
		click("obvifen_login_submit_bt");
		waitForLogin("tester07");
		Bundle role = new Bundle();
		// The role bundle carries only ROLE_ID, which reaches PlatformServer as roleId.
		role.putString(QdSdkManager.ROLE_ID, "r1");
		QdSdkManager.getInstance().rolestatis(act, role, RoleStatis.AC_CREATE_ROLE);
		waitFor(() -> PlatformServer.requests("/api/statis_role.php").size() == 1);
		assertEquals("r1", PlatformServer.requests("/api/statis_role.php").get(0).params.get("roleId"));
		List<Integer> messages = new ArrayList<Integer>();
		// The logout listener is a Handler on the main looper, so its message arrives only when
		// idle() runs below.
		QdSdkManager.getInstance().setLogoutListen(new Handler(Looper.getMainLooper(), m -> messages.add(m.what)), act);
		QdSdkManager.getInstance().logout(act);
		idle();
		// Logout sends one message with what 0 and clears the logged-in flag.
		assertEquals("[0]", messages.toString());
		assertFalse(CommMessage.isHavedlogin());
	}
}

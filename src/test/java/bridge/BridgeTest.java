/*
 * Sends the ANE action JSON through AirHost.call under Robolectric and checks what each action
 * leaves behind: status events, started activities, PlatformServer requests and static SDK state.
 * setUp starts and resets PlatformServer, clears the listed singletons and login flags (some
 * through reflection), and only then starts AirHost, so no test sees an earlier test's SDK state.
 * Most tests call init() or login() before their own action. Asynchronous outcomes are polled with
 * waitFor, which idles AirHost between checks, while event and count scan AirHost.events under its
 * lock. exits() swaps in a SecurityManager so that System.exit calls are recorded as statuses
 * instead of ending the JVM.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.AirHost;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.FloatWindowService;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.utils.CommMessage;

import com.alvelia.sdk.QDAlveliaSdk;
import com.dorratro.extension.DorraTroContext;
import com.dorratro.extension.DorraTroFunction;
import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.QCentroSDK;
import com.obvifen.commonsdk.QdPlatInfo;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.commonsdk.RealCommWithoutPhoneActivity;
import com.obvifen.commonsdk.util.QdDeviceInfo;
import com.obvifen.platinfo.api.LogToFile;
import com.obvifen.platinfo.api.TestActivity;
import com.obvifen.service.QdWebview;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PlatformServer;

/** The "ANEUtils" actions, through DorraTroExtension as the AIR host (example air.AirHost) joins it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * The single %s is the role level, so String.format(ROLE, "2") sends roleLevel "2". zoneId z1
	 * is the value the svip test later expects as game_id, and roleName hero is the value it
	 * expects as username.
	 */
	private static final String ROLE = "{\"action\":\"pay_function_set_role_data\",\"params\":{\"roleId\":\"r1\",\"roleName\":\"hero\","
			+ "\"roleLevel\":\"%s\",\"zoneId\":\"z1\",\"zoneName\":\"一区\",\"roleCTime\":\"1700000000\"}}";
	/**
	 * The fixed vipLevel 3 is what the svip test looks for as vip=3 in the opened page.
	 */
	private static final String SVIP = "{\"action\":\"open_svip\",\"params\":{\"vipLevel\":\"3\",\"rechargeAmount\":\"600\"}}";

	/** Each test is a fresh process: the singletons the AIR side and the common layer keep are dropped. */
	@Before
	public void setUp() throws Exception {
		PlatformServer.start();
		// Reset on every run, because sent() and requests() look at everything PlatformServer has
		// recorded.
		PlatformServer.reset();
		// This field is public and is assigned directly; the private statics below go through
		// set().
		QCentroSDK.currentInstance = null;
		set(QdPluginsManager.class, null, "instance", null);
		set(QdDeviceInfo.class, null, "instance", null);
		set(DorraTroFunction.class, DorraTroFunction.getInstance(), "isInitSuccess", false);
		set(DorraTroFunction.class, DorraTroFunction.getInstance(), "isSendRoleData", false);
		set(DorraTroFunction.class, null, "isLoging", false);
		DorraTroFunction.isLogined = false;
		// The chained assignment nulls all three fields at once.
		BinderLayer.uidS = BinderLayer.isAnti = BinderLayer.isAntiGift = null;
		CommMessage.loginViewDialog = null;
		// Started last, so the host comes up against the cleared state.
		AirHost.start();
	}

	/**
	 * target is null for a static field. getDeclaredField sees only fields declared by c itself,
	 * so a wrong name or an inherited field throws and fails setUp.
	 */
	private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}

	/**
	 * Polls every 20 ms or so for up to 15 s and fails with "timed out" after that. cond is
	 * checked before any idling, so a condition that is already true returns at once. AirHost.idle
	 * between checks lets posted work move on.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AirHost.idle();
			Thread.sleep(20);
		}
	}

	/** Waits for a status event with this code whose JSON has every given part. */
	private static void event(String code, String... parts) throws Exception {
		waitFor(() -> {
			synchronized (AirHost.events) {
				for (String e : AirHost.events) {
					// Events are stored as "<code> <json>". The trailing space keeps one code from
					// matching a longer code that starts with the same letters. With no parts
					// given, any event of that code matches.
					boolean all = e.startsWith(code + " ");
					for (String part : parts) {
						// Each part must appear as a substring somewhere in the event, in any
						// order.
						all &= e.contains(part);
					}
					if (all) {
						return true;
					}
				}
			}
			return false;
		});
	}

	/**
	 * Counts without waiting, so it only reflects the events received so far.
	 */
	private static int count(String code) {
		int n = 0;
		synchronized (AirHost.events) {
			for (String e : AirHost.events) {
				n += e.startsWith(code + " ") ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Drains the application's started-activity queue until an intent for cls turns up. Intents
	 * for other classes that are popped on the way are lost to later lookups.
	 */
	private static Intent started(Class<?> cls) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** The page of the service web view that was started. */
	private static String page() throws Exception {
		// Builds QdWebview from the intent it was started with, then reads the last URL its
		// WebView loaded.
		Activity web = Robolectric.buildActivity(QdWebview.class, started(QdWebview.class)).setup().get();
		return shadowOf((WebView) web.findViewById(ResUtil.getId(web, "qdservice_webview_page"))).getLastLoadedUrl();
	}

	private static boolean sent(String path, String key, String value) {
		for (PlatformServer.Request r : PlatformServer.requests(path)) {
			// value.equals(...) returns false rather than throwing when the request lacks the key.
			if (value.equals(r.params.get(key))) {
				return true;
			}
		}
		return false;
	}

	interface Step {
		void run() throws Exception;
	}

	/** Runs the step with System.exit stopped; the statuses it was called with. */
	private static List<Integer> exits(Step step) throws Exception {
		List<Integer> exits = new ArrayList<Integer>();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allows every other permission, so only exit is blocked.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exits.add(status);
				// Recording happens before the throw. If the step does not catch this exception,
				// it leaves exits() after the old manager is restored.
				throw new SecurityException("exit");
			}
		});
		try {
			step.run();
		} finally {
			System.setSecurityManager(before);
		}
		return exits;
	}

	private static void init() throws Exception {
		// The call itself returns null; the PayInit event arrives asynchronously.
		assertNull(AirHost.call("{\"action\":\"pay_function_init\",\"params\":{}}"));
		event("PayInit");
	}

	/**
	 * init, then an account login through the login dialog that pay_function_login opens (or the
	 * dialog's own automatic login with the account remembered from an earlier login).
	 */
	private static String login() throws Exception {
		// Registered first, so PlatformServer accepts these credentials.
		PlatformServer.Account acc = PlatformServer.addAccount("airuser1", "pass123");
		init();
		AirHost.call("{\"action\":\"pay_function_login\",\"params\":{}}");
		// Two outcomes are possible: the login dialog appears, or the automatic login reports
		// PayLogin first. count is read after the wait, so whichever came first decides whether
		// the form is filled in.
		waitFor(() -> CommMessage.loginViewDialog != null || count("PayLogin") > 0);
		Dialog login = CommMessage.loginViewDialog;
		if (count("PayLogin") == 0) {
			Activity act = AirHost.host.get();
			((EditText) login.findViewById(ResUtil.getId(act, "obvifen_login_username_et"))).setText("airuser1");
			((EditText) login.findViewById(ResUtil.getId(act, "obvifen_login_password_et"))).setText("pass123");
			login.findViewById(ResUtil.getId(act, "obvifen_login_submit_bt")).performClick();
		}
		// The uid and ticket must match the ones PlatformServer issued for the account.
		event("PayLogin", "\"userId\":\"" + acc.uid + "\"");
		event("PayLogin", "\"token\":\"" + acc.ticket + "\"");
		return acc.uid;
	}

	@Test
	public void initSendsPayInitWithAppIdAndLoadsAlvelia() throws Exception {
		init();
		event("PayInit", "\"appid\":\"1001\"", "\"code\":\"1\"");
		assertTrue(QdPluginsManager.getInstance().hasAlveliaPlugin());
		// A second init must report again rather than being skipped: two PayInit events in total.
		init();
		assertEquals(2, count("PayInit"));
	}

	@Test
	public void initSdkAgainWithNewActivityUsesItAndItsCallback() throws Exception {
		init();
		Activity again = Robolectric.buildActivity(TestActivity.class).setup().get();
		List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		// The callback only records each type it is called with. The first is expected to be 100,
		// and 1200 must appear once loginSDK has run.
		QCentroSDK.getInstance().initSDK(again, "1001", "key", (type, status, des, bundle) -> codes.add(type));
		QCentroSDK.getInstance().loginSDK();
		waitFor(() -> codes.contains(1200) && CommMessage.loginViewDialog != null);
		assertEquals(100, (int) codes.get(0));
		// The dialog's context wraps the activity passed to the second initSDK call, not the
		// AirHost activity.
		assertEquals(again, ((ContextWrapper) CommMessage.loginViewDialog.getContext()).getBaseContext());
	}

	@Test
	public void blankPluginEntryLoadsNothingAndInitGoesOn() throws Exception {
		Map<String, String> plugins = QdPlatInfo.getInstance(AirHost.host.get()).getSection("qdCommonSdkPlugins");
		// A value made only of whitespace. Init must neither exit ("[]" statuses) nor stop loading
		// the Alvelia plugin.
		plugins.put("Spare", " ");
		try {
			assertEquals("[]", exits(() -> init()).toString());
		} finally {
			// Removed even if init fails, so the extra entry does not stay in the section.
			plugins.remove("Spare");
		}
		assertTrue(QdPluginsManager.getInstance().hasAlveliaPlugin());
	}

	@Test
	public void loginOpensDialogThenPayLogin() throws Exception {
		String uid = login();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoginViewDialog));
		assertEquals(uid, BinderLayer.uidS);
		assertTrue(DorraTroFunction.isLogined);
	}

	@Test
	public void logoutSendsPayLogout() throws Exception {
		login();
		AirHost.call("{\"action\":\"pay_function_logout\",\"params\":{}}");
		event("PayLogout", "\"code\":\"1\"");
		assertNull(BinderLayer.uidS);
		assertTrue(!DorraTroFunction.isLogined);
	}

	@Test
	public void roleDataReportsCreateThenLevelUpAfterSvip() throws Exception {
		login();
		AirHost.call(String.format(ROLE, "1"));
		waitFor(() -> sent("/api/statis_role.php", "ac", "create_role"));
		// The first report, at level 1, is a create_role only.
		assertTrue(!sent("/api/statis_role.php", "ac", "role_level_up"));
		AirHost.call(SVIP);
		// After open_svip, the level-2 report must also reach the server as role_level_up with
		// roleLevel 2.
		AirHost.call(String.format(ROLE, "2"));
		waitFor(() -> sent("/api/statis_role.php", "ac", "role_level_up"));
		assertTrue(sent("/api/statis_role.php", "roleLevel", "2"));
	}

	@Test
	public void payOpensPayScreenForAmountAndProduct() throws Exception {
		// Set before login, so the value is already in place when the pay action runs.
		PlatformServer.payAuthenticate = 0;
		login();
		AirHost.call("{\"action\":\"pay_function_pay\",\"params\":{\"amount\":\"6\",\"productName\":\"60元宝\",\"productDesc\":\"元宝60个\","
				+ "\"customInfo\":\"order-1\",\"cpOrderId\":\"cp1\"}}");
		Intent pay = started(PayActivity.class);
		// The JSON amount "6" arrives as the int extra 6; productName, productDesc and customInfo
		// map to title, item_desc and ext.
		assertEquals(6, pay.getIntExtra(PayActivity.EXTRA_MONEY, 0));
		assertEquals("60元宝", pay.getStringExtra("title"));
		assertEquals("元宝60个", pay.getStringExtra("item_desc"));
		assertEquals("order-1", pay.getStringExtra("ext"));
	}

	@Test
	public void showToastShowsMsg() throws Exception {
		AirHost.call("{\"action\":\"showToast\",\"params\":{\"msg\":\"你好\"}}");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logToFileStampsEachLineWithItsOwnTime() throws Exception {
		LogToFile log = new LogToFile(AirHost.host.get(), "bridge");
		log.d("T", "one");
		// Sleeps just over a second, so the two lines fall in different seconds of the clock.
		Thread.sleep(1100);
		log.d("T", "two");
		// Splitting on "\n+" skips blank lines. The first space-separated token of each line is
		// its time stamp, and the two must differ.
		String[] lines = log.logString.split("\n+");
		assertNotEquals(lines[0].split(" ")[0], lines[1].split(" ")[0]);
	}

	@Test
	public void exitTakesCode142Path() throws Exception {
		init();
		// Exactly one exit call, with status 0, and the host activity is left finishing.
		assertEquals("[0]", exits(() -> AirHost.call("{\"action\":\"pay_function_exit\",\"params\":{}}")).toString());
		assertTrue(AirHost.host.get().isFinishing());
	}

	@Test
	public void kefuOpensChatThroughAlvelia() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// With an installed package of this name, the chat action has an app to open.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
		init();
		// open_kefu is sent only after the Alvelia plugin reports IS_ON.
		waitFor(() -> new QDAlveliaSdk().getStatus() == QDAlveliaSdk.IS_ON);
		AirHost.call("{\"action\":\"open_kefu\",\"params\":{}}");
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The chat is opened as an ACTION_VIEW intent whose data carries a uin= parameter.
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && i.getDataString().contains("uin=");
		});
	}

	@Test
	public void tiwenOpensQuestionsPage() throws Exception {
		init();
		AirHost.call(String.format(ROLE, "5"));
		AirHost.call(SVIP);
		AirHost.call("{\"action\":\"open_tiwen\",\"params\":{}}");
		assertTrue(page().startsWith("http://alvelia.service.example/h5/question.php?"));
	}

	@Test
	public void svipFirstEntersServerThenOpensSvipPage() throws Exception {
		init();
		AirHost.call(String.format(ROLE, "5"));
		AirHost.call(SVIP);
		// The first open_svip after the role data first yields the real-name status (user_type 0)
		// and the svip flag, and sends the anti-addiction request with the role's zoneId as
		// game_id.
		event("PAY_RenZheng", "\"user_type\":\"0\"");
		event("PAY_Client", "\"svip\":\"1\"");
		waitFor(() -> sent("/quxuan/anti_addiction.aspx", "game_id", "z1"));
		// Only the second open_svip opens the svip page, built from vipLevel 3 and roleName hero.
		AirHost.call(SVIP);
		String svip = page();
		assertTrue(svip, svip.startsWith("http://alvelia.service.example/h5/svip.php?") && svip.contains("vip=3") && svip.contains("username=hero"));
	}

	@Test
	public void renzhengValidEntrySendsPayRenZheng() throws Exception {
		login();
		AirHost.call("{\"action\":\"open_renzheng\",\"params\":{}}");
		Activity real = Robolectric.buildActivity(RealCommWithoutPhoneActivity.class, started(RealCommWithoutPhoneActivity.class)).setup().get();
		((EditText) real.findViewById(ResUtil.getId(real, "comm_real_line_without_phone"))).setText("张三");
		((EditText) real.findViewById(ResUtil.getId(real, "comm_real_prople_without_phone"))).setText("11010519491231002X");
		real.findViewById(ResUtil.getId(real, "comm_real_confirm_without_phone")).performClick();
		// A valid name and ID number give user_type 1 with gift qualification.
		event("PAY_RenZheng", "\"user_type\":\"1\"", "\"gift_qualification\":\"1\"");
		assertEquals("11010519491231002X", PlatformServer.accounts.get("airuser1").idcard);
		// The ID number must be stored on the server account and never appear in any logcat
		// message.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("11010519491231002X")));
		// The last permission the host requested is READ_PHONE_STATE, and nothing else.
		assertEquals("[android.permission.READ_PHONE_STATE]", Arrays.toString(shadowOf(AirHost.host.get()).getLastRequestedPermission().requestedPermissions));
	}

	@Test
	public void lifecycleReachesQdSdkManagerPauseOnlyWhenLoggedIn() throws Exception {
		init();
		// Not logged in: pause and resume leave canopenfloat true.
		AirHost.lifecycle("pause");
		AirHost.lifecycle("resume");
		assertTrue(FloatWindowService.canopenfloat);
		AirHost.lifecycle("pause");
		assertTrue(FloatWindowService.canopenfloat);
		DorraTroFunction.isLogined = true;
		AirHost.lifecycle("resume");
		AirHost.lifecycle("pause");
		// Only after isLogined is set does a pause clear canopenfloat.
		assertTrue(!FloatWindowService.canopenfloat);
	}

	@Test
	public void newIntentIsHandedOnNotTakenForPause() throws Exception {
		init();
		AirHost.context.extensionOnResume();
		((DorraTroContext) AirHost.context).extensionOnNewIntent(new Intent(Intent.ACTION_VIEW));
		assertTrue(FloatWindowService.canopenfloat);
	}

	@Test
	public void unknownActionAndMissingParamsAreHarmless() throws Exception {
		init();
		// Taken after init, so only events caused by the three calls below would change the size.
		int before = AirHost.events.size();
		assertNull(AirHost.call("{\"action\":\"no_such_action\",\"params\":{}}"));
		// A missing params object must be ignored: no toast and no event, and the call still
		// returns null.
		assertNull(AirHost.call("{\"action\":\"showToast\"}"));
		assertNull(AirHost.call("{\"action\":\"pay_function_set_role_data\"}"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(before, AirHost.events.size());
	}
}

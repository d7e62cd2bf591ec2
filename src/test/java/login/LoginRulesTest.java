/*
 * Robolectric tests of the login helpers' rules: ID-number, name and phone checks, the account
 * database and the local account list, closing of the device-values file, the device part of
 * request JSON, and the switches worked out after login. Each test calls the helpers directly on
 * the Robolectric application context. Tests that use DBHelper first clear its static mInstance,
 * so getInstance builds the helper again on this test's application instead of reusing one from an
 * earlier test.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.login.utils.RequestJsonFactory;
import cn.obvifen.sdk.utils.CommMessage;

import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	@Test
	public void idNumberAndPhoneChecks() {
		Context ctx = RuntimeEnvironment.getApplication();
		// An 18-character number passes, while the same number with one extra character and the
		// empty string fail.
		assertTrue(Checker.checkPPeopleSign("11010119900101123X"));
		assertFalse(Checker.checkPPeopleSign("11010119900101123X1"));
		assertFalse(Checker.checkPPeopleSign(""));
		assertTrue(Checker.checkPUsername("张三"));
		assertFalse(Checker.checkPUsername(""));
		// checkPhoneNumber returns a status value rather than a boolean, so success is checked
		// against Checker.IS_OK and failure as anything else.
		assertEquals(Checker.IS_OK, Checker.checkPhoneNumber("13800000000", ctx));
		// This is 11 characters like the valid number, but the last one is a letter.
		assertFalse(Checker.IS_OK.equals(Checker.checkPhoneNumber("1380000000a", ctx)));
		assertFalse(Checker.IS_OK.equals(Checker.checkPhoneNumber("", ctx)));
	}

	@Test
	public void accountStoresSaveFindAndDelete() {
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
		a.user_name = "Tester01";
		a.user_password = "pass123";
		a.user_id = "10001";
		a.is_valid = AccountHelper.ACCOUNT_VALID;
		db.insertNewAccount(a);
		assertTrue(db.isAccountPresent(a));
		// The row was stored as "Tester01", so this lower-case lookup and the upper-case
		// setAccountInvalid below expect name matching to ignore case.
		assertEquals("10001", db.getAccountByName("tester01").user_id);
		db.setAccountInvalid("TESTER01");
		// The only row inserted is now invalid, so no valid account is left.
		assertTrue(db.getAllValidAccounts().isEmpty());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("Tester01", "pass123", AccountHelper.ACCOUNT_VALID, 1));
		AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("tester02", "pass456", AccountHelper.ACCOUNT_VALID, 2));
		// Both entries are valid and keep their insertion order, so index 1 is the second name
		// added.
		assertEquals("tester02", AccountHelper.getLocalAccountsAsArrayList(true).get(1).username);
		// "tester01" in lower case is expected to update the "Tester01" entry rather than add a
		// third one: the valid list (true) drops from 2 to 1, while the full list (false) stays at
		// 2.
		AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account("tester01", "pass123", AccountHelper.ACCOUNT_INVALID, 3));
		assertEquals(1, AccountHelper.getLocalAccountsAsArrayList(true).size());
		assertEquals(2, AccountHelper.getLocalAccountsAsArrayList(false).size());
	}

	@Test
	public void updateAccountFindsTheRowOfAMixedCaseName() {
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
		DBHelper.SDK_ACCOUNT a = new DBHelper.SDK_ACCOUNT();
		a.user_name = "Tester01";
		a.user_password = "pass123";
		db.insertNewAccount(a);
		a.user_password = "pass456";
		// The return value is the number of rows changed: 1 for the mixed-case name, 0 for an
		// unknown name, and -1 for null.
		assertEquals(1, db.updateAccount(a));
		a.user_password = "";// an empty password keeps the stored one
		assertEquals(1, db.updateAccount(a));
		assertEquals("pass456", db.getAccountByName("tester01").user_password);
		a.user_name = "Nobody01";
		a.user_password = "";
		assertEquals(0, db.updateAccount(a));
		assertEquals(-1, db.updateAccount(null));
	}

	@Test
	public void deviceValuesFileIsClosedAfterEachReadAndUpdate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommMessage.setMacFile(RuntimeEnvironment.getApplication().getPackageName());
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// The cast needs a Unix-like JVM, because other platforms give a different MXBean and the
		// cast throws ClassCastException.
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 50; i++) {
			MobileSignHelper.updateKeyValue("iscrash", "0");
			MobileSignHelper.getValueForKey("iscrash");
		}
		// Each round opens the file twice. A descriptor left open by either call alone would add
		// 50 over 50 rounds, so growth below 50 shows that both calls close it.
		assertTrue(os.getOpenFileDescriptorCount() - open < 50);
	}

	@Test
	public void requestJsonCarriesTheDeviceOfTheGivenContext() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		JSONObject json = RequestJsonFactory.getInstance(ctx).getGeneratedAccountRequestJSON();
		// The "g" field of the "DevBase" object must be the package of the context passed to
		// getInstance.
		assertEquals(ctx.getPackageName(), json.getJSONObject("DevBase").getString("g"));
	}

	@Test
	public void switchesAfterLogin() {
		LoginSwitchManage s = LoginSwitchManage.getInstance();
		// The same object s serves every case, so it is cleared before each calculForSign to keep
		// earlier results out of the next assertion.
		s.clearSwitch();
		s.calculForSign(1, 1, "0", 0, 0, 0);// a phone already bound needs no binding
		assertEquals(0, s.result_need_bind);
		s.clearSwitch();
		s.calculForSign(0, 0, "1", 1, 1, 0);// the CMCC version needs no real name
		assertEquals(0, s.result_authenticate);
		s.clearSwitch();
		// This differs from the previous case only in the third argument ("0" instead of "1"), and
		// that turns result_authenticate from 0 into 3 and sets result_must_ccreal.
		s.calculForSign(0, 0, "0", 1, 1, 0);
		assertEquals(3, s.result_authenticate);
		assertTrue(s.result_must_ccreal);
	}
}

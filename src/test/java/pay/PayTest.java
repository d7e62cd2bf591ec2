/*
 * End-to-end tests of the pay flow. Each test logs in through the demo's login dialog and calls
 * QdSdkManager.pay. It then picks the activity that the SDK started out of Robolectric's queue,
 * builds it by hand and drives its views. Results are read from toasts, from the requests
 * PlatformServer recorded, and from the PayCallbackInfo values collected in results. The SDK, the
 * server and the pay classes keep static state, so setUp and tearDown put it back before every
 * test. Asynchronous steps are awaited with waitFor, which moves the paused main-looper clock
 * while it polls.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvifen.sdk.QdSdkDemo;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.weixin.WeixinPayView;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** Pay, from QdSdkManager.pay as the demo calls it after init and login, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private QdSdkDemo demo;
	/**
	 * Filled by the callback passed in pay(). The tests expect it to stay empty after a failure
	 * and to get one entry only on back or on confirming success.
	 */
	private final List<PayCallbackInfo> results = new ArrayList<PayCallbackInfo>();

	@Before
	public void setUp() throws Exception {
		// start returns at once after its first call, so the server lives across tests. reset then
		// clears accounts, orders and recorded requests, so requests(path) sees only this test's
		// traffic.
		PlatformServer.start();
		PlatformServer.reset();
		// the waiting dialogs spin forever: frames only when the clock moves, so each wait below ends
		ShadowChoreographer.setPaused(true);
		// the SDK keeps its state in statics, which outlive one test
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		CommMessage.loginViewDialog = null;
		// havedlogin is cleared so loginDemo goes through the dialog again. The channel flags are
		// zeroed so loginDemo's wait on zhifubaopay == 1 can only pass once this test's login has
		// set it again.
		CommMessage.havedlogin = false;
		CommMessage.weixinpay = CommMessage.zhifubaopay = CommMessage.yinlianpan = CommMessage.caifutongpay = CommMessage.shenzhoufupay = 0;
	}

	@After
	public void tearDown() {
		// These flags are static. paidShowsSuccessDialogThenStatusZero sets PayTask.paid, and if
		// it were left set, later tests would get resultStatus 9000 instead of 6001.
		PayTask.paid = false;
		UPPayAssistEx.paid = false;
	}

	/**
	 * Polls cond on the test thread until it is true. Each round moves the paused main looper on
	 * by 50 ms and sleeps 10 ms, so server and worker threads can progress. After 15000 ms of wall
	 * time it fails, reporting the latest toast and the path of every request so far.
	 */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				StringBuilder b = new StringBuilder("timed out; toast " + ShadowToast.getTextOfLatestToast() + "; requests");
				for (PlatformServer.Request r : PlatformServer.requests) {
					b.append(' ').append(r.path);
				}
				fail(b.toString());
			}
			// frames (and the layout they clear the way for) come as the clock moves
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	private String str(String name) {
		return RuntimeEnvironment.getApplication().getString(ResUtil.getStringId(RuntimeEnvironment.getApplication(), name));
	}

	private <T extends View> T find(Activity a, String id) {
		return a.findViewById(ResUtil.getId(a, id));
	}

	/** The demo started (init), then logged in through the login dialog with an account of the stand-in. */
	private void loginDemo(boolean realName) throws Exception {
		// addAccount stores the md5 of the password, as the client sends it. Without an idcard,
		// charge_authenticate answers code 2 while payAuthenticate keeps its default of 1, and
		// with one it can answer code 0.
		PlatformServer.Account acc = PlatformServer.addAccount("payer01", "pass123");
		acc.phone = "13800000009";
		if (realName) {
			acc.realName = "张三";
			acc.idcard = "11010519491231002X";
		}
		demo = Robolectric.buildActivity(QdSdkDemo.class).setup().get();
		find(demo, "testLoginModuleBtn").performClick();
		// The login dialog is the latest dialog shown after the login button is clicked.
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(ResUtil.getId(demo, "obvifen_login_username_et"))).setText("payer01");
		((EditText) login.findViewById(ResUtil.getId(demo, "obvifen_login_password_et"))).setText("pass123");
		login.findViewById(ResUtil.getId(demo, "obvifen_login_submit_bt")).performClick();
		// Both conditions are needed: the pay view must be shown, and the channel flag cleared in
		// setUp must be 1 again.
		waitFor(() -> find(demo, "obvifen_demo_pay").getVisibility() == View.VISIBLE && CommMessage.zhifubaopay == 1);
	}

	private void pay(int money) {
		// The amount is in yuan. charge.php later receives it in fen, so pay(6) sends money "600".
		QdSdkManager.getInstance().pay(demo.getBaseContext(), "0", QdSdkDemo.GameName, money, "充值", "元宝",
				"6185fad94325b6715f2e9bdf1b5e28e3", results::add);
	}

	/**
	 * Robolectric only records started activities. This drains the recorded intents, dropping
	 * those for other classes, until one for cls appears, and returns it. Intents dropped here
	 * cannot be read again. The one-element array carries the result out of the lambda.
	 */
	private Intent started(Class<?> cls) throws Exception {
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

	/** Pays the given amount and opens the pay screen with the channel of that row name chosen. */
	private PayActivity payScreen(int money, String channel) throws Exception {
		loginDemo(true);
		pay(money);
		PayActivity pa = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
		ListView list = find(pa, "obvifen_paylist");
		// Clicks the row whose payment name matches, passing its index as both position and id.
		for (int i = 0; i < pa.chargeLists.length; i++) {
			if (pa.chargeLists[i].getPaymentName().equals(channel)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		// The amount is shown in yuan followed by 元, so 6 shows as "6元".
		assertEquals(money + "元", ((TextView) find(pa, "obvifen_paydetail_money")).getText().toString());
		return pa;
	}

	private void confirm(PayActivity pa) {
		find(pa, "obvifen_paydetail_confirm").performClick();
	}

	private boolean sent(String path, String key, String value) {
		for (PlatformServer.Request r : PlatformServer.requests(path)) {
			// Calling value.equals keeps a missing parameter (null) from matching or throwing.
			if (value.equals(r.params.get(key))) {
				return true;
			}
		}
		return false;
	}

	private boolean statistic(String status, String remark) {
		for (PlatformServer.Request r : PlatformServer.requests("/api/statistics.php")) {
			// Charge statistics are told apart by process "charge" plus their status and remark,
			// for example status "fail" with remark "alipay".
			if ("charge".equals(r.params.get("process")) && status.equals(r.params.get("status")) && remark.equals(r.params.get("remark"))) {
				return true;
			}
		}
		return false;
	}

	private void failToasted(PayActivity pa) throws Exception {
		waitFor(() -> str("obvifen_pay_fail").equals(ShadowToast.getTextOfLatestToast()));
		// After a failure the pay screen must stay open for another try.
		assertFalse(pa.isFinishing());
	}

	@Test
	public void precheckCode0OpensPayWithServerChannels() throws Exception {
		// Disabling shenzhoufu leaves four of the five channels that reset enables, which the list
		// below shows in server order.
		PlatformServer.payChannels.put("shenzhoufu", 0);
		loginDemo(true);
		pay(6);
		PayActivity pa = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
		assertEquals("充值", ((TextView) find(pa, "obvifen_pay_title")).getText().toString());
		String[] names = new String[pa.chargeLists.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = pa.chargeLists[i].getPaymentName();
		}
		assertEquals("[微信, 支付宝, 银联, 财付通]", Arrays.toString(names));
		assertEquals(4, ((ListView) find(pa, "obvifen_paylist")).getAdapter().getCount());
	}

	@Test
	public void offlineToastsAndSendsNothing() throws Exception {
		loginDemo(true);
		// No active network: the SDK must toast before sending charge_authenticate.
		shadowOf(demo.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		pay(6);
		assertEquals(TipMessSingle.ten_networkerr, ShadowToast.getTextOfLatestToast());
		assertTrue(PlatformServer.requests("/api/charge_authenticate.php").isEmpty());
	}

	@Test
	public void demoPayButtonPaysTheTypedAmount() throws Exception {
		loginDemo(true);
		((EditText) find(demo, "obvifen_demo_money")).setText("25");
		((EditText) find(demo, "obvifen_demo_propsid")).setText("p25");
		find(demo, "paymentBtnOne").performClick();
		Intent i = started(PayActivity.class);
		// The typed "25" reaches the pay screen as the int extra 25.
		assertEquals(25, i.getIntExtra(PayActivity.EXTRA_MONEY, 0));
		assertEquals("p25", i.getStringExtra(PayActivity.EXTRA_PROPSID));
	}

	@Test
	public void precheckCode2RealNameFirstThenPay() throws Exception {
		// With no idcard stored, the precheck answers code 2, and the test expects the real-name
		// screen to open first.
		loginDemo(false);
		pay(30);
		RealCerterActivity real = Robolectric.buildActivity(RealCerterActivity.class, started(RealCerterActivity.class)).setup().get();
		((EditText) find(real, "obvifen_real_name")).setText("李四");
		((EditText) find(real, "obvifen_real_iden")).setText("11010519491231002X");
		find(real, "cc_real_confirm").performClick();
		Intent i = started(PayActivity.class);
		assertEquals(30, i.getIntExtra(PayActivity.EXTRA_MONEY, 0));
		// authenticate.php stored the idcard that was typed on the real-name screen.
		assertEquals("11010519491231002X", PlatformServer.accounts.get("payer01").idcard);
	}

	@Test
	public void alipayNotPaidToastsAndStays() throws Exception {
		// PayTask answers resultStatus 6001 while paid is false, so this payment fails.
		PayActivity pa = payScreen(6, "支付宝");
		confirm(pa);
		failToasted(pa);
		assertTrue(sent("/api/charge.php", "ac", "alipay_charge"));
		assertTrue(sent("/api/charge.php", "money", "600"));
		waitFor(() -> statistic("fail", "alipay"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void tenpayPageResultComesBack() throws Exception {
		PayActivity pa = payScreen(30, "财付通");
		confirm(pa);
		Intent i = started(WebViewActivity.class);
		// charge.php answers tenpay_charge with this page URL and the order id.
		assertTrue(i.getStringExtra("url").startsWith("http://sdk.user.gamevendor.example/pay/tenpay.php?order="));
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView wv = find(web, "obvifen_pay_webview");
		assertEquals(i.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
		// A page start on a URL carrying pay_result=fail is expected to finish the web screen and
		// send the failure back to the pay screen.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, i.getStringExtra("url") + "&pay_result=fail", null);
		assertTrue(web.isFinishing());
		failToasted(pa);
		waitFor(() -> statistic("fail", "tenpay"));
	}

	@Test
	public void unionpayCancelReachesPayResult() throws Exception {
		PayActivity pa = payScreen(6, "银联");
		confirm(pa);
		// UPPayAssistEx posts "cancel" to onActivityResult on the main looper. It runs while
		// failToasted's waitFor idles the looper.
		failToasted(pa);
		assertTrue(sent("/api/charge.php", "ac", "upmp_charge"));
		waitFor(() -> statistic("cancel", "uppay"));
	}

	@Test
	public void cardWhenEnabled() throws Exception {
		PayActivity pa = payScreen(6, "神州付");
		assertEquals(View.VISIBLE, find(pa, "obvifen_pay_card_layout").getVisibility());
		((EditText) find(pa, "obvifen_pay_cardnumEt")).setText("1234567890");
		((EditText) find(pa, "obvifen_pay_cardpwdEt")).setText("654321");
		find(pa, "obvifen_chargecard").performClick();
		// Picks the second card type, which charge.php receives as card_type "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm(pa);
		// charge.php answers szf_charge with a failure while PlatformServer.paid is false.
		failToasted(pa);
		assertTrue(sent("/api/charge.php", "ac", "szf_charge"));
		assertTrue(sent("/api/charge.php", "card_type", "1"));
	}

	@Test
	public void weixinOrderOnPayChannelThenPageResult() throws Exception {
		PayActivity pa = payScreen(68, "微信");
		confirm(pa);
		Intent i = started(WebViewActivity.class);
		// The pay channel receives yuan and keeps fen: 68 becomes 68 * 100 = 6800. It is
		// orders.get(0) because reset cleared the earlier orders.
		assertEquals(6800, PlatformServer.orders.get(0).money);
		assertEquals("http://sdk.user.gamevendor.example/pay/weixin.php?order=" + PlatformServer.orders.get(0).id, i.getStringExtra("url"));
		WebView wv = find(Robolectric.buildActivity(WebViewActivity.class, i).setup().get(), "obvifen_pay_webview");
		shadowOf(wv).getWebViewClient().onPageStarted(wv, i.getStringExtra("url") + "&pay_result=fail", null);
		failToasted(pa);
		find(pa, "obvifen_pay_back").performClick();
		// Leaving after a failed payment reports statusCode -1.
		assertEquals(-1, results.get(0).statusCode);
	}

	@Test
	public void nextPayOpensOnLastChannel() throws Exception {
		// The first payment picks 微信 and backs out. The second one is expected to open on that
		// same channel with the new amount.
		find(payScreen(6, "微信"), "obvifen_pay_back").performClick();
		pay(30);
		PayActivity pa = Robolectric.buildActivity(PayActivity.class, started(PayActivity.class)).setup().get();
		assertTrue(ReflectionHelpers.getField(pa, "mCurrentView") instanceof WeixinPayView);
		assertEquals("30元", ((TextView) find(pa, "obvifen_paydetail_money")).getText().toString());
	}

	@Test
	public void backGivesMinusOne() throws Exception {
		PayActivity pa = payScreen(6, "支付宝");
		find(pa, "obvifen_pay_back").performClick();
		assertTrue(pa.isFinishing());
		assertEquals(1, results.size());
		assertEquals(-1, results.get(0).statusCode);
		// Backing out reports money 0.0 as well as statusCode -1.
		assertEquals(0.0, results.get(0).money, 0);
	}

	@Test
	public void paidShowsSuccessDialogThenStatusZero() throws Exception {
		// Makes PayTask answer resultStatus 9000 (paid).
		PayTask.paid = true;
		PayActivity pa = payScreen(30, "支付宝");
		confirm(pa);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.obvifen.sdk.pay.view.SuccessDialog);
		Dialog ok = ShadowDialog.getLatestDialog();
		// The callback waits until the success dialog is confirmed.
		assertTrue(results.isEmpty());
		ok.findViewById(ResUtil.getId(pa, "obvifen_paysuccess_comfirm")).performClick();
		assertTrue(pa.isFinishing());
		assertEquals(0, results.get(0).statusCode);
		// The reported money is the amount paid in yuan, not fen.
		assertEquals(30.0, results.get(0).money, 0);
	}
}

package alvelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

import com.alvelia.sdk.QDAlveliaSdk;
import com.alvelia.sdk.USChatDialog;
import com.alvelia.sdk.USCheckSvip;
import com.obvifen.commonsdk.BinderLayer;
import com.obvifen.commonsdk.IBinderCall;
import com.obvifen.commonsdk.QdPluginsManager;
import com.obvifen.service.QdWebview;
import com.obvifen.service.utils.QdJSLinker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PlatformServer;

/** The Alvelia customer-service jobs, through QDAlveliaSdk as QdPlugin and QdSdkManager call it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlveliaTest {
	private Activity act;
	private QDAlveliaSdk sdk;

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		act = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new QDAlveliaSdk();
	}

	private static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	// initCore as QdPlugin.onCreate / QdSdkManager.init call it, then the switch answer
	private void initOn() throws Exception {
		sdk.initCore(act, "1001", "1");
		waitFor(() -> sdk.getStatus() == QDAlveliaSdk.IS_ON);
	}

	// the role data QdPlugin.onEnterServer hands on
	private void enterServer() {
		Map<String, String> info = new HashMap<String, String>();
		info.put("serverid", "s1");
		info.put("uid", "u1");
		info.put("roleid", "r1");
		info.put("username", "hero");
		sdk.setParams(info);
	}

	private Intent nextStarted() {
		return shadowOf(act.getApplication()).getNextStartedActivity();
	}

	@Test
	public void initCoreFetchesSwitchAndGatesPages() throws Exception {
		// the switch state is process-wide: start as a fresh process does
		Class<?> status = Class.forName("com.alvelia.sdk.USCheckStatus");
		for (String f : new String[] {"isReady", "isOn"}) {
			Field field = status.getDeclaredField(f);
			field.setAccessible(true);
			field.set(null, false);
		}
		enterServer();
		sdk.initCore(act, "1001", "1");
		sdk.startQuesPage(act);
		assertEquals("功能初始化中，请稍后再试~", ShadowToast.getTextOfLatestToast());
		assertEquals(QDAlveliaSdk.NOT_READY, sdk.getStatus());
		waitFor(() -> sdk.getStatus() != QDAlveliaSdk.NOT_READY);
		assertEquals(QDAlveliaSdk.IS_ON, sdk.getStatus());
		assertTrue(sdk.getQQIcon());

		PlatformServer.alveliaOn = false;
		sdk.initCore(act, "1001", "1");
		waitFor(() -> sdk.getStatus() == QDAlveliaSdk.IS_OFF);
		sdk.startChatPage(act);
		assertEquals("功能未开放，请稍后再试~", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void chatViewShowsFetchedNumberConfirmOpensQQCancelCloses() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(act.getPackageManager()).installPackage(qq);
		PlatformServer.serviceQq = "812345678";
		initOn();
		sdk.startChatView(act);
		Intent dialog = nextStarted();
		assertEquals(USChatDialog.class.getName(), dialog.getComponent().getClassName());
		final ActivityController<?>[] c = new ActivityController<?>[1];
		waitFor(() -> {
			c[0] = Robolectric.buildActivity(USChatDialog.class, dialog).setup();
			return "812345678".equals(((TextView) c[0].get().findViewById(ResUtil.getId(act, "alvelia_chat_number"))).getText().toString());
		});
		c[0].get().findViewById(ResUtil.getId(act, "alvelia_dialog_confirm")).performClick();
		Intent chat = nextStarted();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=812345678", chat.getDataString());
		assertTrue(c[0].get().isFinishing());

		Activity d = Robolectric.buildActivity(USChatDialog.class, dialog).setup().get();
		d.findViewById(ResUtil.getId(act, "alvelia_dialog_cancel")).performClick();
		assertTrue(d.isFinishing());
		assertNull(nextStarted());

		// without the confirm dialog the QQ chat opens at once
		sdk.startChatView(act, false);
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=812345678", nextStarted().getDataString());
	}

	@Test
	public void chatViewFromApplicationContextOpensQQ() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(act.getPackageManager()).installPackage(qq);
		initOn();
		sdk.startChatView(act.getApplication(), false);
		Intent chat = nextStarted();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		assertTrue(chat.getDataString(), chat.getDataString().contains("uin="));
	}

	@Test
	public void quesPageOpensWebviewWithUrlAndLinkerNoUidRefused() throws Exception {
		initOn();
		sdk.logout(); // no uid, as on the login views' customer-service buttons
		sdk.startChatPage(act);
		assertEquals("功能暂未开放，敬请期待", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		enterServer();
		sdk.startQuesPage(act, "");
		Intent page = nextStarted();
		assertEquals(QdWebview.class.getName(), page.getComponent().getClassName());
		Activity web = Robolectric.buildActivity(QdWebview.class, page).create().get(); // no idling: its spinner turns for ever
		WebView view = (WebView) web.findViewById(ResUtil.getId(act, "qdservice_webview_page"));
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://alvelia.service.example/h5/question.php?") && url.contains("uid=u1"));
		QdJSLinker linker = (QdJSLinker) shadowOf(view).getJavascriptInterface("ObvifenClientService");
		assertEquals("SUCCESS", linker.ObvifenJSLinker("toastMessage", "hello"));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals("FAIL", linker.ObvifenJSLinker("nothing", "x"));
	}

	@Test
	public void quesPageLinkToAnOutsideSiteOpensInTheBrowser() throws Exception {
		initOn();
		enterServer();
		sdk.startQuesPage(act, "");
		Activity web = Robolectric.buildActivity(QdWebview.class, nextStarted()).create().get(); // no idling: its spinner turns for ever
		WebView view = (WebView) web.findViewById(ResUtil.getId(act, "qdservice_webview_page"));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://alvelia.service.example/h5/answer.php?id=3");
		assertEquals("http://alvelia.service.example/h5/answer.php?id=3", shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.org/news"));
		assertEquals("http://alvelia.service.example/h5/answer.php?id=3", shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/news", browser.getDataString());
	}

	@Test
	public void quesPageRecreatedInANewProcessLoadsItsPage() throws Exception {
		initOn();
		enterServer();
		sdk.startQuesPage(act, "");
		Intent page = nextStarted();
		String url = shadowOf((WebView) Robolectric.buildActivity(QdWebview.class, page).create().get()
				.findViewById(ResUtil.getId(act, "qdservice_webview_page"))).getLastLoadedUrl();
		// the system brings the page back after the process died: start() never ran in this one
		ReflectionHelpers.setStaticField(QdWebview.class, "homePage", null);
		ReflectionHelpers.setStaticField(QdWebview.class, "mContext", null);
		ReflectionHelpers.setStaticField(QdWebview.class, "multiplePages", false);
		Activity web = Robolectric.buildActivity(QdWebview.class, page).create().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(ResUtil.getId(act, "qdservice_webview_page"))).getLastLoadedUrl());
		assertTrue(web.findViewById(ResUtil.getId(act, "qdservice_btn_back")).isClickable());
	}

	@Test
	public void svipCheckFillsSwitchAndSvipPageOpens() throws Exception {
		PlatformServer.svipIsAuth = 1;
		initOn();
		enterServer();
		USCheckSvip.startChecking(act);
		ShadowLooper.idleMainLooper(); // the attempt first sets "0"/"0"
		waitFor(() -> "1".equals(sdk.getSVIPIcon().get("statu")));
		assertEquals("1", sdk.getSVIPIcon().get("is_auth"));

		sdk.startSVIPPage(act);
		Intent page = nextStarted();
		Activity web = Robolectric.buildActivity(QdWebview.class, page).create().get(); // no idling: its spinner turns for ever
		WebView view = (WebView) web.findViewById(ResUtil.getId(act, "qdservice_webview_page"));
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith("http://alvelia.service.example/h5/svip.php?"));
	}

	@Test
	public void pluginSendsUnreadCount1200() throws Exception {
		PlatformServer.unreadMessages = 2;
		Field instance = QdPluginsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a fresh process: the common layer loads its plugins again
		final List<Bundle> sent = new CopyOnWriteArrayList<Bundle>();
		BinderLayer binder = new BinderLayer(act, (action, code, msg, bundle) -> {
			if (action == 1200 && bundle.containsKey("alvelia_num")) sent.add(new Bundle(bundle));
		});
		waitFor(() -> sdk.getStatus() == QDAlveliaSdk.IS_ON);
		Map<String, Object> role = new HashMap<String, Object>();
		role.put("sid", "s1");
		role.put("rid", "r1");
		role.put("platformUserId", "u1");
		role.put("roleName", "hero");
		binder.doCallFunc(IBinderCall.Action_Qd_On_Enter_Server, null, role, null);
		waitFor(() -> !sent.isEmpty());
		assertEquals("2", sent.get(0).getString("alvelia_num"));
		assertEquals("customer_state", sent.get(0).getString("alvelia_callback"));
		assertEquals("true", sent.get(0).getString("alvelia_switch"));
		sdk.logout();
		assertEquals(0, sdk.getMsgNum());
	}
}

// Stand-in for the game platform's servers that the SDK calls (the host names in stubs/hosts): the user,
// real-name and pay API (https sdk.user.gamevendor.example/api/*), the register check (sdk.example), the agreement
// and float user-centre pages (https sdk.floatservice.example), the common layer's real-name API
// (https sdk.common.example/comsdk/user_identity.php), the anti-addiction report, the log/report hosts and
// the Alvelia customer-service API and pages (alvelia.service.example), and the code's own pay channel
// (catest.sdk.example/a, r=52: the WeChat order, gzip of AES both ways) with its WeChat pay page. Plain HTTP
// on 127.0.0.1:80 and TLS on 127.0.0.1:443 (keystore target/standin.jks or -Dstandin.keystore, password
// "standin"). It answers from its own in-memory state, which tests may read and set; it routes by path,
// whatever the host.
// Its billing answers (Tenpay and WeChat pages, card charge) are unpaid unless test code sets `paid`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {

	/** A platform account. password is kept as the client sends it: md5 of the plain text. */
	public static class Account {
		public final String name, uid;
		public String password, phone, realName, idcard, ticket;
		public boolean minor;

		Account(String name, String password) {
			this.name = name;
			this.password = password;
			this.uid = String.valueOf(10000 + accounts.size() + 1);
		}
	}

	/** An order made by charge.php (money in fen, as sent) or by the pay channel (yuan sent, kept in fen). */
	public static class Order {
		public final String id, ac, user, itemDesc;
		public final int money;

		Order(String ac, String user, int money, String itemDesc) {
			this.id = "SO" + (100000 + orders.size() + 1);
			this.ac = ac;
			this.user = user;
			this.money = money;
			this.itemDesc = itemDesc;
		}
	}

	/** A request received: host (no port), path, and its query, form or multipart params; tls when it came over https. */
	public static class Request {
		public final String host, path;
		public final Map<String, String> params;
		public final boolean tls;

		Request(String host, String path, Map<String, String> params, boolean tls) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.tls = tls;
		}

		public String toString() {
			return host + path + " " + params;
		}
	}

	// State. Accounts by name; SMS codes by phone (the last code sent); every request received, in order.
	public static final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<String, Account>());
	public static final Map<String, String> smsCodes = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public static final List<Order> orders = Collections.synchronizedList(new ArrayList<Order>());
	public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Find-password: phone -> token handed out with the SMS code; valid for a reset once the SMS code is checked. */
	private static final Map<String, String> resetTokens = new LinkedHashMap<String, String>();
	private static final Map<String, String> verifiedTokens = new LinkedHashMap<String, String>();

	// Settable answers (defaults in reset()).
	/** Login reply for an account without a phone / without a real name (see the login reply's need_bind, authenticate). */
	public static int needBind, authenticate, changeAuthenticateTable, passAuthenticate;
	/** charge_authenticate: "authenticate" sent with code 2 (0 = pay needs no real name); anti_addiction for minors (code 3, 0 = none). */
	public static int payAuthenticate, minorAntiAddiction;
	/** check_device: 1010 (phone binding required to register) when true, else 1000. */
	public static boolean forceBindPhone;
	/** check_bind_phone: select-server asks an account without a phone to bind one. */
	public static boolean selectServerBind;
	public static boolean floatStatus, loginLogSwitch, showLogo, quickRegister;
	public static int redpointModule;
	public static final Map<String, String> switches = new LinkedHashMap<String, String>();
	public static final Map<String, Integer> payChannels = new LinkedHashMap<String, Integer>();
	/** client_notice: TipMessSingle field name -> text. */
	public static final Map<String, String> tips = new LinkedHashMap<String, String>();
	/** Billing: Tenpay and WeChat pages and card charge answer paid only when true. */
	public static boolean paid;
	// Alvelia
	public static boolean alveliaOn;
	public static int svipStatu, svipIsAuth, unreadMessages;
	public static String serviceQq, serviceType;

	private static final Random random = new Random();
	private static boolean started;

	static {
		reset();
	}

	/** Forgets every account, code, order and request, and puts the settable answers back to their defaults. */
	public static synchronized void reset() {
		accounts.clear();
		smsCodes.clear();
		orders.clear();
		requests.clear();
		resetTokens.clear();
		verifiedTokens.clear();
		needBind = authenticate = changeAuthenticateTable = passAuthenticate = 0;
		payAuthenticate = 1;
		minorAntiAddiction = 1;
		forceBindPhone = false;
		selectServerBind = floatStatus = loginLogSwitch = showLogo = quickRegister = true;
		redpointModule = 1;
		switches.clear();
		switches.put("charge_switch", "1");
		switches.put("reyun_switch", "1");
		switches.put("web_pay", "1");
		switches.put("open_log", "0");
		payChannels.clear();
		for (String c : new String[] {"weixin", "zhifubao", "yinlian", "caifutong", "shenzhoufu"}) {
			payChannels.put(c, 1);
		}
		tips.clear();
		tips.put("seven_in", "为了您的账号安全，请绑定手机");
		paid = false;
		alveliaOn = true;
		svipStatu = 1;
		svipIsAuth = 0;
		unreadMessages = 0;
		serviceQq = "800000000";
		serviceType = "0";
	}

	/** Adds an account as registering it would. */
	public static synchronized Account addAccount(String name, String plainPassword) {
		Account a = new Account(name, md5(plainPassword));
		accounts.put(name, a);
		return a;
	}

	/** The requests received on this path, in order. */
	public static List<Request> requests(String path) {
		List<Request> list = new ArrayList<Request>();
		synchronized (requests) {
			for (Request r : requests) {
				if (r.path.equals(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		final Exception[] failure = new Exception[1];
		// Created on a daemon thread: the servers' own threads inherit it and never keep the JVM up.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					if (System.getProperty("sun.net.httpserver.nodelay") == null) {
						System.setProperty("sun.net.httpserver.nodelay", "true");// no 40 ms wait per small answer
					}
					char[] pw = "standin".toCharArray();
					KeyStore ks = KeyStore.getInstance(new File(System.getProperty("standin.keystore", "target/standin.jks")), pw);
					KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
					kmf.init(ks, pw);
					SSLContext ssl = SSLContext.getInstance("TLS");
					ssl.init(kmf.getKeyManagers(), null, null);
					InetAddress lo = InetAddress.getLoopbackAddress();
					HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
					HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
					https.setHttpsConfigurator(new HttpsConfigurator(ssl));
					for (HttpServer s : new HttpServer[] {http, https}) {
						s.createContext("/", PlatformServer::handle);
						s.setExecutor(Executors.newCachedThreadPool(r -> {
							Thread th = new Thread(r, "standin");
							th.setDaemon(true);
							return th;
						}));
						s.start();
					}
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("stand-in server: " + failure[0], failure[0]);
		}
		started = true;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<String, String>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceFirst(".*boundary=\"?([^\";]*).*", "$1"), p);
			} else if (!path.equals("/a")) {
				form(new String(body, UTF_8), p);
			}
			requests.add(new Request(host, path, p, ex instanceof HttpsExchange));
			Object answer;
			synchronized (PlatformServer.class) {
				answer = answer(path, p, body);
			}
			byte[] out;
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			} else if (answer instanceof byte[]) {
				out = (byte[]) answer;
				ex.getResponseHeaders().set("Content-Type", path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
			} else if (answer instanceof String) {
				out = ((String) answer).getBytes(UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			} else {
				out = json(answer).getBytes(UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			}
			boolean head = "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(200, head ? -1 : out.length);
			if (!head) {
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Object answer(String path, Map<String, String> p, byte[] body) throws Exception {
		switch (path) {
		case "/api/user_center.php":
			return userCenter(p);
		case "/api/register.php":
			return oneKeyRegister(p);
		case "/api/user_register.php":
			return userRegister(p);
		case "/api/phone_api.php":
			return phoneApi(p);
		case "/api/authenticate.php":
			return realName(p);
		case "/api/charge_authenticate.php":
			return chargeAuthenticate(p);
		case "/api/charge.php":
			return charge(p);
		case "/a":
			return payChannel(body);
		case "/api/check_device.php":
			return map("status_code", forceBindPhone ? 1010 : 1000, "content", "", "msg_cn", "");
		case "/api/channel_conf_switch.php":
			return s1(0, switches, "");
		case "/api/android_pay_channel.php":
			return s1(0, payChannels, "");
		case "/api/client_notice.php":
			return s1(0, tips, "");
		case "/api/check_floatwin_status.php":
			return s1(0, map("status", floatStatus ? 1 : 0), "");
		case "/api/client_ini_switch.php":
			return s1(0, map("status", loginLogSwitch ? 1 : 0), "");
		case "/api/get_game_config.php":
			return s1(0, map("logo", showLogo ? 1 : 0, "speed_register", quickRegister ? 1 : 0), "");
		case "/api/check_floatwin_red.php":
			return s1(0, map("floatwin_module", redpointModule), "");
		case "/api/check_bind_phone.php": {
			Account a = accounts.get(p.get("plat_user_name"));
			return a == null ? s1(1, "", "用户不存在") : s1(0, map("bind", selectServerBind && a.phone == null ? 1 : 0), "");
		}
		// Reports, statistics and logs: kept in `requests`, answered ok.
		case "/api/statistics.php":
		case "/api/statis_role.php":
		case "/ads/activate.php":
		case "/api/log.php":
		case "/web/support/api/index.php":
		case "/api/check_floatwin_game.php":
		case "/api/check_floatwin_logout_interface.php":
		case "/api/sdk.php":
		case "/report_sdk.php":
		case "/report_comsdk.php":
		case "/report_qdazzlesdk.php":
		case "/quxuan/anti_addiction.aspx":
			return s1(0, "ok", "");
		case "/comsdk/user_identity.php":
			return commonRealName(p);
		case "/floatwin/index.php":
			return floatPage(p);
		case "/api/protocol/register_protocol.html":
			return page("用户协议", "<p>注册即表示您同意遵守本平台的用户协议与隐私政策。</p>");
		case "/pay/tenpay.php":
			return payPage("财付通", p);
		case "/pay/weixin.php":
			return payPage("微信支付", p);
		case "/files/demo.apk": {
			byte[] apk = new byte[4096];
			new Random(1).nextBytes(apk);
			apk[0] = 'P';
			apk[1] = 'K';
			return apk;
		}
		// Alvelia customer service
		case "/api/check_status.php":
			return map("status", alveliaOn ? "1" : "0");
		case "/api/svip.php":
			return map("statu", svipStatu, "is_auth", svipIsAuth);
		case "/api/service.php":
			return map("qq", serviceQq, "type", serviceType);
		case "/api/message.php":
			return map("num", unreadMessages);
		case "/h5/question.php":
			return servicePage("常见问题", p);
		case "/h5/svip.php":
			return servicePage("SVIP会员", p);
		case "/h5/chat.php":
			return servicePage("在线客服", p);
		default:
			return null;
		}
	}

	// ---- accounts

	private static Map<String, Object> loginMessage(Account a) {
		a.ticket = Long.toHexString(random.nextLong());
		return map("uid", a.uid, "ticket", a.ticket, "time", String.valueOf(System.currentTimeMillis() / 1000),
				"need_bind", a.phone == null ? needBind : 0, "bind_cellphone", a.phone == null ? 0 : 1, "cm", cm(a),
				"authenticate", a.idcard == null ? authenticate : 0, "change_authenticate_table", changeAuthenticateTable,
				"pass_authenticate", passAuthenticate, "auid", "au" + a.uid);
	}

	private static Object userCenter(Map<String, String> p) {
		String name = p.get("plat_user_name"), pass = p.get("password");
		if (isEmpty(name) || isEmpty(pass)) {
			return s1(-2, "", "参数缺失");
		}
		Account a = accounts.get(name);
		if ("register".equals(p.get("ac"))) {
			if (a != null) {
				return s1(-1, "", "该账号已被注册");
			}
			a = new Account(name, pass);
			accounts.put(name, a);
			return s1(0, loginMessage(a), "");
		}
		if (a == null) {
			return s1(1, "", "用户不存在");
		}
		if (!a.password.equals(pass)) {
			return s1(2, "", "密码错误");
		}
		return s1(0, loginMessage(a), "");
	}

	private static Object oneKeyRegister(Map<String, String> p) {
		String name;
		do {
			name = "qd" + (100000 + random.nextInt(900000));
		} while (accounts.containsKey(name));
		String pwd = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
		Account a = new Account(name, md5(pwd));
		accounts.put(name, a);
		String unique = p.get("unique_id");
		Map<String, Object> m = loginMessage(a);
		m.put("plat_user_name", name);
		m.put("password", a.password);
		m.put("pwd", pwd);
		m.put("unique_id", isEmpty(unique) || "default".equals(unique) ? "u" + Long.toHexString(random.nextLong()) : unique);
		return s1(0, m, "");
	}

	private static Object userRegister(Map<String, String> p) {
		String name = p.get("plat_user_name"), phone = p.get("cellphone");
		if (isEmpty(name) || isEmpty(p.get("password"))) {
			return map("status_code", 1001, "content", "", "msg_cn", "参数缺失");
		}
		if (accounts.containsKey(name)) {
			return map("status_code", 1002, "content", "", "msg_cn", "该账号已被注册");
		}
		if (!isPhone(phone)) {
			return map("status_code", 1003, "content", "", "msg_cn", "手机号码格式有误");
		}
		if ("get_register_code".equals(p.get("request_ac"))) {
			sendCode(phone);
			return map("status_code", 1000, "content", map("msg_cn", "验证码已发送至" + phone), "msg_cn", "");
		}
		if (!checkCode(phone, p.get("code"))) {
			return map("status_code", 1004, "content", "", "msg_cn", "验证码错误");
		}
		Account a = new Account(name, p.get("password"));
		a.phone = phone;
		accounts.put(name, a);
		return map("status_code", 1000, "content", map("authenticate", authenticate, "uid", a.uid), "msg_cn", "");
	}

	private static Object phoneApi(Map<String, String> p) {
		String ac = String.valueOf(p.get("ac")), phone = p.get("phone");
		if (ac.equals("reset_password_nocode")) {
			return resetPassword(p);
		}
		if (!isPhone(phone)) {
			return s1(1, "", "手机号码格式有误");
		}
		String step = ac.equals("get_code") ? String.valueOf(p.get("action")) : ac;
		if (step.equals("phone_register")) {
			if (accounts.containsKey(phone)) {
				return s1(1, "", "该手机号已注册");
			}
			if (ac.equals("get_code")) {
				sendCode(phone);
				return s1(0, map("type", "get_code_success", "msg_cn", "验证码已发送至" + phone), "");
			}
			if (isEmpty(p.get("password")) || !checkCode(phone, p.get("code"))) {
				return s1(1, "", "验证码错误");
			}
			Account a = new Account(phone, p.get("password"));
			a.phone = phone;
			accounts.put(phone, a);
			return s1(0, map("type", "register_success", "authenticate", authenticate, "uid", a.uid), "");
		}
		if (step.equals("bind_account")) {
			Account a = accounts.get(p.get("plat_user_name"));
			if (a == null) {
				return s1(1, "", "用户不存在");
			}
			if (a.phone != null) {
				return s1(1, "", "该账号已绑定手机");
			}
			if (ac.equals("get_code")) {
				sendCode(phone);
				return s1(0, map("msg_cn", "验证码已发送至" + phone), "");
			}
			if (!checkCode(phone, p.get("code"))) {
				return s1(1, "", "验证码错误");
			}
			a.phone = phone;
			return s1(0, "bind_success", "");
		}
		if (step.equals("get_phone_bind_account")) {
			Map<String, Object> names = new LinkedHashMap<String, Object>();
			for (Account a : accounts.values()) {
				if (phone.equals(a.phone)) {
					names.put(a.name, a.uid);
				}
			}
			if (names.isEmpty()) {
				return s1(1, "", "该手机号未绑定账号");
			}
			if (ac.equals("get_code")) {
				sendCode(phone);
				String token = Long.toHexString(random.nextLong());
				resetTokens.put(phone, token);
				verifiedTokens.remove(phone);
				return s1(0, map("code", token), "");
			}
			if (!checkCode(phone, p.get("code"))) {
				return s1(1, "", "验证码错误");
			}
			if (resetTokens.containsKey(phone)) {
				verifiedTokens.put(phone, resetTokens.remove(phone));
			}
			return s1(0, map(phone, names), "");
		}
		return s1(-2, "", "参数缺失");
	}

	/** By phone: the find-password token once its SMS code was checked. Without phone: an account logged in (the float user centre). */
	private static Object resetPassword(Map<String, String> p) {
		Account a = accounts.get(p.get("plat_user_name"));
		String phone = p.get("phone"), pass = p.get("password");
		boolean allowed = a != null && !isEmpty(pass) && (phone == null ? a.ticket != null
				: phone.equals(a.phone) && verifiedTokens.containsKey(phone) && verifiedTokens.get(phone).equals(p.get("code")));
		if (!allowed) {
			return s1(1, "", "修改失败");
		}
		a.password = pass;
		return s1(0, "", "");
	}

	// ---- real name

	/** Age by an 18-character ID number (birth date and check character), or -1 if the number is not valid. */
	static int age(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return -1;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
			return -1;
		}
		try {
			LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
			return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
		} catch (Exception e) {
			return -1;
		}
	}

	private static Object realName(Map<String, String> p) {
		Account a = accounts.get(p.get("plat_user_name"));
		if (a == null) {
			return map("code", 1001, "msg_cn", "用户不存在");
		}
		int age = age(p.get("idcard"));
		if (isEmpty(p.get("real_name")) || age < 0) {
			return map("code", 1002, "msg_cn", "姓名或身份证号码有误");
		}
		if ("check_idcard".equals(p.get("ac"))) {
			return map("code", 1000, "idcard_status", age < 18 ? "2" : "1", "msg_cn", "");
		}
		a.realName = p.get("real_name");
		a.idcard = p.get("idcard");
		a.minor = age < 18;
		return map("code", 1000, "cm", cm(a), "msg_cn", "");
	}

	/** Real-name status as idcard_status codes it: "0" none on record, "1" adult, "2" minor. */
	private static String cm(Account a) {
		return a.idcard == null ? "0" : a.minor ? "2" : "1";
	}

	/** Common layer: the account by uid, its login ticket as comsdk_token; code 4 asks a minor to confirm first. */
	private static Object commonRealName(Map<String, String> p) {
		String data = String.valueOf(p.get("data"));
		Account a = null;
		synchronized (accounts) {
			for (Account x : accounts.values()) {
				if (x.uid.equals(jsonField(data, "commonPlatUserName"))) {
					a = x;
				}
			}
		}
		if (a == null || a.ticket == null || !a.ticket.equals(p.get("comsdk_token"))) {
			return map("code", 1, "msg", "登录已失效，请重新登录");
		}
		String name = jsonField(data, "userRealName"), id = jsonField(data, "userIdNumber");
		int age = age(id);
		if (isEmpty(name) || age < 0) {
			return map("code", 2, "msg", "姓名或身份证号码有误");
		}
		if (age < 18 && !"0".equals(p.get("friendly_warning"))) {
			return map("code", 4, "msg", "未成年人");
		}
		a.realName = name;
		a.idcard = id;
		a.minor = age < 18;
		String anti = a.minor ? "1" : "0";
		return map("code", 0, "data", map("user_type", a.minor ? "2" : "1", "gift_qualification", a.minor ? "0" : "1",
				"anti_addiction", anti, "anti_exp_switch", anti, "anti_tips_switch", anti, "anti_item_switch", anti), "msg", "");
	}

	// ---- pay

	private static Object chargeAuthenticate(Map<String, String> p) {
		if (isEmpty(p.get("plat_user_name"))) {
			return map("code", -2, "message", "参数缺失");
		}
		Account a = accounts.get(p.get("plat_user_name"));
		if (a == null) {
			return map("code", 1, "message", "用户不存在");
		}
		if (a.idcard == null && payAuthenticate != 0) {
			return map("code", 2, "authenticate", payAuthenticate, "message", "请先完成实名认证");
		}
		if (a.minor && minorAntiAddiction != 0) {
			return map("code", 3, "anti_addiction", minorAntiAddiction, "message", "未成年人充值限制");
		}
		return map("code", 0, "message", "");
	}

	private static Object charge(Map<String, String> p) {
		String ac = String.valueOf(p.get("ac"));
		Account a = accounts.get(p.get("plat_user_name"));
		int money;
		try {
			money = Integer.parseInt(p.get("money"));
		} catch (Exception e) {
			money = 0;
		}
		if (a == null) {
			return s1(1, "", "用户不存在");
		}
		if (money <= 0) {
			return s1(1, "", "充值金额有误");
		}
		if (ac.equals("szf_charge") && (isEmpty(p.get("sn")) || isEmpty(p.get("card_pwd")))) {
			return s1(1, "", "请输入卡号和密码");
		}
		if (!ac.matches("alipay_charge|tenpay_charge|upmp_charge|szf_charge")) {
			return s1(1, "", "不支持的支付方式");
		}
		Order o = new Order(ac, a.name, money, String.valueOf(p.get("item_desc")));
		orders.add(o);
		switch (ac) {
		case "alipay_charge":
			return s1(0, "out_trade_no=\"" + o.id + "\"&subject=\"" + o.itemDesc + "\"&total_fee=\"" + yuan(money) + "\"", "");
		case "tenpay_charge":
			return s1(0, map("url", "http://sdk.user.gamevendor.example/pay/tenpay.php?order=" + o.id), "");
		case "upmp_charge":
			return s1(0, map("tn", o.id.substring(2)), "");
		default:
			return paid ? s1(0, map("order", o.id), "") : s1(1, "", "充值卡支付失败");
		}
	}

	private static Object payPage(String title, Map<String, String> p) {
		Order o = null;
		synchronized (orders) {
			for (Order x : orders) {
				if (x.id.equals(p.get("order"))) {
					o = x;
				}
			}
		}
		if (o == null) {
			return page(title, "<p>订单不存在</p>");
		}
		if (p.containsKey("pay_result")) {
			return page(title, "<p>" + esc(p.get("pay_result")) + "</p>");
		}
		String base = "?order=" + o.id + "&pay_result=";
		return page(title, "<p>订单 " + o.id + "：" + esc(o.itemDesc) + "，" + yuan(o.money) + " 元</p>"
				+ "<p><a href='" + base + (paid ? "success" : "fail") + "'>确认支付</a> <a href='" + base + "cancel'>取消</a></p>");
	}

	/** The WeChat order (GET_CHARGE) on the code's own pay channel: its Pay part ("b" yuan, "d" item desc); the request names no user. */
	private static Object payChannel(byte[] body) throws Exception {
		String pay = new String(aes(Cipher.DECRYPT_MODE, new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes()), UTF_8);
		pay = pay.substring(pay.indexOf("\"Pay\":"));
		Matcher m = Pattern.compile("\"b\":(\\d+)").matcher(pay);
		Order o = new Order("weixin_charge", "", m.find() ? Integer.parseInt(m.group(1)) * 100 : 0, String.valueOf(jsonField(pay, "d")));
		orders.add(o);
		String url = "http://sdk.user.gamevendor.example/pay/weixin.php?order=" + o.id;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(aes(Cipher.ENCRYPT_MODE, json(map("code", 0, "message", json(map("url", url)))).getBytes(UTF_8)));
		}
		return out.toByteArray();
	}

	/** The pay channel's AES, with the protocol's key (Aes.java). */
	private static byte[] aes(int mode, byte[] b) throws Exception {
		Cipher c = Cipher.getInstance("AES");
		c.init(mode, new SecretKeySpec("REPLACE_WITH_KEY".getBytes(US_ASCII), "AES"));
		return c.doFinal(b);
	}

	// ---- pages

	private static Object floatPage(Map<String, String> p) {
		Account a = accounts.get(p.get("plat_user_name"));
		if (a == null || !a.password.equals(p.get("password"))) {
			return page("用户中心", "<p>登录已失效</p>" + button("Cfloatwindow.changeuser()", "重新登录"));
		}
		String n = esc(a.name);
		return page("用户中心", "<p>账号：" + n + "（" + a.uid + "）</p>"
				+ "<p>手机：" + (a.phone == null ? button("Cfloatwindow.BindMobile('" + n + "')", "绑定手机") : a.phone) + "</p>"
				+ "<p>实名：" + (a.idcard == null ? "未认证" : "已认证") + "</p>"
				+ "<p><input id='np' placeholder='新密码'>" + button("Cfloatwindow.resetpassword('" + n + "',document.getElementById('np').value)", "修改密码") + "</p>"
				+ button("Cfloatwindow.copyPackageNumber('GIFT" + a.uid + "')", "复制礼包码")
				+ button("Cfloatwindow.downloadfile('https://sdk.floatservice.example/files/demo.apk','apk')", "下载游戏")
				+ button("Cfloatwindow.openmqq('" + esc(serviceQq) + "')", "联系客服")
				+ button("Cfloatwindow.switchRedPoint('0')", "已读消息")
				+ button("Cfloatwindow.hiddenfloatwindow()", "隐藏浮窗")
				+ button("Cfloatwindow.changeuser()", "切换账号")
				+ button("Cfloatwindow.finish()", "返回游戏"));
	}

	private static Object servicePage(String title, Map<String, String> p) {
		return page(title, "<p>用户：" + esc(String.valueOf(p.get("username"))) + "（" + esc(String.valueOf(p.get("uid"))) + "）</p>"
				+ button("ObvifenClientService.ObvifenJSLinker('toastMessage','已收到您的问题')", "提交问题")
				+ button("ObvifenClientService.ObvifenJSLinker('startDialog','" + esc(serviceQq) + "')", "QQ客服")
				+ button("ObvifenClientService.ObvifenJSLinker('mkqqDialog','" + esc(serviceQq) + "')", "企业QQ")
				+ button("ObvifenClientService.ObvifenJSLinker('makeCall','4000000000')", "电话客服"));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'><title>"
				+ title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static String button(String js, String label) {
		return "<button onclick=\"" + js + "\">" + label + "</button> ";
	}

	// ---- helpers

	private static void sendCode(String phone) {
		smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
	}

	private static boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(smsCodes.get(phone))) {
			return false;
		}
		smsCodes.remove(phone);
		return true;
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	public static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> s1(int code, Object message, String msgCn) {
		return map("code", code, "message", message, "msg_cn", msgCn);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	private static String json(Object o) {
		if (o instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (o instanceof Number || o instanceof Boolean) {
			return o.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(o).toCharArray()) {
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return b.append('"').toString();
	}

	/** A string field of a JSON text, by name (the common layer's "data"). */
	private static String jsonField(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p) {
		Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (h > 0 && m.find() && m.start() < h) {
				String v = part.substring(h + 4).replaceFirst("\r\n$", "");
				p.put(m.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
			}
		}
	}
}

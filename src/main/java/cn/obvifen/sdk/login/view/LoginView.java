/*
 * Runs the account login screen. It fills the username and password fields from saved accounts,
 * checking the database first, then the local account list, then an older cache. It validates the
 * input, sends the login request on an SdkAsyncTask and routes the parsed reply. A successful
 * reply saves the account to both stores and feeds its flags into LoginSwitchManage, whose
 * computed results decide whether a bind-phone view, a real-name view or the success callback
 * comes next. A drop-down popup lists saved accounts merged from both stores; its delete control
 * stores the chosen row in static fields, which the static deleteUser later reads together with
 * the static EditText references.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.common.utils.VcodeUtil;
import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.DeleteUserDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.Req;
import cn.obvifen.sdk.logresult.LoginVerifyResult;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for most controls itself through onClick and receives row taps from the account
 * popup list through onItemClick.
 */
public class LoginView extends BaseView implements AdapterView.OnItemClickListener {
	public static final int LOGIN_VIEW_WIDHT_IN_DIP = 440;
	/**
	 * WRAP_CONTENT, passed as the popup height so the popup grows to fit its list.
	 */
	public static final int LOGIN_VIEW_HEIGHT_IN_DIP = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Cleared and rebuilt by popupWindowInit on every drop-down tap; the adapter holds this same
	 * list object, so row positions index it directly.
	 */
	public ArrayList<Account> acctArray = new ArrayList<Account>();
	IActivityManager activityMgr;
	/**
	 * Static so the static editclear and deleteUser can reach them; each construction overwrites
	 * them with the newest view's fields.
	 */
	private static EditText usernameEt, passwordEt;
	private PopupWindow popupWindow = null;
	private ListView popListView = null;
	private AccountShowAdatper adapter = null;// 记录账号相关数据
	private TextView loginSubmitBt;
	/**
	 * Username and password of the row whose delete control was tapped, written by the adapter's
	 * delete handler and read by deleteUser.
	 */
	public static String staticusername;
	public static String staticpassword;
	/**
	 * Position of that row as text, taken from the delete tag; the constructor resets it to "0".
	 */
	public static String savepoint;
	public static String staticdeleteusername;
	/**
	 * Points at the most recently constructed instance.
	 */
	public static LoginView Viewtext;
	private SdkAsyncTask<String> loginSyncTask, onekeySyncTask;
	AsyncTask<Integer, Integer, Integer> autoSyncTask;
	LayoutInflater inflater;
	DBHelper dbHelper;
	DeleteUserDialog deleteDialog;
	ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
	ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
	public static boolean auto_cancel = false;
	private Activity ownerActivity;
	private Context mContext;
	private ImageView eyeImg;
	private ImageView vcodeImg;
	private ImageView mBack;
	private ImageView onekeyBt;
	private ImageView obvifen_login_down_img;
	private LinearLayout acctDownIV;
	private ProgressBar vcodePro;
	/** 是否从账号列表中选择了账号 */
	public static Boolean chooseCurrentUser = false;
	private TextView zhuceTv;
	private TextView forgetpasswordnew;
	/**
	 * Becomes 1 only when the delete control on row position 1 was tapped, otherwise 0; deleteUser
	 * uses it to pick which remaining account fills the fields.
	 */
	private static int currentpostion = 0;
	/**
	 * Measured width of the obvifen_popwindow container, used as the popup width when the popup is
	 * first created.
	 */
	private int width;

	public LoginView(Context context) {
		super(context);
	}

	/**
	 * The layout is resolved by name through ResUtil rather than a generated resource id.
	 */
	public LoginView(Activity cActivity, IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_login"));
		Viewtext = this;
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		inflater = LayoutInflater.from(getContext());
		dbHelper = DBHelper.getInstance(getContext());
		// mContext is replaced by the Activity itself, so every toast and resource lookup after
		// this point uses the activity instead of its base context.
		mContext = cActivity;
		savepoint = "0";

		// initView must come before initAccount, because initAccount writes into the EditTexts and
		// may wire up onekeyBt.
		initView();
		try {
			// initAccount may start a login straight away; any exception is printed and swallowed
			// so construction still completes.
			initAccount();
		} catch (Exception e) {// 捕获初始化过程中的异常
			e.printStackTrace();
		}

		// Runs after initAccount, so credentials from password recovery overwrite whatever was
		// loaded from storage; its work is posted to the UI thread and happens later.
		judgeIfResetPassword();

		// When the switch is on, a single timer task fires after 2000 ms, cancels itself and hands
		// off to UploadLoginLog, which starts its own thread for the request.
		if (CommMessage.OpenLoginSwitch) {
			ownerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {

						@Override
						public void run() {
							cancel();
							UploadLoginLog();
						}
					};
					timer.schedule(timerTask, 2000);
				}

			});
		}
	}

	/** 上傳日誌 */
	private void UploadLoginLog() {
		// Gives up silently when offline or when no heartbeat parameters can be built; there is no
		// retry.
		if (!NetworkImpl.isNetworkConnected(mContext)) {
			return;
		}
		final Map<String, String> params = ObvifenBaseInfo.getInstance()
				.LoginHeartParams(mContext);
		if (params == null) {
			return;
		}
		// The request runs on a separate thread with a timeout of 10, in whatever unit HttpReq
		// uses; the reply is only logged.
		new Thread(new Runnable() {
			public void run() {
				String returndata = HttpReq.doRequestTimeout(
						"http://sdk.user.gamesvc.example/api/log.php", params, 10);
				Log.e("UploadLoginLog", "UploadLoginLog:" + returndata);
			}
		}).start();
	}

	@Override
	protected void onAttachedToWindow() {
		Log.e("isacccurr", "isacccurr" + usernameEt.getText().toString());
		// Every attach reloads the fields through updateAccount, so credentials stored in
		// CommMessage.currentUserName by other views appear here.
		updateAccount();
		activityMgr.showTitleBar(false);
		activityMgr.showLogoBar(View.GONE);
		Log.e("loginviewclean", "loginviewclean");
		// Clears the one-key registration values and marks the login view as the active one for
		// other code reading CommMessage.
		CommMessage.sOnekeyUs = null;
		CommMessage.sOnekeyPass = null;
		CommMessage.sOnekeyPw = null;
		CommMessage.sifLoginViewNow = true;
		// The bars are shown only when LOGO is 0 and LOGO_BAR is 1; in every other case they stay
		// hidden as set above.
		if (DevBase.DevEnv.LOGO == 0) {
			if (DevBase.DevEnv.LOGO_BAR == 1) {
				activityMgr.showLogoBar(View.VISIBLE);
				activityMgr.showTitleBar(true);
			} else if (DevBase.DevEnv.LOGO_BAR == 0) {
				activityMgr.showLogoBar(View.GONE);
				activityMgr.showTitleBar(false);
			}
		}
		postInvalidate();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// On detach the logo bar is shown again, and the active-login-view flag is cleared only
		// after super has run.
		activityMgr.showTitleBar(false);
		activityMgr.showLogoBar(View.VISIBLE);
		super.onDetachedFromWindow();
		CommMessage.sifLoginViewNow = false;
	}

	private void initView() {
		usernameEt = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_login_username_et"));
		usernameEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		usernameEt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Pressing next or moving down from the username field moves focus to the password field.
		usernameEt.setNextFocusForwardId(ResUtil.getId(mContext,
				"obvifen_login_password_et"));
		usernameEt.setNextFocusDownId(ResUtil.getId(mContext,
				"obvifen_login_password_et"));
		passwordEt = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_login_password_et"));
		passwordEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mBack = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_back"));
		mBack.setOnClickListener(this);
		eyeImg = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_pass_down"));
		// Unselected means the password is masked; the eye starts in that state to match the input
		// type set just below.
		eyeImg.setSelected(false);
		int inputType = InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD;
		passwordEt.setInputType(inputType);
		// Toggles between masked and visible password input and swaps the eye icon; adding the
		// flags equals OR-ing them because their bits do not overlap.
		eyeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eyeImg.isSelected()) {
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil
							.getDrawableId(mContext, "obvifen_eye_off"));
					passwordEt
							.setInputType(InputType.TYPE_CLASS_TEXT
									+ InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeImg.setSelected(true);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext,
							"obvifen_eye_on"));
					passwordEt
							.setInputType(InputType.TYPE_CLASS_TEXT
									+ InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		zhuceTv = (TextView) findViewById(ResUtil.getId(mContext,
				"new_user_zhuce"));
		zhuceTv.setOnClickListener(this);
		forgetpasswordnew = (TextView) findViewById(ResUtil.getId(mContext,
				"find_main_password"));
		forgetpasswordnew.setOnClickListener(this);
		acctDownIV = (LinearLayout) findViewById(ResUtil.getId(mContext,
				"obvifen_login_down"));
		acctDownIV.setOnClickListener(this);
		loginSubmitBt = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_submit_bt"));
		loginSubmitBt.setOnClickListener(this);
		obvifen_login_down_img = (ImageView) findViewById(ResUtil.getId(
				mContext, "obvifen_login_down_img"));
		findViewById(ResUtil.getId(mContext, "obvifen_login_contactus_tv1")).setOnClickListener(this);
		findViewById(ResUtil.getId(mContext, "obvifen_login_contactus_tv2")).setOnClickListener(this);
		findViewById(ResUtil.getId(mContext, "qdservice_entrance")).setOnClickListener(this);
		findViewById(ResUtil.getId(mContext, "real_main_btn")).setOnClickListener(this);
		vcodeImg = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_vcode_img"));
		vcodePro = (ProgressBar) findViewById(ResUtil.getId(mContext, "obvifen_login_vcode_pro"));
		// onekeyBt is the same view as mBack, so initAccount's focus request lands on the back
		// button when no account is stored anywhere.
		onekeyBt = mBack;// 一键注册在首页，没有账号时焦点给返回首页按钮
	}

	/**
	 * Source order: the database account at index 0, else the last entry of the local list, and
	 * finally CommMessage.currentUserName overrides both when it is non-empty. Example: database
	 * holds "a" and currentUserName is "b", so the fields show "b".
	 */
	private void updateAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		if (db_valid_accts.size() > 0) {
			DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
			usernameEt.setText(acc.user_name);
			passwordEt.setText(acc.user_password);
			Log.e("isacccurr3", "isacccurr3" + usernameEt.getText().toString());
		} else {
			local_valid_accts = AccountHelper
					.getLocalAccountsAsArrayList(true);
			if (local_valid_accts.size() > 0) {
				AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
				usernameEt.setText(temp.username);
				passwordEt.setText(temp.password);
				Log.e("isacccurr4", "isacccurr4"
						+ usernameEt.getText().toString());
			}
		}

		// currentUserName must be non-null here or equals throws.
		if (!CommMessage.currentUserName.equals("")) {
			usernameEt.setText(CommMessage.currentUserName);
			passwordEt.setText(CommMessage.currentPassword);
			Log.e("isacccurr5", "isacccurr5" + usernameEt.getText().toString());
		}

	}

	/**
	 * Uses the same lookup order as updateAccount, but can also auto-login from a database account
	 * and falls back to the older cache when both stores are empty.
	 */
	private void initAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		if (db_valid_accts.size() > 0) {//数据库有缓存账号
			DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
			usernameEt.setText(acc.user_name);
			passwordEt.setText(acc.user_password);
			// Auto-login needs a non-blank trimmed name and password, no account change in
			// progress, and getcanAutoLogin returning true.
			if (!"".equals((acc.user_name.trim())) && !CommMessage.isChangingAccount
					&& !"".equals(acc.user_password.trim())) { // 支持自动登陆
				if (CommMessage.getcanAutoLogin()) {
					// Called during construction, so the login request may begin before the view
					// is attached to a window.
					startLogin();
				}
			}
		} else {//数据库中没有账号信息
			local_valid_accts = AccountHelper//从本地缓存获取账号信息
					.getLocalAccountsAsArrayList(true);
			if (local_valid_accts.size() > 0) {//本地缓存有账号
				AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
				usernameEt.setText(temp.username);
				passwordEt.setText(temp.password);
			} else {//本地缓存没有账号
				//取旧版本登录的缓存
				AccountHelper.Local_Account account = AccountHelper
						.getLastestLoginAccountFromOldSdk();
					//判断是否有保存缓存
					if (null == account.username
							|| "".equals(account.username)
							|| null == account.password
							|| "".equals(account.password)) {
						// No usable credentials exist anywhere, so the fields are emptied and
						// focus moves to the back button, which also gets this view as its click
						// listener.
						usernameEt.setText("");
						passwordEt.setText("");
						onekeyBt.setOnClickListener(this);
						onekeyBt.setFocusable(true);
						onekeyBt.setFocusableInTouchMode(true);
						onekeyBt.requestFocus();
						onekeyBt.requestFocusFromTouch();
					}else{
							// An account from the older cache is stamped with the current time,
							// marked valid and written to the local list, so later loads find it
							// there.
							account.last_login_time = System.currentTimeMillis();
							account.isValid = AccountHelper.ACCOUNT_VALID;
							AccountHelper.updateLocalAccounts(account);
							usernameEt.setText(account.username);
							passwordEt.setText(account.password);
					}
			}
		}
	}

	/**
	 * Checks run in order, and each failure shows a toast and stops: empty username, empty
	 * password, no network, null parameters. Only then is the request task created.
	 */
	private void startLogin() {
		String uname = usernameEt.getText().toString().trim();
		String upass = passwordEt.getText().toString().trim();
		if (uname == null || uname.equals("")) {
			Toast.makeText(mContext, TipMessSingle.one_usernil,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (upass == null || upass.equals("")) {
			Toast.makeText(mContext, TipMessSingle.one_passnil,
					Toast.LENGTH_LONG).show();
			return;
		}
		/* 判断网络 */
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr,
					Toast.LENGTH_LONG).show();
			return;
		}

		final Map<String, String> params = ObvifenBaseInfo.getInstance()
				.buildParams(getContext(), uname, upass, "login");
		if (params == null) {
			Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}

		// The request runs in doInBackground; onPostExecute parses the reply and chooses the next
		// screen.
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();
				// A null reply becomes "" so it is reported as a network error below.
				if (rst == null) {
					rst = "";
				}

				// When open_log is "1", the request parameters and the raw reply are uploaded
				// together.
				if (QdSdkManager.open_log.equals("1")) {
					// 上传日志
					QdUploadLogManager.Upload(getContext(), params.toString(),
							rst, "login");
				}

				if ("".equals(rst)) {// 不能连接
					Toast.makeText(mContext, TipMessSingle.ten_networkerr,
							Toast.LENGTH_LONG).show();
				} else {

					try {
						Log.e("loginnewrealcertrst", "loginnewrealcertrst");
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");
						// A non-zero code shows msg_cn and stops, saving nothing; a missing key
						// throws JSONException, which is only printed further down.
						if (code != 0) {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
									.show();
							return;
						}

						String user_id = "", token = "", time = "", bind_flag = "";
						int need_bind = 0;
						int intauthenticate = 0;
						String cmCert = "";
						int bind_to_real = 0;
						int canchange = 0;
						// The message field holds a JSON string that is parsed a second time.
						if (msg == null || msg.equals("")) {
							return;
						}
						JSONObject msgjson = new JSONObject(msg);
						user_id = msgjson.optString("uid");
						token = msgjson.optString("ticket");
						time = msgjson.optString("time");
						need_bind = msgjson.optInt("need_bind");
						int havebind = msgjson.optInt("bind_cellphone");
						cmCert = msgjson.optString("cm");
						CommMessage.setCmCert(cmCert);
						intauthenticate = msgjson.optInt("authenticate");
						canchange = msgjson.optInt("change_authenticate_table");
						bind_to_real = msgjson.optInt("pass_authenticate");

						// The switch state is cleared and then recomputed from six reply flags;
						// the routing below reads the fields that calculForSign sets, not the raw
						// values.
						LoginSwitchManage.getInstance().clearSwitch();
						LoginSwitchManage.getInstance().calculForSign(
								need_bind, havebind, cmCert, intauthenticate,
								canchange, bind_to_real);
						try {
							CommMessage.SetApuId(msgjson.optString("auid"));
						} catch (Exception e) {
							Log.e("SdkApuid", "SdkApuid is null");
							e.printStackTrace();
						}

						// On success the account is stored with auto_login 1: always in the local
						// list, and in the database by update when it exists or by insert when it
						// does not.
						DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
						s_acct.auto_login = 1;
						s_acct.user_name = uname;
						s_acct.user_password = upass;
						s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
						s_acct.user_id = user_id;

						AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
						local_acct.username = uname;
						local_acct.password = upass;
						local_acct.isValid = AccountHelper.ACCOUNT_VALID;
						AccountHelper.updateLocalAccounts(local_acct);

						if (dbHelper.isAccountPresent(s_acct)) {
							Log.e("isacc", "isaccupdate" + s_acct.user_name);
							dbHelper.updateAccount(s_acct);
						} else {
							Log.e("isacc", "isaccinsert");
							dbHelper.insertNewAccount(s_acct);
						}

						// 获取开关信息
						CommMessage.GetSwitchCode(mContext, ownerActivity);

						// bind_flag stays "" and need_bind is passed as text, so 1 becomes "1".
						QdLoginResult loginResult = new QdLoginResult(user_id,
								uname, token, time, bind_flag,
								need_bind/* 绑定标志 */+ "");
						// currentUserName and currentPassword come from the untrimmed field text,
						// while the stored account uses the trimmed values.
						CommMessage.currentUserName = usernameEt.getText()
								.toString();
						CommMessage.currentPassword = passwordEt.getText()
								.toString();
						ObvifenBaseInfo.getInstance().SetLoginAuMess(
								uname,
								upass,
								LoginSwitchManage.getInstance().result_authenticate
										+ "");
						CommMessage.setRealType("login");// 默认手游登陆实名类型
						Log.e("loginuser", "loginuser" + uname);
						// need_bind 1 pushes BindPhoneMustView with true; need_bind 2 pushes
						// BindPhoneView when change_real_flag is 1 and BindPhoneMustView with
						// false otherwise. In both bind cases a non-zero result_authenticate first
						// marks the user as real-named.
						if (LoginSwitchManage.getInstance().result_need_bind == 1) {
							if (LoginSwitchManage.getInstance().result_authenticate != 0) {
								Log.e("loginviewneedbind1",
										"loginviewneedbind1");
								CommMessage.SetHaverReal(true);
							}
							CommMessage.sOnekeyUs = usernameEt.getText()
									.toString().trim();
							activityMgr
									.pushViewToStack(new BindPhoneMustView(
											ownerActivity, activityMgr, true,
											loginResult, upass));
						} else if (LoginSwitchManage.getInstance().result_need_bind == 2) {// 弹出验证手机提示
							Log.e("loginviewneedbind3", "loginviewneedbind3");
							if (LoginSwitchManage.getInstance().result_authenticate != 0) {
								Log.e("loginviewneedbind4",
										"loginviewneedbind4");
								CommMessage.SetHaverReal(true);
							}
							if (LoginSwitchManage.getInstance().change_real_flag == 1) {
								activityMgr.pushViewToStack(new BindPhoneView(
										ownerActivity, activityMgr, uname,
										upass));
							} else {
								activityMgr
										.pushViewToStack(new BindPhoneMustView(
												ownerActivity, activityMgr,
												false, loginResult, upass));
							}
						} else {
							Log.e("loginviewneedbind5", "loginviewneedbind5");
							CommMessage.GetSelectsign(mContext, ownerActivity);
							// With authenticate_flag set, a user not already bound whose
							// change_real_flag is 1 gets RealView; otherwise authenticate 1 and 2
							// push RealViewMust with false and true. Any other value pushes
							// nothing.
							if (LoginSwitchManage.getInstance().authenticate_flag != 0) {
								if (!LoginSwitchManage.getInstance().result_already_bind
										&& LoginSwitchManage.getInstance().change_real_flag == 1) {
									activityMgr
											.pushViewToStack(new RealView(
													ownerActivity, activityMgr));
									return;
								}
								if (intauthenticate == 1) {
									activityMgr
											.pushViewToStack(new RealViewMust(
													ownerActivity, activityMgr,
													false));
								} else if (intauthenticate == 2) {
									activityMgr
											.pushViewToStack(new RealViewMust(
													ownerActivity, activityMgr,
													true));
								}
							} else {
								// authenticate_flag 0 marks the user as real-named, sends the
								// success callback and closes the login UI.
								CommMessage.SetHaverReal(true);
								// 成功回调
								activityMgr.notifyLoginSuccess(loginResult);
								activityMgr.finishDialogOrActivity();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected void onCancelled() {
			}
		};
		// The task starts before the waiting dialog is shown; the result handler cancels that
		// dialog before doing anything else.
		loginSyncTask.execute();
		activityMgr.showWaitingDialog();

	}

	@Override
	public void stopSyncTask(boolean stop) {
		if (loginSyncTask != null) {
			loginSyncTask.cancel(stop);
		}
		if (onekeySyncTask != null) {
			onekeySyncTask.cancel(stop);
		}

	}

	private long ts = 0;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		long cts = System.currentTimeMillis();

		if (vid == ResUtil.getId(mContext, "obvifen_login_submit_bt")) {
			// ts holds the last accepted submit time and changes only when a click is accepted.
			// Example: first click at t is accepted, a click at t+1500 ms is ignored, and a click
			// at t+2100 ms is accepted.
			if (cts - ts > 2000) {
				// 两次点击时间2s之内，只算一次
				ts = cts;
				// 登陆
				startLogin();
			}
		}
		else if (vid == ResUtil.getId(mContext, "new_user_zhuce")) {
			activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity,
					activityMgr));
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_contactus_tv1")
				|| vid == ResUtil
						.getId(mContext, "obvifen_login_contactus_tv2")) {
			// 跳转联系我们
			activityMgr.pushViewToStack(new CustomerServicesView(ownerActivity,
					activityMgr));
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_down")) {
			// The account list is rebuilt on every tap; the popup is then dismissed if it is
			// already showing or the list is empty, and shown otherwise.
			popupWindowInit();
			// 显示弹出
			if (popupWindow.isShowing() || 0 == acctArray.size())
				popupWindow.dismiss();
			else
				popupWindowShow();
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_vcode_img")) {
			// 获取验证码
			getVocde();
		} else if (vid == ResUtil.getId(mContext, "find_main_password")) {
			// 找回密码
			activityMgr
					.pushViewToStack(new FindPassMain(ownerActivity, activityMgr));
		} else if (vid == ResUtil.getId(mContext, "real_main_btn")) {// 实名认证
			// Each navigation branch pushes a fresh view instance onto the activity manager's
			// stack; the back button pushes MainView instead of popping.
			activityMgr.pushViewToStack(new RealMainCompleteView(ownerActivity,
					activityMgr));
		} else if (vid == ResUtil.getId(mContext, "qdservice_entrance")) {
			// 客服入口
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		} else if (vid == ResUtil.getId(mContext, "obvifen_back")) {
			// 跳转首页

			activityMgr.pushViewToStack(new MainView(ownerActivity, activityMgr));
		}

	}

	/**
	 * Shows the spinner and the waiting dialog while the verify request runs; the result handler
	 * hides both.
	 */
	private void getVocde() {
		Logger.e("vcode img clicked");

		vcodePro.setVisibility(View.VISIBLE);
		// 获取验证码
		SdkAsyncTask<LoginVerifyResult> vcode = new SdkAsyncTask<LoginVerifyResult>() {

			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}

			@Override
			protected LoginVerifyResult doInBackground() {
				return Req.getInstance(mContext).doGetAccountVerify();
			}

			@Override
			protected void onPostExecute(LoginVerifyResult rst) {
				activityMgr.cancelWaitingDialog();
				Logger.e("result is error");
				vcodePro.setVisibility(View.GONE);
				// A null result returns quietly, a non-zero resultCode shows the vcode error
				// string, and code 0 with a non-empty vcode is turned into a bitmap and used as
				// the image background.
				if (rst == null) {
					return;
				}
				if (rst.resultCode == 0) {
					if (rst.accVerifyRespResult.vcode != null
							&& !rst.accVerifyRespResult.vcode.equals("")) {
						Bitmap bmp = VcodeUtil
								.string2Bitmap(rst.accVerifyRespResult.vcode);
						vcodeImg.setBackgroundDrawable(new BitmapDrawable(bmp));
					}
				} else {
					activityMgr.showToastMsg(ResourceUtil
							.getStringFromRes(
									getContext(),
									ResUtil.getStringId(mContext,
											"obvifen_login_vcode_error")));
				}
			}

			@Override
			protected void onCancelled() {
			}

		};
		vcode.execute();
		activityMgr.showWaitingDialog();
	}

	/**
	 * The width is measured on every call, but the popup is created only once, so it keeps the
	 * width measured at its first creation.
	 */
	private void popupWindowInit() {
		width = findViewById(ResUtil.getId(mContext, "obvifen_popwindow"))
				.getWidth();// 获取到按钮的大小，作为弹出界面的宽度。
		acctArray.clear();
		// 获取已保存的账号，然后显示
		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
		// Merge order: every database account in its list order, then each local account whose
		// username matches no database username. Example: database [a, b] and local [b, c] give
		// [a, b, c].
		if (db_valid_accts.size() > 0) {
			for (int index = 0; index < db_valid_accts.size(); index++) {
				DBHelper.SDK_ACCOUNT obj = db_valid_accts
						.get(index);
				acctArray.add(new Account(obj.user_name, obj.user_password, AccountHelper.ACCOUNT_VALID));
			}
		}
		if (local_valid_accts.size() > 0) {
			int db_index;
			for (int index = 0; index < local_valid_accts.size(); index++) {
				AccountHelper.Local_Account obj = local_valid_accts.get(index);
				for (db_index = 0; db_index < db_valid_accts.size(); db_index++) {
					DBHelper.SDK_ACCOUNT db_obj = db_valid_accts.get(db_index);
					if (db_obj.user_name.equals(obj.username))
						break;
				}
				// db_index reaching the list size means the inner loop found no matching username.
				if (db_index == db_valid_accts.size())
					acctArray.add(new Account(obj.username, obj.password, AccountHelper.ACCOUNT_VALID));
			}
		}
		// The adapter is given the same list object, not a copy, so later changes to acctArray
		// show up after notifyDataSetChanged.
		if (adapter == null)
			adapter = new AccountShowAdatper(acctArray);
		else
			adapter.setAdapterObj(acctArray);
		if (popListView == null)
			popListView = new ListView(mContext);
		popListView.setDivider(getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_img_line")));
		popListView.setCacheColorHint(0xffefeee8);
		popListView.setOnItemClickListener(this);
		popListView.setAdapter(adapter);
		if (popupWindow == null)
			popupWindow = new PopupWindow(popListView, width,
					LOGIN_VIEW_HEIGHT_IN_DIP, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_input_down")));
		// A new dismiss listener replaces the old one on each call; it resets the arrow icon to
		// its closed state.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (acctDownIV != null) {
					obvifen_login_down_img.setBackgroundResource(ResUtil
							.getDrawableId(mContext, "obvifen_arrow_down"));
				}
			}
		});
	}

	/**
	 * Assumes popupWindowInit has already created the popup; it switches the arrow to its open
	 * icon and drops the popup below the container, 30 pixels lower.
	 */
	public void popupWindowShow() {

		View parent = (RelativeLayout) findViewById(ResUtil.getId(mContext,
				"obvifen_popwindow"));
		if (acctDownIV != null) {
			obvifen_login_down_img.setBackgroundResource(ResUtil
					.getDrawableId(mContext, "obvifen_arrow_down_sel"));
		}
		popupWindow.showAsDropDown(parent,0,30);
	}

	/**
	 * Wraps the list it receives without copying it; setAdapterObj swaps in another list.
	 */
	public class AccountShowAdatper extends BaseAdapter {
		ArrayList<Account> array;
		public AccountShowAdatper(ArrayList<Account> array) {
			this.array = array;
		}
		public void setAdapterObj(ArrayList<Account> array) {
			this.array = array;
		}
		@Override
		public int getCount() {
			return array.size();
		}
		@Override
		public Object getItem(int position) {
			return array.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vw = null;
			ViewHolder holder = null;
			final String curUser = array.get(position).user_name;
			final String curPasswd = array.get(position).user_password;
			// Recycled rows reuse their ViewHolder from the tag, so the inflate and lookups happen
			// only for new rows.
			if (convertView == null) {
				vw = inflater.inflate(ResUtil.getLayoutId(mContext,
						"obvifen_account_list_item"), null);
				holder = new ViewHolder();
				holder.account = (TextView) vw.findViewById(ResUtil.getId(
						mContext, "obvifen_account_name"));
				holder.delete = (RelativeLayout) vw.findViewById(ResUtil
						.getId(mContext, "obvifen_account_dele"));
				vw.setTag(holder);
			} else {
				vw = convertView;
				holder = (ViewHolder) vw.getTag();
			}
			// 设置账号显示
			holder.account.setText(curUser);
			// The delete control's tag packs name, password and position joined by commas.
			// Example: "tom,pw1,2" is split back into username "tom", password "pw1" and savepoint
			// "2".
			String userandpassPP = curUser + "," + curPasswd + "," + position + "";
			holder.delete.setTag(userandpassPP);
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v != null) {
						String userpass = v.getTag().toString();
						String username = "";
						String passowrd = "";
						String pointsave = "0";
						String[] sourceStrArray = userpass.split(",");
						// Pieces after index 2 are ignored, and missing pieces leave the defaults
						// "" and "0".
						for (int i = 0; i < sourceStrArray.length; i++) {
							if (i == 0) {
								username = sourceStrArray[i];
							} else if (i == 1) {
								passowrd = sourceStrArray[i];
							} else if (i == 2) {
								pointsave = sourceStrArray[i];
							}
						}
						staticdeleteusername = username;
						savepoint = pointsave;
						staticusername = username;
						staticpassword = passowrd;
					}
					// The dialog is shown before currentpostion is set; the flag is written right
					// after show returns.
					deleteDialog = new DeleteUserDialog(ownerActivity, 0);
					deleteDialog.show();
					if (position == 1) {
						currentpostion = 1;
					} else {
						currentpostion = 0;
					}
				}
			});

			return vw;
		}

	}

	/**
	 * Takes the view explicitly because it is static; a null view or null list makes it return
	 * without doing anything.
	 */
	public static void deleteUser(LoginView ViewContext) {
		if (ViewContext == null) {
			return;
		}
		if (ViewContext.acctArray == null) {
			return;
		}
		// The deleted account is rebuilt as invalid so that updateLocalAccounts marks it invalid
		// in the local list.
		AccountHelper.Local_Account accs = new AccountHelper.Local_Account(
				staticusername, staticpassword, AccountHelper.ACCOUNT_INVALID);
		ViewContext.acctArray.remove(savepoint);
		String username = "";
		String password = "";
		// With one entry left, the fields and the current credentials are cleared and the method
		// returns early. With more entries, row 1 fills the fields, or row 0 when the deleted row
		// was at position 1. An empty list simply clears the fields.
		if (!ViewContext.acctArray.isEmpty()) {

			if (ViewContext.acctArray.size() == 1) {
				usernameEt.setText("");
				passwordEt.setText("");
				ViewContext.dbHelper.setAccountInvalid(staticusername);
				AccountHelper.updateLocalAccounts(accs);
				ViewContext.popupWindow.dismiss();
				ViewContext.adapter.notifyDataSetChanged();
				CommMessage.currentUserName = "";
				CommMessage.currentPassword = "";
				return;
			}
			Account acc = ViewContext.acctArray.get(1);
			if (currentpostion == 1) {
				acc = ViewContext.acctArray.get(0);
			}
			username = acc.user_name;
			password = acc.user_password;
			usernameEt.setText(username);
			passwordEt.setText(password);
		} else {
			usernameEt.setText("");
			passwordEt.setText("");
		}

		// Marks the account invalid in both stores, closes the popup, refreshes the adapter and
		// copies the field text into the current credentials.
		ViewContext.dbHelper.setAccountInvalid(staticusername);
		AccountHelper.updateLocalAccounts(accs);
		ViewContext.popupWindow.dismiss();
		ViewContext.adapter.notifyDataSetChanged();
		CommMessage.currentUserName = usernameEt.getText().toString();
		CommMessage.currentPassword = passwordEt.getText().toString();
	}

	/**
	 * Caches a row's name label and delete control so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView account;
		RelativeLayout delete;
	}

	/**
	 * One row of the account popup: a name and password pair plus the validity flag it was created
	 * with.
	 */
	class Account {
		public Account(String user, String passwd, int isValid) {
			this.user_name = user;
			this.user_password = passwd;
			this.is_valid = isValid;
		}

		String user_name;
		String user_password;
		int is_valid;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes acctArray directly because the adapter shares that list.
		Account account = acctArray.get(position);
		String username = account.user_name;
		String passwd = account.user_password;
		usernameEt.setText(username);
		passwordEt.setText(passwd);
		// Sets both the current and the real-name credentials and marks that an account was chosen
		// from the list.
		CommMessage.currentUserName = username;
		CommMessage.currentPassword = passwd;
		CommMessage.currentRealmainUserName = username;
		CommMessage.currentRealmainPassword = passwd;
		chooseCurrentUser = true;
		popupWindow.dismiss();
	}

	/**
	 * Clears the fields of the most recently constructed view, since the EditText references are
	 * static.
	 */
	public static void editclear() {
		usernameEt.setText("");
		passwordEt.setText("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog or activity and returns false, so the key is not reported as
		// consumed; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("loginview-keyback", "loginview-keyback");
			activityMgr.finishDialogOrActivity();
			return false;
		}
		Log.e("loginview_keyback", "loginview_keyback");
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Acts only when password recovery left credentials in CommMessage.sFindPass.
	 */
	private void judgeIfResetPassword() {
		if (CommMessage.sFindPass != null) {
			Log.e("loginviewreset", "loginviewreset");
			// The thread only posts to the UI thread, so the fields are filled after the
			// constructor has returned.
			new Thread() {
				public void run() {
					ownerActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							usernameEt.setText(CommMessage.sFindUser);
							passwordEt.setText(CommMessage.sFindPass);
							AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
							local_acct.username = CommMessage.sFindUser;
							local_acct.password = CommMessage.sFindPass;
							local_acct.isValid = AccountHelper.ACCOUNT_VALID;
							AccountHelper.updateLocalAccounts(local_acct);
							// Both recovery values are nulled after use so they are applied only
							// once.
							CommMessage.sFindPass = null;
							CommMessage.sFindUser = null;
						}
					});
				}
			}.start();
		}

	}
}

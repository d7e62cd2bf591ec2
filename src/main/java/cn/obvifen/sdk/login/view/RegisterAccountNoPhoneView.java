/*
 * Registers a new account from a user name and password without a phone number, then sends the
 * user on to the next screen. Both text fields drop any character that is not a letter or digit as
 * it is typed, and every clickable child sends its clicks to onClick, which ignores rapid repeats.
 * A confirm click runs startToRegister: it checks the agreement flag, the fields and the network,
 * then sends the request on an SdkAsyncTask while a waiting dialog shows. A successful reply is
 * stored in the account database and the local account list and in static CommMessage and
 * LoginSwitchManage state. That state then picks a bind-phone view, a real-name view, or an
 * immediate login success. A static CommMessage flag is true only while the view is attached to a
 * window.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.QdUploadLogManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.ProtocolView;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.logresult.GeneratedAccountResult;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: this is the view of normal register .
 */
public class RegisterAccountNoPhoneView extends BaseView {
	/**
	 * Host that owns the view stack and the waiting dialog, and receives the final login result;
	 * every navigation step here goes through it.
	 */
	private IActivityManager activityMgr;

	public static final int REGISTER_VIEW_WIDHT_IN_DIP = 440;
	public static final int REGISTER_VIEW_HEIGHT_IN_DIP = ViewGroup.LayoutParams.WRAP_CONTENT;

	private EditText normal_username_input;
	private EditText normal_password_input;
	private TextView MobileRegistBtn;
	private TextView registsure;
	private ImageView registcancle;
	private ImageView agree_agreemrnt;
	private ImageView obvifen_passseen;
	private TextView obvifen_hadaccount_tologin;

	/**
	 * Starts true to match the initial checkbox; onClick flips it, and startToRegister refuses to
	 * send anything while it is false.
	 */
	private boolean isagree = true;

	private TextView agree_agreemrnt_message;

	private DBHelper dbHelper;
	/**
	 * Both tasks are kept in fields so stopSyncTask can cancel them; each is null until it is
	 * created.
	 */
	private SdkAsyncTask<String> registerAsyncTask = null;
	private SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;
	private Context mContext;
	private Activity ownerActivity;

	private long lastTime = 0; // 用来控制控件的连续点击

	public RegisterAccountNoPhoneView(Context context) {
		super(context);
	}

	/**
	 * Sets a static flag that other code can read to tell whether this screen is showing;
	 * onDetachedFromWindow clears it again.
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.postInvalidate();
		CommMessage.sifReturnLoginView = true;
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		CommMessage.sifReturnLoginView = false;
	}

	/**
	 * Inflates the layout resource found by name through the activity's base context. The fields
	 * must be set before initView runs, because every id lookup there uses mContext.
	 */
	public RegisterAccountNoPhoneView(Activity cActivity,
			IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_registeraccountnophone"));
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;

		dbHelper = DBHelper.getInstance(mContext);

		initView();
	}

	private void initView() {

		// Views are looked up by resource name at run time, and each one uses this view as its
		// click listener, so onClick tells them apart by comparing ids.
		agree_agreemrnt = (ImageView) this.findViewById(ResUtil.getId(mContext,
				"obvifen_login_agree_sign"));
		agree_agreemrnt.setOnClickListener(this);

		agree_agreemrnt_message = (TextView) this.findViewById(ResUtil.getId(
				mContext, "obvifen_agreement"));
		agree_agreemrnt_message.setOnClickListener(this);

		MobileRegistBtn = (TextView) this.findViewById(ResUtil.getId(mContext,
				"obvifen_mobile_regist1"));
		MobileRegistBtn.setOnClickListener(this);

		registsure = (TextView) this.findViewById(ResUtil.getId(mContext,
				"obvifen_login_confirm_me"));
		registsure.setOnClickListener(this);

		registcancle = (ImageView) this.findViewById(ResUtil.getId(mContext,
				"obvifen_login_cancle_me"));
		registcancle.setOnClickListener(this);

		normal_username_input = (EditText) this.findViewById(ResUtil.getId(
				mContext, "obvifen_login_username_et"));
		normal_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		normal_username_input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// keep only letters and digits in the user name
		normal_username_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole current text rather than the changed range and strips every
				// non-alphanumeric character; for example "ab_1 c" becomes "ab1c". setText fires
				// this watcher again, but the second pass finds nothing to remove, so it does not
				// loop. The cursor is moved to the end.
				String editable = normal_username_input.getText().toString();
				String regEx = "[^a-zA-Z0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(editable);
				String str = m.replaceAll("").trim();
				if (!editable.equals(str)) {
					normal_username_input.setText(str);
					normal_username_input.setSelection(str.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		normal_password_input = (EditText) this.findViewById(ResUtil.getId(
				mContext, "obvifen_normal_regist_mess"));
		normal_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// keep only letters and digits in the password
		normal_password_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same filter as the user name, so spaces and symbols can never be part of a
				// password.
				String editable = normal_password_input.getText().toString();
				String regEx = "[^a-zA-Z0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(editable);
				String str = m.replaceAll("").trim();
				if (!editable.equals(str)) {
					normal_password_input.setText(str);
					normal_password_input.setSelection(str.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		obvifen_hadaccount_tologin = (TextView) this.findViewById(ResUtil
				.getId(mContext, "obvifen_hadaccount_tologin"));
		obvifen_hadaccount_tologin.setOnClickListener(this);

		obvifen_passseen = (ImageView) this.findViewById(ResUtil.getId(
				mContext, "obvifen_passseen"));
		// Selection state drives the show/hide toggle in onClick and starts cleared.
		obvifen_passseen.setSelected(false);
		obvifen_passseen.setOnClickListener(this);
	}

	/**
	 * Checks run in a fixed order: agreement, user name, password, network connection, then
	 * request parameters. The first failure shows its toast and returns before any request or
	 * waiting dialog starts.
	 */
	private void startToRegister() {

		if (isagree == false) {
			Toast.makeText(getContext(), TipMessSingle.four_noragree,
					Toast.LENGTH_LONG).show();
			return;
		}
		String uname = normal_username_input.getText().toString().trim();

		String upass = normal_password_input.getText().toString().trim();

		// Any result other than Checker.IS_OK shows the generic user-name message at the end of
		// this method; the text Checker returns is not shown.
		String user_rst = Checker.checkUsername(uname, getContext());
		if (user_rst.equals(Checker.IS_OK)) {
			String pass_rst = Checker.checkPassword(upass, getContext());
			if (pass_rst.equals(Checker.IS_OK)) {
				if (NetworkImpl.isNetworkConnected(getContext())) {
					// Builds the request parameters tagged as a register call; a null map aborts
					// with a short toast.
					final Map<String, String> regMap = ObvifenBaseInfo
							.getInstance().buildParams(getContext(), uname,
									upass, "register");

					if (regMap == null) {
						Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					registerAsyncTask = new SdkAsyncTask<String>() {

						@Override
						protected String doInBackground() {
							// Runs off the UI thread; only the raw response text goes back to
							// onPostExecute.
							return HttpReq.doRequest(regMap);
						}

						@Override
						protected void onPostExecute(String rst) {
							// The dialog is dismissed first, so it closes on every outcome below,
							// errors included.
							activityMgr.cancelWaitingDialog();
							// A null response is turned into an empty string so the log and the
							// checks below work; it then takes the network-error toast at the end.
							if (rst == null) {
								rst = "";
							}
							// Remote logging is on only when open_log is the string "1"; it
							// uploads the request map together with the raw response.
							if (QdSdkManager.open_log.equals("1")) {

								QdUploadLogManager.Upload(RegisterAccountNoPhoneView.this.getContext(),
										regMap.toString(), rst, "register");
							}
							Log.e("regisrst", "regisrst" + rst.length());
							if (rst != null && !rst.equals("")) {
								try {
									JSONObject json = new JSONObject(rst);
									// getInt and getString throw JSONException when the key is
									// missing, and the catch below turns that into the generic
									// failure toast. Code -1 shows the server's msg_cn text, code
									// 0 goes on to register, and any other code fails.
									int code = json.getInt("code");
									String msg = json.getString("message");
									if (code == -1) {
										String msg_cn = json
												.getString("msg_cn");
										Toast.makeText(RegisterAccountNoPhoneView.this.getContext(), msg_cn,
												Toast.LENGTH_LONG).show();
										return;
									} else if (code == -1
											|| code == 0) {
										String user_id = "";
										String token = "";
										String time = "";
										int need_bind_flag = 0;
										String cmCert = "";
										int intauthenticate = 0;
										int bind_to_real = 0;
										int canchange = 0;
										// The message field holds a second JSON document as a
										// string, so it is parsed again; an empty string stops
										// here without any toast.
										if (msg.equals("")) {
											return;
										}
										JSONObject msgjson = new JSONObject(msg);
										if (msgjson.equals("")) {
											return;
										}
										CommMessage
												.getRegisterWW(mContext);
										// Values are read with opt*, so missing keys give "" or 0
										// instead of throwing.
										user_id = msgjson.optString("uid");
										token = msgjson.optString("ticket");
										time = msgjson.optString("time");
										need_bind_flag = msgjson
												.optInt("need_bind");
										cmCert = msgjson.optString("cm");
										CommMessage.setCmCert(cmCert);
										intauthenticate = msgjson
												.optInt("authenticate");
										canchange = msgjson
												.optInt("change_authenticate_table");
										bind_to_real = msgjson
												.optInt("pass_authenticate");
										// The switches are cleared before calculForSign so flags
										// from an earlier login do not carry over. The routing
										// below reads only what these two calls leave in the
										// singleton: result_need_bind, result_authenticate,
										// change_real_flag, authenticate_flag and
										// result_already_bind.
										LoginSwitchManage.getInstance()
												.clearSwitch();
										LoginSwitchManage
												.getInstance()
												.calculForSign(
														need_bind_flag,
														0,
														cmCert,
														intauthenticate,
														canchange,
														bind_to_real);

										try {
											String apuid = msgjson
													.optString("auid");
											CommMessage.SetApuId(apuid);
										} catch (Exception ex) {
											Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
										}

										QdSdkManager.getInstance().CallRegister(0,
												"mobile");

										// The account is saved with auto_login set to 1; it is
										// updated when already present and inserted otherwise, so
										// registering the same name twice leaves one row.
										DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
										s_acct.auto_login = 1;
										s_acct.user_name = uname;
										s_acct.user_password = upass;
										s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
										s_acct.user_id = user_id;

										if (dbHelper.isAccountPresent(s_acct)) {
											dbHelper.updateAccount(s_acct);
										} else {
											dbHelper.insertNewAccount(s_acct);
										}

										AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
										local_acct.username = uname;
										local_acct.password = upass;
										local_acct.isValid = AccountHelper.ACCOUNT_VALID;
										AccountHelper
												.updateLocalAccounts(local_acct);

										AccountHelper
												.updateLocalAccounts(new AccountHelper.Local_Account(
														uname,
														upass,
														AccountHelper.ACCOUNT_VALID,
														System.currentTimeMillis()));

										CommMessage.GetSwitchCode(mContext,
												ownerActivity);

										// The result carries the need_bind value as text; it is
										// handed to the bind views or sent straight to the host.
										QdLoginResult loginResult = new QdLoginResult(
												user_id, uname, token, time,
												"0", need_bind_flag + "");

										CommMessage.currentUserName = uname;
										CommMessage.currentPassword = upass;
										ObvifenBaseInfo
												.getInstance()
												.SetLoginAuMess(
														uname,
														upass,
														LoginSwitchManage
																.getInstance().result_authenticate
																+ "");
										CommMessage
												.setRealType("register");

										// need_bind 1 always forces phone binding. With need_bind
										// 2, change_real_flag 1 opens BindPhoneView and any other
										// value opens the forced view with false. In both cases a
										// nonzero authenticate flag first marks real-name as done.
										if (LoginSwitchManage.getInstance().result_need_bind == 1) {
											if (LoginSwitchManage
													.getInstance().result_authenticate != 0) {
												CommMessage.SetHaverReal(true);
											}

											activityMgr
													.pushViewToStack(new BindPhoneMustView(
															ownerActivity,
															activityMgr, true,
															loginResult, upass));

										} else if (LoginSwitchManage
												.getInstance().result_need_bind == 2) {

											if (LoginSwitchManage
													.getInstance().result_authenticate != 0) {
												CommMessage.SetHaverReal(true);
											}
											if (LoginSwitchManage
													.getInstance().change_real_flag == 1) {
												activityMgr
												.pushViewToStack(new BindPhoneView(
														ownerActivity,
														activityMgr, uname,
														upass));
											} else {
												activityMgr
												.pushViewToStack(new BindPhoneMustView(
														ownerActivity,
														activityMgr, false,
														loginResult, upass));
											}
										}

										else {

											// Reached for any other need_bind value. For example,
											// need_bind 0 with authenticate_flag 0 skips every
											// view, reports login success to the host and closes
											// the dialog or activity.
											CommMessage.GetSelectsign(
													mContext, ownerActivity);
											if (LoginSwitchManage
													.getInstance().authenticate_flag != 0) {

												if (LoginSwitchManage
														.getInstance().result_already_bind == false
														&& LoginSwitchManage
																.getInstance().change_real_flag == 1) {

													activityMgr
															.pushViewToStack(new RealView(
																	ownerActivity,
																	activityMgr));
												} else {

													// Values of intauthenticate other than 1 and 2 push
													// no view and send no login result, so the user
													// stays on this screen.
													if (intauthenticate == 1) {

														activityMgr
																.pushViewToStack(new RealViewMust(
																		ownerActivity,
																		activityMgr,
																		false));
													} else if (intauthenticate == 2) {

														activityMgr
																.pushViewToStack(new RealViewMust(
																		ownerActivity,
																		activityMgr,
																		true));
													}
												}
											} else {
												CommMessage.SetHaverReal(true);
												CommMessage
												.setRealType("login");
												activityMgr
														.notifyLoginSuccess(loginResult);
												activityMgr
														.finishDialogOrActivity();
											}
										}
									} else {
										Toast.makeText(mContext, "注册失败，请重试...",
												Toast.LENGTH_LONG).show();
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(mContext, "注册失败，请重试...",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mContext,
										TipMessSingle.ten_networkerr,
										Toast.LENGTH_LONG).show();
								return;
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
					// The task starts before the dialog is shown; onPostExecute is what dismisses
					// it.
					registerAsyncTask.execute();
					activityMgr.showWaitingDialog();
				} else {
					Toast.makeText(getContext(), TipMessSingle.ten_networkerr,
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {
				Toast.makeText(getContext(), TipMessSingle.four_passnil,
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			Toast.makeText(getContext(), TipMessSingle.four_usernil,
					Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onClick(View v) {
		long nowTime = System.currentTimeMillis();
		// A click less than 1500 ms after the previous one is dropped, but lastTime still moves
		// forward. Taps at 0, 1000 and 2000 ms therefore run only the first: the third comes 1000
		// ms after the second.
		if (nowTime - lastTime < 1500) {
			lastTime = nowTime;
			return;
		}
		lastTime = nowTime;
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "obvifen_login_agree_sign")) {
			// The background is picked from the old value and the flag flips afterwards, so the
			// icon always matches the new state.
			if (isagree == false) {
				agree_agreemrnt.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_checkboxtrue"));
			} else {
				agree_agreemrnt.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_checkboxfalse"));
			}
			isagree = !isagree;
		} else if (vid == ResUtil.getId(mContext, "obvifen_agreement")) {
			String url = "http://sdk.user.example/api/protocol/register_protocol.html";
			// Opens the registration protocol page in ProtocolView with an empty title argument.
			ProtocolView.start(mContext, url, "");
		} else if (vid == ResUtil.getId(mContext, "obvifen_mobile_regist1")) {
			// This view is replaced by the quick (phone) registration view rather than stacked
			// under it.
			activityMgr.NewpopViewFromStack();

			activityMgr
					.pushViewToStack(new QuickRegisterView(ownerActivity,
							activityMgr));

		} else if (vid == ResUtil.getId(mContext, "obvifen_login_confirm_me")) {
			startToRegister();
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_cancle_me")) {
			Log.e("nophonecancel", "nophonecancel");
			// Cancel pops with NewpopViewFromStack, while the already-have-account link below uses
			// popViewFromStack; both then push a fresh LoginView.
			activityMgr.NewpopViewFromStack();
			activityMgr.pushViewToStack(new LoginView(ownerActivity,
					activityMgr));
		} else if (vid == ResUtil.getId(mContext,
				"obvifen_hadaccount_tologin")) {
			activityMgr.popViewFromStack();
			activityMgr.pushViewToStack(new LoginView(ownerActivity,
					activityMgr));
		} else if (vid == ResUtil.getId(mContext, "obvifen_passseen")) {
			// Flips the selection state and icon and changes the password field's input type
			// between the visible-password and password variations.
			if (obvifen_passseen.isSelected()) {

				obvifen_passseen.setSelected(false);
				obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_eye_off"));

				normal_password_input
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				obvifen_passseen.setSelected(true);
				obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(
						mContext, "obvifen_eye_on"));
				normal_password_input
						.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
								| InputType.TYPE_CLASS_TEXT);
			}
		}

	}

	@Override
	public void stopSyncTask(boolean stop) {
		// Cancels whichever tasks exist; onCancelled is empty, so a cancelled request shows
		// nothing and changes no state.
		if (registerAsyncTask != null) {
			registerAsyncTask.cancel(stop);
		}

		if (getAccountAsyncTask != null) {
			getAccountAsyncTask.cancel(stop);
		}

	}
}

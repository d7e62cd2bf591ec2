/*
 * Shows a phone-binding form that first requests an SMS code for the typed phone number, then
 * submits that code to bind the phone to the account. After a successful bind the user is sent
 * either to a real-name verification view or straight into login with the stored account
 * credentials, and the host activity is finished. doBindCodeRequest checks the input, runs the
 * HTTP call on an SdkAsyncTask and, when a code was sent, starts a Timer whose ticks go through
 * the shared handler to drive the resend countdown. startLoginOneKey and startLoginrun the same
 * login request and report success through LoginViewDialog.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView extends BaseView {

	IActivityManager activityMgr;
	Context mContext;
	private Activity ownerActivity;
	LayoutInflater inflater;
	private String username;
	private String password;
	String bind_acount = "";
	/**
	 * Holds the trimmed code from the code field; it is set by the confirm click just before
	 * doBindCodeRequest(1) reads it.
	 */
	String ucode = "";
	private EditText bind_phone_input;
	private EditText bind_code_input;
	private TextView confirmBtn, cancleBtn;
	private TextView SendMess, toReal;
	/**
	 * Shared by startLoginOneKey and startLogin, so whichever ran last owns this reference.
	 */
	SdkAsyncTask<String> loginSyncTask = null;
	SdkAsyncTask<String> bindPhoneAsyncTask = null;

	public BindPhoneView(Activity cActivity, IActivityManager activityMgr, String platformname,
			String platpassword) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(),
				"obvifen_bindphone"));
		this.mContext = cActivity.getBaseContext();
		this.username = platformname;
		this.password = platpassword;
		// A Handler built with no Looper argument binds to the Looper of the thread running the
		// constructor, so the ticks that the Timer thread posts update SendMess on that thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// msg.what is the number of seconds left: 55 shows as "55", 5 as "05" because of
				// %02d, and at 0 the else branch runs.
				if (msg.what > 0) {
					SendMess.setText(String.format("请%02d秒后重试", msg.what));

				} else {
					SendMess.setText("重新获取");// 再次发送
					SendMess.setEnabled(true);// 设置可点击
					// Stopping the timer here matters: without it the counter keeps going below
					// zero and keeps resetting the button text each second.
					timer.cancel();
				}
			}
		};
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;
		this.inflater = LayoutInflater.from(getContext());
		this.initView();
		// Resets this shared static flag every time the view is built.
		CommMessage.sBindAndReal = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postInvalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void initView() {
		bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext, "cc_mobile_breadline"));
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from taking over the screen with its
		// full-screen editor in landscape.
		bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		bind_code_input = (EditText) findViewById(ResUtil.getId(mContext, "cc_code_mreadline"));
		bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "cc_mobile_confirm"));
		confirmBtn.setOnClickListener(this);
		cancleBtn = (TextView) findViewById(ResUtil.getId(mContext, "cc_mobile_cancle"));
		cancleBtn.setOnClickListener(this);
		SendMess = (TextView) findViewById(ResUtil.getId(mContext, "cc_mobile_send_message"));
		SendMess.setOnClickListener(this);
		SendMess.setClickable(true);
		toReal = (TextView) findViewById(ResUtil.getId(mContext, "replace_to_pre"));
		toReal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The view ids are looked up by resource name through ResUtil on each click, so the names
		// here must match those used in initView.
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "cc_mobile_send_message")) {
			doBindCodeRequest(0);
			return;
		} else if (vid == ResUtil.getId(mContext, "cc_mobile_confirm")) {
			// The code is read into the field before the call, because doBindCodeRequest(1) takes
			// it from ucode rather than from a parameter.
			ucode = bind_code_input.getText().toString().trim();
			doBindCodeRequest(1);
			return;
		} else if (vid == ResUtil.getId(mContext, "cc_mobile_cancle")) {
			// The cancel path depends on the switch value: 1 shows a toast and closes the
			// activity, 2 opens the mandatory real-name view, and any other value falls through to
			// the real-name and login checks below.
			if (LoginSwitchManage.getInstance().result_ccbind_cancle_sing == 1) {// 强行关闭sdk
				Toast.makeText(mContext, TipMessSingle.eight_mrcanclenil, Toast.LENGTH_LONG).show();
				ownerActivity.finish();
				return;
			} else if (LoginSwitchManage.getInstance().result_ccbind_cancle_sing == 2) {
				activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
				return;
			}
			Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();// 实名制补充完成
			// Real-name info that is present with authenticate "1" or "2" sends the user to the
			// real-name view instead of logging in.
			if (CommMessage.getHaveReal() && MessReal != null && !MessReal.isEmpty()) {
				String authensign = MessReal.get("authenticate");
				if (authensign.equals("1") || authensign.equals("2")) {
					activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
					return;
				}
			}
			if (username == null || username.equals("")) {
				Toast.makeText(mContext, TipMessSingle.eight_usernil, Toast.LENGTH_LONG).show();
				ownerActivity.finish();
				return;
			}
			ObvifenBaseInfo.getInstance().clearLogMap();
			// The activity is finished right after the login task starts; the result is reported
			// through LoginViewDialog.staticnotifyLoginSuccess with the stored context, not
			// through this view.
			startLoginOneKey(username, password);// 启动登录接口
			ownerActivity.finish();
			return;
		} else if (vid == ResUtil.getId(mContext, "replace_to_pre")) {
			// Replaces the binding form with the real-name view.
			activityMgr.pushViewToStack(new RealView(ownerActivity, activityMgr));
			return;
		}
	}

	private void startLoginOneKey(String uname, String upass) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(
				mContext, uname, upass, "login");
		// A null parameter map ends here with a toast, before any task starts or waiting dialog
		// appears.
		if (params == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
			return;
		}
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				// The waiting dialog is dismissed first, so every branch below leaves it closed.
				activityMgr.cancelWaitingDialog();// 关闭等待窗口
				// A null reply becomes "", so the check below treats null and empty alike and
				// shows the no-network toast.
				if (rst == null) {
					rst = "";
				}
				if (rst != null && !"".equals(rst)) {
					try {
						Log.e("bindphonenomust", "bindphonenomust" + rst);
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");
						// On code 0 the "message" field is itself a JSON string; optString returns
						// "" for a missing uid, ticket, time or auid.
						if (code == 0) {
							CommMessage.GetSelectsign(mContext, ownerActivity);
							String user_id = "";// uid
							String token = "";// ticket
							String time = "";// time
							String need_bind_flag = "";
							if (msg != null && !msg.equals("")) {
								JSONObject msgjson = new JSONObject(msg);
								if (null != msgjson) {
									user_id = msgjson.optString("uid");
									token = msgjson.optString("ticket");
									time = msgjson.optString("time");
									try {
										String apuid = msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									} catch (Exception ex) {
										Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
									}
									// The result is built with "0" and an empty need_bind_flag,
									// since this path never sets that flag.
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time,
											"0", need_bind_flag);
									LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
									return;
								}
							}
						} else {
							// A missing msg_cn makes getString throw; the JSONException is caught
							// below and only printed, so no toast is shown.
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onCancelled() {
			}

			public Activity getOwnerActivity() {
				return ownerActivity;
			}
		};
		// 执行登陆
		loginSyncTask.execute();
		// 显示进度提示...
		activityMgr.showWaitingDialog();
	}

	// ---------------------------------------------------------获得短信时设置验证间隔

	Timer timer;
	/**
	 * Built in the constructor; it receives the countdown ticks that the TimerTask posts.
	 */
	Handler handler;

	// ----------------------------------------------------------
	/**
	 * 绑定手机请求
	 * 
	 * @param action
	 *            (action = 0 获取验证码 action = 1 提交验证码绑定)
	 */
	public void doBindCodeRequest(int action) {
		// The checks run in a fixed order: username, phone format, then network. Any failure shows
		// a toast and returns before a task starts or the waiting dialog appears.
		String uphone = bind_phone_input.getText().toString().trim();
		if (username == null || username.equals("")) {
			Toast.makeText(mContext, TipMessSingle.eight_usernil, Toast.LENGTH_LONG).show();
			return;
		}
		String mobile_format = Checker.checkPhoneNumber(uphone, mContext);
		if (!mobile_format.equals(Checker.IS_OK)) {
			Toast.makeText(mContext, TipMessSingle.eight_mobilenil, Toast.LENGTH_LONG).show();
			return;
		}
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> tempMap = null;
		// Only 0 asks for a code; any other action value submits ucode to bind the account.
		if (action == 0) {
			tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), username, uphone, password,
					"get_code", "bind_account", null);
		} else {
			tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), username, uphone, password,
					"bind_account", null, ucode);
		}
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		final Map<String, String> regMap = tempMap;
		bindPhoneAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doBindPhoneRequest(regMap);
			}

			@Override
			protected void onPostExecute(String rst) {
				activityMgr.cancelWaitingDialog();// 关闭等待窗口
				if (rst == null) {
					rst = "";
				}
				// When open_log is "1", the request map and the raw reply are uploaded under the
				// tag "fill_user", even if the reply is empty.
				if (QdSdkManager.open_log.equals("1")) {// 开启了上传
					QdUploadLogManager.Upload(getContext(), regMap.toString(), rst, "fill_user");
				}
				Log.e("ccbindrst", "ccbindrst" + rst);
				try {
					if (null != rst && !rst.equals("")) {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message").trim();
						// A non-zero code shows msg_cn and stops, so no countdown starts and the
						// resend button stays enabled.
						if (code != 0) {
							// 错误的信息
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
							return;
						}
						// "bind_success" means the bind is done; any other message with code 0 is
						// taken to mean a code was sent and is parsed as JSON below.
						if (msg.equals("bind_success")) {
							Toast.makeText(mContext, TipMessSingle.eight_success, Toast.LENGTH_LONG).show();
							CommMessage.GetSelectsign(mContext, ownerActivity);
							// When binding and real-name share one step, the app logs in directly,
							// but only if both the stored username and password are non-empty;
							// otherwise the form stays open with a toast.
							if (LoginSwitchManage.getInstance().result_bind_equal_real) {// 绑定和实名是同一个按钮
								if (username != null && password != null && !username.equals("")
										&& !password.equals("")) {
									startLogin(BindPhoneView.this.username, BindPhoneView.this.password);// 启动登录接口
									ownerActivity.finish();
									return;
								} else {
									Toast.makeText(mContext, "账号信息为空", Toast.LENGTH_LONG).show();
									return;
								}
							} else {
								Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
										.GetLoginAuMess();// 实名制补充完成
								// If real-name info exists, authenticate "3" updates the switch
								// state and opens RealViewMust with false; any other value opens
								// it with true. No login starts on either path.
								if (CommMessage.getHaveReal() && MessReal != null && !MessReal.isEmpty()) {
									String authensign = MessReal.get("authenticate");
									if (authensign.equals("3")) {
										LoginSwitchManage.getInstance().calculForSign(0, 1, "0", 3, 1, 0);
										activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,
												false));// 实名制页面
										return;
									} else {
										activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr,
												true));// 实名制页面
										return;
									}
								}
							}
							// Reached only when there is no real-name info: the log map is
							// cleared, login starts, and the activity closes.
							ObvifenBaseInfo.getInstance().clearLogMap();
							startLogin(BindPhoneView.this.username, BindPhoneView.this.password);// 启动登录接口
							getOwnerActivity().finish();
							return;

						} else {
							// A message that is not valid JSON throws here; the catch below prints
							// it, and the countdown never starts.
							JSONObject msgjson = new JSONObject(msg);
							String msg_cn = msgjson.optString("msg_cn");
							if (msg_cn != null && !msg_cn.equals("")) {
								Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
							} else {
								// Fallback toast saying the code stays valid for one hour.
								Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
							}
							// ---------------------------------------------
							SendMess.setEnabled(false);// 设置不可点击
							// The button is disabled first, so another send cannot start a second
							// timer until the countdown re-enables it.
							timer = new Timer();
							TimerTask timerTask = new TimerTask() {
								// The first tick at delay 0 posts 55, then each second posts one
								// less; the tick that posts 0, 55 seconds later, re-enables the
								// button and cancels the timer.
								int i = 55;

								@Override
								public void run() {
									// run() executes on the Timer thread, so it posts a Message
									// instead of touching views itself.
									Message msg = new Message();
									msg.what = i--;
									handler.sendMessage(msg);
								}
							};

							// Zero delay, then one tick every 1000 ms.
							timer.schedule(timerTask, 0, 1000);

						}

					} else {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onCancelled() {
			}

			public Activity getOwnerActivity() {
				return ownerActivity;
			}
		};
		// 执行绑定手机行为
		bindPhoneAsyncTask.execute();
		// 显示进度提示...
		activityMgr.showWaitingDialog();
	}

	/**
	 * Sends the same login request as startLoginOneKey, but it fails silently on a null parameter
	 * map and never shows or closes the waiting dialog; callers finish the activity right after
	 * calling it.
	 */
	private void startLogin(String uname, String upass) {
		final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(
				mContext, uname, upass, "login");
		if (params == null) {
			return;
		}
		loginSyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doRequest(params);
			}

			@Override
			protected void onPostExecute(String rst) {
				if (rst == null) {
					rst = "";
				}
				if (rst != null && !"".equals(rst)) {
					try {
						JSONObject json = new JSONObject(rst);
						int code = json.getInt("code");
						String msg = json.getString("message");
						if (code == 0) {
							CommMessage.GetSelectsign(mContext, ownerActivity);
							String user_id = "";// uid
							String token = "";// ticket
							String time = "";// time
							String need_bind_flag = "";
							if (msg != null && !msg.equals("")) {
								JSONObject msgjson = new JSONObject(msg);
								if (null != msgjson) {
									user_id = msgjson.optString("uid");
									token = msgjson.optString("ticket");
									time = msgjson.optString("time");
									try {
										String apuid = msgjson.optString("auid");
										CommMessage.SetApuId(apuid);
									} catch (Exception ex) {
										Log.e("SdkApuid", "SdkApuid is null");
										ex.printStackTrace();
									}
									QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time,
											"0", need_bind_flag);
									LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
									return;
								}
							}
						} else {
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onCancelled() {
			}

			public Activity getOwnerActivity() {
				return ownerActivity;
			}
		};
		// 执行登陆
		loginSyncTask.execute();
	}
}

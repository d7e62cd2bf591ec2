/*
 * Binds a phone number to the current account, either as a required step or as an optional one,
 * chosen by the must flag. Send-code and confirm both go through doBindCodeRequest, which
 * validates the number, builds parameters from CommMessage.sOnekeyUs, the phone and the
 * constructor's password, runs the HTTP call in an SdkAsyncTask and parses the JSON reply. A sent
 * code starts a countdown in which a Timer thread posts the seconds left to handler, which updates
 * the send button. A bind reports the stored login result or pushes RealViewMust, as
 * LoginSwitchManage decides; cancelling returns to LoginView, opens RealViewMust, or runs
 * startLogin.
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
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneMustView extends BaseView {
    Context mContext;

    LayoutInflater inflater;
    DBHelper dbHelper;
    String bind_acount = "";
    /**
     * Entered SMS code; the confirm click fills it just before doBindCodeRequest(1) puts it into
     * the bind parameters.
     */
    String ucode = "";

    /**
     * Set from the constructor's must flag; it decides the cancel path and whether initView calls
     * setMessBind(true).
     */
    private boolean isMustBind;
    /**
     * Created anew for each successful code request and cancelled by handler when the countdown
     * reaches zero.
     */
    Timer timer;

    /**
     * Created in the constructor with no looper argument, so it runs on the thread that built the
     * view and may touch SendMess; the Timer thread only sends it messages.
     */
    Handler handler;

    SdkAsyncTask<String> bindPhoneAsyncTask = null;

    private EditText bind_phone_input, bind_code_input;
    private TextView confirmBtn, SendMess, obvifen_alvelia;

    private ImageView cancleBtn;

    /**
     * Login result handed in by the caller; a successful bind passes it to notifyLoginSuccess, and
     * nothing is reported while it is null.
     */
    QdLoginResult loginResultSucc;

    /**
     * Filled by initAccount from the database and from the in-memory account list.
     */
    private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
    ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
    /**
     * username is set by initAccount; mPass is sent with every bind request.
     */
    private String username, mPass;
    IActivityManager activityMgr;
    private Activity ownerActivity;

    private SdkAsyncTask<String> loginSyncTask = null;

    public BindPhoneMustView(final Activity cActivity, final IActivityManager activityMgr, boolean must, QdLoginResult loginResult,
                             String upass) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_bindphone_must"));
        if (must) {
            Toast.makeText(cActivity.getBaseContext(), TipMessSingle.seven_in, Toast.LENGTH_LONG).show();
        }
        mContext = cActivity.getBaseContext();
        isMustBind = must;
        this.loginResultSucc = loginResult;
        this.mPass = upass;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what carries the seconds left: 55 down to 1 shows, for example, 请55秒后重试
                // (retry after 55 s), and 0 restores the retry label, re-enables the button and
                // stops the timer.
                if (msg.what > 0) {
                    SendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    SendMess.setText("重新获取");
                    SendMess.setEnabled(true);
                    timer.cancel();
                }
            }
        };

        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;

        inflater = LayoutInflater.from(getContext());
        dbHelper = DBHelper.getInstance(mContext);
        // initView runs after isMustBind and activityMgr are assigned, since it reads both when
        // must-bind mode calls setMessBind(true).
        initView();
        // Any exception while loading accounts is printed, and the view is still built.
        try {
            initAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // CommMessage.sBindAndReal is reset each time this view is created.
        CommMessage.sBindAndReal = false;
    }

    /**
     * 将数据库表中和内存列表中未过期的account取出来
     */
    private void initAccount() {
        db_valid_accts = dbHelper.getAllValidAccounts();
        local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);

        //获取最新的一个账号
        AccountHelper.Local_Account account = AccountHelper.getLastestLoginAccountFromOldSdk();
        // Account choice: the first valid database account wins, then the last entry of the local
        // list; otherwise the old SDK's latest account is only saved again and username stays
        // unset.
        if (db_valid_accts.size() > 0) {
            DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
            username = acc.user_name;
        } else if (local_valid_accts.size() > 0) {
            AccountHelper.Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
            username = temp.username;
        } else {//都为0,那么使用旧SDK中的账号
            // The old-SDK account is kept only with a non-empty username and password; it is
            // stamped with the current time and marked valid before being written back to the
            // local accounts.
            if (account.username != null && !"".equals(account.username) && account.password != null && !"".equals(account.password)) {
                account.last_login_time = System.currentTimeMillis();
                account.isValid = AccountHelper.ACCOUNT_VALID;
                AccountHelper.updateLocalAccounts(account);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a redraw once the view is attached.
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e("onekeyuserdet", "onekeyuserdet" + CommMessage.sOnekeyUs);
    }

    // 初始化views
    private void initView() {
        bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mobile_main"));
        bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        bind_code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mess_main"));
        bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main"));
        confirmBtn.setOnClickListener(this);
        cancleBtn = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main"));
        cancleBtn.setOnClickListener(this);
        obvifen_alvelia = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_alvelia"));
        obvifen_alvelia.setOnClickListener(this);
        SendMess = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main"));
        SendMess.setOnClickListener(this);
        SendMess.setClickable(true);
        // In must-bind mode the manager is told a bind is pending; the must-bind cancel and the
        // bind-success paths set it back to false.
        if (isMustBind) {
            activityMgr.setMessBind(true);
        }

        Log.e("onekeyuser", "onekeyuser" + CommMessage.sOnekeyUs);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main")) {
            doBindCodeRequest(0);
        } else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main")) {
            // The code is stored in a field before the request, because doBindCodeRequest reads
            // ucode instead of taking it as an argument.
            ucode = bind_code_input.getText().toString().trim();
            doBindCodeRequest(1);
        } else if (vid == ResUtil.getId(mContext, "obvifen_alvelia")) {
            // Opens the chat page through QdSdkManager's serviceSDK.
            QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
        } else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main")) {
            if (isMustBind) {
                // Must-bind cancel drops the saved login data via clearLogMap, clears the
                // pending-bind flag and replaces this view with a fresh LoginView.
                ObvifenBaseInfo.getInstance().clearLogMap();
                activityMgr.setMessBind(false);
                Toast.makeText(mContext, TipMessSingle.seven_cancle, Toast.LENGTH_LONG).show();
                activityMgr.NewpopViewFromStack();
                activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
            } else {
                // Optional-bind cancel: authenticate_flag 1 opens RealViewMust with false and 2
                // opens it with true; any other value logs in with the saved plat_user_name and
                // password.
                if (LoginSwitchManage.getInstance().authenticate_flag == 1) {
                    Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();
                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                } else if (LoginSwitchManage.getInstance().authenticate_flag == 2) {
                    Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();
                    activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                } else {
                    Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
                    String username = MessReal.get("plat_user_name");
                    String password = MessReal.get("password");
                    startLogin(username, password);
                    // The dialog is finished right after the login task starts, without waiting
                    // for it; the result arrives through LoginViewDialog.staticnotifyLoginSuccess
                    // with the stored context.
                    activityMgr.finishDialogOrActivity();
                }
            }
        }
    }

    /**
     * action 0 requests an SMS code and action 1 submits ucode to complete the bind; both send the
     * same phone, one-key user and password. An invalid phone or a missing network stops with a
     * toast before any request is made.
     */
    public void doBindCodeRequest(int action) {
        String mobile_format = "";
        String uphone = "";

        uphone = bind_phone_input.getText().toString().trim();
        mobile_format = Checker.checkPhoneNumber(uphone, mContext);
        if (!mobile_format.equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.three_mobilenil, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        Map<String, String> tempMap = null;
        // The code request passes get_code with bind_account as the extra field and no code, while
        // the bind passes bind_account together with ucode.
        if (action == 0) {
            //获取验证码
            tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), CommMessage.sOnekeyUs, uphone, mPass,
                    "get_code", "bind_account", null);

        } else {
            //绑定帐户
            tempMap = ObvifenBaseInfo.getInstance().buildgetBindParamsMain(getContext(), CommMessage.sOnekeyUs, uphone, mPass,
                    "bind_account", null, ucode);

        }
        // A null map from the builder means the parameters could not be built, so no task is
        // started.
        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, String> regMap = tempMap;
        bindPhoneAsyncTask = new SdkAsyncTask<String>() {

            @Override
            protected String doInBackground() {
                return HttpReq.doBindPhoneMainRequest(regMap);

            }

            @Override
            protected void onPostExecute(String rst) {
                // The waiting dialog shown after execute is closed first, on every outcome.
                activityMgr.cancelWaitingDialog();
                // A null reply becomes an empty string, so the log upload and the network-error
                // check below treat both the same way.
                if (rst == null) {
                    rst = "";
                }

                // With open_log set to 1, the request map and the reply are uploaded under
                // fill_user, even when the reply is empty.
                if (QdSdkManager.open_log.equals("1")) {
                    QdUploadLogManager.Upload(BindPhoneMustView.this.getContext(), regMap.toString(), rst, "fill_user");
                }
                if (rst.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(rst);
                        // getInt and getString throw JSONException when code or message is
                        // missing; the catch below only logs it.
                        int code = json.getInt("code");

                        String msg = json.getString("message").trim();

                        Log.e("bindphonerst===", "bindphonerst:" + msg);
                        // A non-zero code shows the server's msg_cn text.
                        if (code != 0) {

                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                        } else {
                            // Only the exact message bind_success counts as a completed bind.
                            if (msg.equals("bind_success")) {
                                Toast.makeText(mContext, TipMessSingle.three_success, Toast.LENGTH_LONG).show();
                                activityMgr.setMessBind(false);
                                CommMessage.GetSelectsign(mContext, ownerActivity);
                                // When result_bind_equal_real is set, the stored login result is
                                // reported and the dialog is closed; with no stored result the
                                // screen stays open.
                                if (LoginSwitchManage.getInstance().result_bind_equal_real) {

                                    Log.e("bindphonemanag", "bindphonemanag");
                                    if (loginResultSucc != null) {
                                        Log.e("bindphonesucc", "bindphonesucc");
                                        activityMgr.notifyLoginSuccess(loginResultSucc);
                                        activityMgr.finishDialogOrActivity();
                                    }
                                } else {
                                    Log.e("bindphonemanag1", "bindphonemanag1");
                                    // Otherwise authenticate_flag picks the next step: 0 reports
                                    // the login as above, 1 opens RealViewMust with false, and any
                                    // other value first calls calculForSign and then opens it with
                                    // true.
                                    if (LoginSwitchManage.getInstance().authenticate_flag == 0) {
                                        Log.e("bindphonemanag2", "bindphonemanag2");
                                        if (loginResultSucc != null) {
                                            Log.e("bindphonemanag3", "bindphonemanag3");
                                            activityMgr.notifyLoginSuccess(loginResultSucc);
                                            activityMgr.finishDialogOrActivity();
                                        }

                                    } else if (LoginSwitchManage.getInstance().authenticate_flag == 1) {
                                        activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                                    } else {
                                        LoginSwitchManage.getInstance().calculForSign(0, 1, "0", 3, 1, 0);
                                        activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                                    }
                                }

                            } else {
                                // Any other code-0 reply is taken as a sent code: message must
                                // itself be JSON, and its msg_cn, if non-empty, replaces the
                                // default notice that the code is valid for one hour.
                                JSONObject msgjson = new JSONObject(msg);
                                String msg_cn = msgjson.optString("msg_cn");
                                if (msg_cn != null && !msg_cn.equals("")) {
                                    Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
                                }

                                // The send button stays disabled until handler receives 0 from the
                                // countdown.
                                SendMess.setEnabled(false);
                                timer = new Timer();
                                TimerTask timerTask = new TimerTask() {

                                    // Sends 55, 54, down to 0, one value per second starting at
                                    // once, so the button unlocks about 55 seconds later; the
                                    // value is decremented on the Timer thread.
                                    int i = 55;

                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = i--;
                                        handler.sendMessage(msg);
                                    }
                                };
                                timer.schedule(timerTask, 0, 1000);
                            }


                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "Server returns error msg");
                        e.printStackTrace();
                    }
                }

            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
        };
        // The task starts before the waiting dialog is shown, and onPostExecute closes that
        // dialog.
        bindPhoneAsyncTask.execute();
        activityMgr.showWaitingDialog();
    }

    /**
     * 一键登陆
     */
    private void startLogin(String uname, String upass) {
        // Builds one-key login parameters from the given name and password; a null map stops with
        // a toast.
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, upass, "login");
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
                activityMgr.cancelWaitingDialog();
                // A null reply becomes empty, so the next check treats both as having no
                // connection (当前网络无连接).
                if (rst == null) {
                    rst = "";
                }
                if (rst == null || "".equals(rst)) {
                    Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(rst);
                    int code = json.getInt("code");
                    String msg = json.getString("message");
                    // On code 0, a non-empty message is parsed as JSON holding uid, ticket and
                    // time; optString yields an empty string for any missing key.
                    if (code == 0) {
                        CommMessage.GetSelectsign(mContext, ownerActivity);
                        String user_id = "";
                        String token = "";
                        String time = "";
                        String need_bind_flag = "";

                        if (!msg.equals("")) {
                            JSONObject msgjson = new JSONObject(msg);
                            if (msgjson != null) {
                                user_id = msgjson.optString("uid");
                                token = msgjson.optString("ticket");
                                time = msgjson.optString("time");

                                try {
                                    // auid is stored through CommMessage.SetApuId; a failure here
                                    // is only logged, so the login result is still sent.
                                    String apuid = msgjson.optString("auid");
                                    CommMessage.SetApuId(apuid);

                                } catch (Exception e) {
                                    Log.e("SdkApuid", "SdkApuid is null");
                                    e.printStackTrace();
                                }

                                // need_bind_flag is always empty here, and the result goes to the
                                // static LoginViewDialog notifier with mContext.
                                QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);

                                LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
                            }
                        } else {
                            // A code-0 reply with an empty message shows msg_cn from the outer
                            // JSON; getString throws if that key is absent.
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any non-zero code shows a generic server-error toast.
                        Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                // Both tasks report this view's owner activity to SdkAsyncTask.
                return BindPhoneMustView.this.ownerActivity;
            }
        };
        loginSyncTask.execute();
        activityMgr.showWaitingDialog();
    }
}

/*
 * Runs a phone-number registration screen where the user enters a phone number, a verification
 * code and a letters-and-digits password, requests a code, then submits the registration.
 * doBindCodeRequest sends both the code request (action 0) and the registration (action 1) through
 * one background task. On a register_success reply it hands the phone and password to
 * RegisterSuccess, which logs in with them, stores the account locally, and then either reports
 * login success or pushes a real-name view. A Timer feeding the Handler drives the resend
 * countdown on the send-code button, and a 1500 ms debounce in onClick guards every button.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import cn.obvifen.sdk.common.utils.ResourceUtil;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**快速注册接口*/
public class QuickRegisterView extends BaseView {
    /**
     * Width in dip; the height constant is WRAP_CONTENT, so only the width is fixed.
     */
    public static final int REGISTER_VIEW_WIDHT_IN_DIP = 440;
    public static final int REGISTER_VIEW_HEIGHT_IN_DIP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private Context mContext;
    IActivityManager activityMgr;
    SdkAsyncTask<String> bbregisterTask;
    /**
     * Time in milliseconds of the latest click, read by the debounce in onClick; starting at 0
     * lets the first click always pass.
     */
    private long lastTime = 0;
    SdkAsyncTask<String> registerAsyncTask = null;
    SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;
    String generatedAccount;
    private Activity ownerActivity;
    SdkAsyncTask<String> registerPhoneAsyncTask;
    SdkAsyncTask<String> loginSyncTask = null;

    private EditText mobile_username_input;
    private EditText mobile_password_input;
    private EditText mobile_mess_input;
    private ImageView registcancle;
    private ImageView agree_agreemrnt;
    private ImageView eyeimg;
    private TextView mSendMess;
    private TextView UserRegistBtn;
    private TextView obvifen_haveaccount;
    private TextView registsure;
    private TextView agree_agreemrnt_message;

    /**
     * Read only by the submit branch of onClick and flipped together with the checkbox drawable.
     */
    private boolean isagree = true;//是否同意声明协议，默认同意；
    DBHelper dbHelper;
    Timer timer;
    Handler handler;
    /**
     * Authenticate value from the register_success reply, kept so the later login reply can pass
     * it to LoginSwitchManage.calculForSign; it stays 0 until a registration succeeds.
     */
    private int save_intauthenticate = 0;

    /**
     * This constructor sets no widgets, mContext or activityMgr, so only the two-argument
     * constructor yields a working screen.
     */
    public QuickRegisterView(Context context) {
        super(context);
    }

    public QuickRegisterView(Activity cActivity, IActivityManager activityMgr) {
        // The layout is looked up by resource name at run time, so it must contain every id that
        // initView looks up.
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_quickregister"));
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;
        dbHelper = DBHelper.getInstance(mContext);
        // initView runs before the handler exists; nothing posts to the handler until a code
        // request succeeds and starts the timer.
        initView();
        /**处理拼接时间的handler*/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what carries the seconds left. A positive value shows the countdown with two
                // digits, and 0 re-enables the button and stops the timer. Example: the task sends
                // 55, 54, ..., 1, and the tick at 55000 ms sends 0.
                if (msg.what > 0) {
                    mSendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    // timer is assigned only when a code request succeeds, and only that timer
                    // posts here, so it is set by the time 0 arrives.
                    timer.cancel();
                }
            }
        };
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

    //初始化view
    private void initView() {
        agree_agreemrnt = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_agree_sign"));
        agree_agreemrnt.setOnClickListener(this);
        agree_agreemrnt_message = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_agreement"));
        agree_agreemrnt_message.setOnClickListener(this);
        mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_mobile_send_message"));
        mSendMess.setOnClickListener(this);
        mSendMess.setClickable(true);
        UserRegistBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_normal_regist1"));
        UserRegistBtn.setOnClickListener(this);
        registsure = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_login_confirm_me"));
        registsure.setOnClickListener(this);
        registcancle = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_login_cancle_me"));
        registcancle.setOnClickListener(this);
        obvifen_haveaccount = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_haveaccount"));
        obvifen_haveaccount.setOnClickListener(this);
        mobile_username_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_mobile_regist_user"));
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen editor in
        // landscape, so the form stays visible.
        mobile_username_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mobile_password_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_mobile_login_password"));
        mobile_password_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        //密码为字母和数字的组合
        mobile_password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Removes every character outside a-z, A-Z and 0-9, then trims. Example: typing
                // "ab#1" leaves "ab1" with the cursor at position 3. The setText call fires this
                // listener again, but the text is then unchanged, so the equals check ends the
                // recursion.
                String editable = mobile_password_input.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if (!editable.equals(str)) {
                    mobile_password_input.setText(str);
                    mobile_password_input.setSelection(str.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        mobile_mess_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_mobile_regist_mess"));
        mobile_mess_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        eyeimg = (ImageView) findViewById(ResUtil.getId(mContext, "eyeimg"));
        // The eye starts unselected, so the first tap on it takes the else branch in onClick.
        eyeimg.setSelected(false);
        eyeimg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click within 1500 ms of the previous one is dropped, and the dropped click still
        // updates lastTime. Clicks that keep coming less than 1500 ms apart are therefore all
        // ignored until a gap of at least 1500 ms.
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastTime < 1500) {
            lastTime = nowTime;
            return;
        }
        lastTime = nowTime;
        int vid = v.getId();
        if (vid == ResUtil.getId(mContext, "obvifen_login_agree_sign")) {//是否同意协议
            if (!isagree) {//勾选按钮
                agree_agreemrnt.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxtrue"));
            } else {//取消勾选
                agree_agreemrnt.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxfalse"));
            }
            // Flipped after the drawable change, so the branch above reads the previous state: an
            // unchecked box gets the true drawable.
            isagree = !isagree;
        } else if (vid == ResUtil.getId(mContext, "obvifen_agreement")) {//跳转到服务条款网页
            String url = "http://sdk.example/api/protocol/register_protocol.html";
            ProtocolView.start(mContext, url, "");
        } else if (vid == ResUtil.getId(mContext, "obvifen_normal_regist1")) {//切换到普通注册
            activityMgr.popViewFromStack();
            // The current view is popped first. RegisterWay "1" pushes the account-register view
            // at once; any other value asks the server in BeRegisterCheck, whose result pops once
            // more before pushing the chosen view.
            if (CommMessage.getRegisterWay().equals("1")) {//强制绑定走普通注册
                activityMgr.pushViewToStack(new RegisterAccountView(ownerActivity, activityMgr));
            } else {
                BeRegisterCheck();
            }
        } else if (vid == ResUtil.getId(mContext, "obvifen_login_confirm_me")) {//注册提交按钮
            // Only submission requires the agreement box; requesting a code does not.
            if (!isagree) {
                Toast.makeText(getContext(), TipMessSingle.four_noragree, Toast.LENGTH_LONG).show();
                return;
            }
            doBindCodeRequest(1);
        } else if (vid == ResUtil.getId(mContext, "obvifen_login_cancle_me")) {//关闭按钮
            activityMgr.NewpopViewFromStack();
        } else if (vid == ResUtil.getId(mContext, "obvifen_mobile_send_message")) {//获取验证码
            doBindCodeRequest(0);
        } else if (vid == ResUtil.getId(mContext, "obvifen_haveaccount")) {//已有账号？直接登录
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
            return;
        } else if (vid == ResUtil.getId(mContext, "eyeimg")) {
            // Tapping while selected shows the password as visible text with the off icon; tapping
            // while unselected hides it with the on icon.
            if (eyeimg.isSelected()) {
                eyeimg.setSelected(false);
                eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
                mobile_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                eyeimg.setSelected(true);
                eyeimg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
                mobile_password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    /**
     * Asks the server whether this device must register with a phone, then replaces the current
     * view with the matching register view. The task returns "0" for status 1000 and "1" for
     * status 1010, for any other status, or for an unparsable reply. It returns "" when the
     * request parameters could not be built.
     */
    private void BeRegisterCheck() {
        bbregisterTask = new SdkAsyncTask<String>() { //是否绑定手机号
            @Override
            protected String doInBackground() {
                Map<String, String> params = ObvifenBaseInfo.getInstance().RegisterWparams(mContext);
                if (params == null) {
                    Log.e("sdkll", "BeRegisterCheck 请求数据为空");
                } else {
                    String returndata = HttpReq.doRequestTimeout("http://sdk.example/api/check_device.php", params, 3);
                    try {
                        JSONObject json = new JSONObject(returndata);
                        int code = json.getInt("status_code");
                        if (code == 1000) {
                            Log.e("sdkll", "查询成功，不需强制绑定手机号");
                            // Only the 1000 and 1010 cases store the register way, which later
                            // clicks read in onClick.
                            CommMessage.setRegisterWay("0");
                            return "0";
                        } else if (code == 1010) {
                            Log.e("sdkll", "查询成功，需要强制绑定手机号");
                            CommMessage.setRegisterWay("1");
                            return "1";
                        } else {
                            // Other statuses show the server's msg_cn text. A Toast must be shown
                            // on the UI thread, so it is posted through the owner activity, and
                            // the flow falls back to the phone-binding view.
                            final String message = json.getString("msg_cn");
                            ownerActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                }
                            });
                            return "1";
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or lacks status_code, lands here and also
                        // chooses the phone-binding view.
                        Log.e("sdkll", "getRegisterWW return string is:" + returndata);
                        e.printStackTrace();
                        return "1";
                    }
                }
                return "";
            }

            @Override
            protected void onPostExecute(String rst) {
                // The waiting dialog is closed in every case, including the empty result that
                // leaves the screen as it is.
                activityMgr.cancelWaitingDialog();
                if (rst == null || rst.equals("")) {
                    return;
                } else {
                    // "0" opens the register view without a phone; "1" opens the phone-binding
                    // account view.
                    if (rst.equals("0")) {
                        activityMgr.NewpopViewFromStack();
                        activityMgr.pushViewToStack(new RegisterAccountNoPhoneView(ownerActivity, activityMgr));
                    } else {
                        activityMgr.NewpopViewFromStack();
                        activityMgr.pushViewToStack(new RegisterAccountView(ownerActivity, activityMgr));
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
        bbregisterTask.execute();
        // The dialog is shown right after execute and closed in onPostExecute.
        activityMgr.showWaitingDialog();
    }


    @Override
    public void stopSyncTask(boolean stop) {
        // Cancels the register, generated-account and login tasks when they exist, passing the
        // stop flag to each cancel call.
        if (registerAsyncTask != null)
            registerAsyncTask.cancel(stop);
        if (getAccountAsyncTask != null) {
            getAccountAsyncTask.cancel(stop);
        }
        if (loginSyncTask != null) {
            loginSyncTask.cancel(stop);
        }
    }


    /**
     * 注册
     */
    public void doBindCodeRequest(int action) {
        // Checks run in this order: phone format, network, then, for action 1 only, a non-empty
        // code and a valid password. Each failure shows a toast and returns before any request;
        // action 0 needs only the phone number.
        final String password = mobile_password_input.getText().toString().trim();
        final String uphone = mobile_username_input.getText().toString().trim();
        String mess = mobile_mess_input.getText().toString().trim();
        String mobile_format = Checker.checkPhoneNumber(uphone, mContext);
        if (!mobile_format.equals(Checker.IS_OK)) {
            Toast.makeText(mContext, TipMessSingle.five_mobilenil, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        if (action == 1) {
            if (mess.equals("")) {
                Toast.makeText(mContext, TipMessSingle.five_codenil, Toast.LENGTH_SHORT).show();
                return;
            }
            String password_format = Checker.checkPassword(password, mContext);
            if (!password_format.equals(Checker.IS_OK)) {
                Toast.makeText(getContext(), TipMessSingle.five_passnil, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Both parameter maps include the device MAC. Action 0 builds code-request params from the
        // phone; any other action builds registration params from phone, password and code.
        String mac = ObvifenBaseInfo.getInstance().getLocalMacAddress(mContext);
        Map<String, String> tempMap = null;
        if (action == 0) {
            tempMap = ObvifenBaseInfo.getInstance().getRegistedMobileParams(getContext(), uphone, mac);
        } else {
            tempMap = ObvifenBaseInfo.getInstance().sendRegistedMobileParams(getContext(), uphone, password, mess, mac);
        }
        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Copied into a final local so the anonymous task can read it.
        final Map<String, String> regMap = tempMap;
        registerPhoneAsyncTask = new SdkAsyncTask<String>() {

            @Override
            protected String doInBackground() {
                return HttpReq.doRegisterPhoneRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {
                // A null reply becomes "" so the log upload and the empty check below treat it as
                // a network error.
                if (rst == null)
                    rst = "";
                // The request map and reply are uploaded only when open_log is "1".
                if (QdSdkManager.open_log.equals("1"))
                    QdUploadLogManager.Upload(getContext(), regMap.toString(), rst, "fill_user");
                if (null != rst && !rst.equals("")) {
                    int code = -1;
                    try {
                        JSONObject json = new JSONObject(rst);
                        code = json.getInt("code");
                        String msg = json.getString("message").trim();
                        int intauthenticate = 0;
                        // With code 0 the message field is itself a JSON string, and its type
                        // picks the outcome; types other than the two handled change nothing on
                        // screen.
                        if (code == 0) {
                            JSONObject msgjson = new JSONObject(msg);
                            Log.i("obvifenPhoneRegister", "returnMessage:" + msg.toString());
                            String type = msgjson.optString("type");
                            if (type.equals("get_code_success")) {//成功返回消息
                                msg = msgjson.optString("msg_cn");
                                if (msg != null && !msg.equals("")) {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
                                }
                                // The send button stays disabled until the handler receives 0. The
                                // first tick fires at once and then one every 1000 ms, so this
                                // takes about 55 seconds.
                                mSendMess.setEnabled(false);
                                timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    // Counter owned by this task; it changes only on the timer
                                    // thread, and each value reaches the UI thread inside a
                                    // Message.
                                    int i = 55;

                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = i--;
                                        handler.sendMessage(msg);
                                    }
                                };
                                timer.schedule(timerTask, 0, 1000);
                            } else if (type.equals("register_success")) {
                                // save_intauthenticate is set before RegisterSuccess because the
                                // login reply handler reads it when working out the switches.
                                CommMessage.getRegisterWW(mContext);
                                intauthenticate = msgjson.optInt("authenticate");
                                save_intauthenticate = intauthenticate;
                                String uid = msgjson.optString("uid");
                                RegisterSuccess(uid, uphone, password);
                                // The login in RegisterSuccess runs in the background, so this
                                // register callback fires before the login reply is handled.
                                QdSdkManager.getInstance().CallRegister(0, "mobile");//注册调用
                            }
                        } else {
                            // A non-zero code reads msg_cn at the top level; a missing key throws
                            // a JSONException, which is caught and logged below.
                            msg = json.getString("msg_cn");
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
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
        registerPhoneAsyncTask.execute();
    }

    /**
     * 注册成功后，返回uid及平台用户名，获取sign
     */
    private void RegisterSuccess(String uid, String uname, String upass) {
        // Logs in with the phone number and password just registered, using params built for the
        // "login" action. A null map stops here with a toast and starts no request.
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParams(getContext(), uname, upass, "login");
        if (params == null) {
            Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        }
        loginSyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return HttpReq.doRequest(params);
            }

            @Override
            protected void onPostExecute(String rst) {
                // The dialog was shown by this method after execute, so it is closed before the
                // reply is examined.
                activityMgr.cancelWaitingDialog();
                if (rst == null)
                    rst = "";
                if (QdSdkManager.open_log.equals("1"))
                    QdUploadLogManager.Upload(getContext(), params.toString(), rst, "login");
                if (rst != null && !"".equals(rst)) {
                    int code = -1;
                    try {
                        JSONObject json = new JSONObject(rst);
                        code = json.getInt("code");
                        String msg = json.optString("message");
                        // Code 0 with a non-empty nested message carries the login data; an empty
                        // message skips all of it and returns without closing the view.
                        if (code == 0) {//登录成功
                            String user_id = "", token = "", time = "", cmCert = "";
                            int need_bind_flag = 0;
                            int bind_to_real = 0;
                            int canchange = 0;
                            if (msg != null && !msg.equals("")) {
                                JSONObject msgjson = new JSONObject(msg);
                                if (null != msgjson) {
                                    user_id = msgjson.optString("uid");
                                    token = msgjson.optString("ticket");
                                    time = msgjson.optString("time");
                                    need_bind_flag = msgjson.optInt("need_bind");
                                    cmCert = msgjson.optString("cm");
                                    CommMessage.setCmCert(cmCert);
                                    canchange = msgjson.optInt("change_authenticate_table");
                                    bind_to_real = msgjson.optInt("pass_authenticate");
                                    // The switches are cleared before calculForSign, so values
                                    // from an earlier login do not carry over. The authenticate
                                    // value saved from the registration reply goes in as the
                                    // fourth argument.
                                    LoginSwitchManage.getInstance().clearSwitch();
                                    LoginSwitchManage.getInstance().calculForSign(need_bind_flag, 1, cmCert, save_intauthenticate, canchange, bind_to_real);
                                    try {
                                        // A missing auid gives an empty string from optString and
                                        // is stored as is.
                                        String apuid = msgjson.optString("auid");
                                        CommMessage.SetApuId(apuid);
                                    } catch (Exception ex) {
                                        Log.e("SdkApuid", "SdkApuid is null");
                                        ex.printStackTrace();
                                    }

                                    // The account is recorded twice: once in AccountHelper's local
                                    // list, and once in the database with auto_login set to 1. The
                                    // database row is updated when it exists and inserted when it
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
                                        dbHelper.updateAccount(s_acct);
                                    } else {
                                        dbHelper.insertNewAccount(s_acct);
                                    }
                                    CommMessage.GetSwitchCode(ownerActivity, ownerActivity);
                                    QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", "" + need_bind_flag);
                                    // Stores the credentials with result_authenticate as text,
                                    // which calculForSign set above.
                                    ObvifenBaseInfo.getInstance().SetLoginAuMess(uname, upass, LoginSwitchManage.getInstance().result_authenticate + "");
                                    if (LoginSwitchManage.getInstance().result_bind_equal_real) {//如果绑定与实名同时展开，则直接登录成功。
                                        activityMgr.notifyLoginSuccess(loginResult);
                                        activityMgr.finishDialogOrActivity();
                                    } else {
                                        CommMessage.GetSelectsign(mContext, ownerActivity);
                                        // A non-zero result_authenticate opens the real-name view
                                        // instead of finishing. Value 3 passes true to
                                        // RealViewMust and any other non-zero value passes false;
                                        // with 0 the login is reported and the dialog or activity
                                        // closes.
                                        if (LoginSwitchManage.getInstance().result_authenticate != 0) {
                                            CommMessage.SetHaverReal(true);
                                            CommMessage.setRealType("register");
                                            //强制实名
                                            if (LoginSwitchManage.getInstance().result_authenticate == 3) {
                                                activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                                            } else {
                                                activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                                            }
                                        } else {
                                            activityMgr.notifyLoginSuccess(loginResult);
                                            activityMgr.finishDialogOrActivity();
                                        }
                                    }
                                }
                            }
                            // Returns after any code 0 reply, whatever the nested message held.
                            return;
                        } else {
                            // A failed login shows the server's msg_cn text and leaves this view
                            // in place.
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty reply shows the network-error string resource through activityMgr.
                    activityMgr.showToastMsg(ResourceUtil.getStringFromRes(getContext(), ResUtil.getStringId(mContext, "obvifen_netwrok_error")));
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
        loginSyncTask.execute();
        activityMgr.showWaitingDialog();
    }
}

/*
 * Implements a registration screen where the user enters a username, password and mobile number,
 * asks for a verification code, then registers and is logged in straight away. Clicks route
 * through onClick into doBindCodeRequest. That method validates the input and runs one background
 * request, either to send the code (action 0) or to register (action 1). A successful code request
 * starts a Timer whose ticks are posted to a Handler that counts the send button down. A
 * successful registration stores the returned authenticate value in save_intauthenticate and calls
 * RegisterSuccess, whose login task reads that value when choosing between finishing login and
 * pushing a RealViewMust view, with all navigation going through the shared IActivityManager view
 * stack.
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

/**
 * A BaseView whose layout is looked up by name at construction; it acts as the click listener for
 * most of its controls, and onClick tells them apart by id.
 */
public class RegisterAccountView extends BaseView {

    private TextView registsure;
    private TextView mSendMess;
    private TextView obvifen_callcustom;
    private TextView obvifen_certification;
    private TextView agreement;
    /**
     * Authenticate value from a successful registration reply; the login callback in
     * RegisterSuccess passes it to LoginSwitchManage.calculForSign, so it must be set before that
     * login starts.
     */
    private int save_intauthenticate = 0;


    private EditText bb_user_txt;
    private EditText bb_password_txt;
    private EditText bb_mobile_txt;
    private EditText bb_mess_code;

    private ImageView registcancle;
    private ImageView checkbox;
    private ImageView et_eye;
    /**
     * Agreement checkbox state; it starts true, so registration is allowed until the user unticks
     * the box.
     */
    private boolean isagree = true;
    Context mContext;
    IActivityManager activityMgr;
    SdkAsyncTask<String> registerAsyncTask = null;
    SdkAsyncTask<GeneratedAccountResult> getAccountAsyncTask = null;
    String generatedAccount;
    DBHelper dbHelper;
    private Activity ownerActivity;
    /**
     * A new Timer is created on each successful code request, and the handler cancels it once the
     * countdown reaches zero.
     */
    Timer timer;
    /**
     * Time of the last click, accepted or ignored, used by onClick to drop clicks that come too
     * quickly.
     */
    private long lastTime = 0;
    /**
     * Built in the constructor with the default Handler constructor, so its messages run on the
     * thread that built the view, which lets ticks from the Timer thread update the send button.
     */
    Handler handler;


    @Override
    public void stopSyncTask(boolean checkRunning) {
        // Cancels each of registerAsyncTask, getAccountAsyncTask and loginSyncTask that is
        // non-null, passing checkRunning straight through to cancel.
        if (registerAsyncTask != null)
        {
            registerAsyncTask.cancel(checkRunning);
        }
        if(getAccountAsyncTask != null){
            getAccountAsyncTask.cancel(checkRunning);
        }
        if(loginSyncTask != null){
            loginSyncTask.cancel(checkRunning);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
        // Keeps the shared CommMessage.sifReturnLoginView flag true only while this view is
        // attached; onDetachedFromWindow sets it back to false.
        CommMessage.sifReturnLoginView = true;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommMessage.sifReturnLoginView = false;
    }

    public RegisterAccountView(Activity cActivity, IActivityManager activityMgr) {
        // Inflation and resource lookups use the activity's base context, while the activity
        // itself is kept in ownerActivity for the async tasks and for views pushed onto the stack.
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_registeraccount"));
        this.mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        this.ownerActivity = cActivity;
        this.dbHelper = DBHelper.getInstance(mContext);
        // initView runs before the handler is created, and both come before any click or timer
        // tick can arrive that would use them.
        initView();

        // Counts down the resend button; re-enables it when the count reaches zero
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ticks arrive with values from 55 down to 0, one per second; a positive value is
                // shown zero-padded to two digits, so 7 prints as 07.
                if (msg.what > 0) {
                    mSendMess.setText(String.format("请%02d秒后重试", msg.what));
                } else {
                    // At 0 the button text is reset, the button is re-enabled and the Timer is
                    // cancelled, so no further ticks follow.
                    mSendMess.setText("重新获取");
                    mSendMess.setEnabled(true);
                    timer.cancel();
                }

            }

        };
    }

    /**
     * Builds only the base view: initView is not called, and mContext, activityMgr, ownerActivity
     * and handler stay null.
     */
    public RegisterAccountView(Context context)
    {
        super(context);
    }

    private void initView()
    {
        mSendMess = (TextView)findViewById(ResUtil.getId(mContext, "bb_code_send"));
        mSendMess.setOnClickListener(this);
        mSendMess.setClickable(true);
        registsure = (TextView)findViewById(ResUtil.getId(mContext, "bb_register_confirm"));
        registsure.setOnClickListener(this);
        registcancle = (ImageView)findViewById(ResUtil.getId(mContext, "bb_register_cancle"));
        registcancle.setOnClickListener(this);
        bb_user_txt = (EditText)findViewById(ResUtil.getId(mContext, "et_account"));
        bb_user_txt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        bb_user_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Strips every character that is not an ASCII letter or digit as the user types,
                // then moves the cursor to the end of the cleaned text; for example, typing ab_c
                // leaves abc.
                String editable = bb_user_txt.getText().toString();
                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                // Calling setText re-enters this watcher, but the second pass finds nothing to
                // strip and skips setText, so the recursion stops after one level.
                if(!editable .equals(str)){
                    bb_user_txt .setText(str);
                    //设置新的光标所在位置
                    bb_user_txt .setSelection(str.length());
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bb_password_txt = (EditText)findViewById(ResUtil.getId(mContext, "et_pass"));
        bb_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
        bb_password_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same letter-and-digit filter as the username field, applied to the password as
                // it is typed.
                String editable = bb_password_txt.getText().toString();

                String regEx = "[^a-zA-Z0-9]";
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(editable);
                String str = m.replaceAll("").trim();
                if(!editable .equals(str)){
                    bb_password_txt .setText(str);
                    //设置新的光标所在位置
                    bb_password_txt .setSelection(str.length());
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bb_mobile_txt = (EditText)findViewById(ResUtil.getId(mContext, "et_phone"));
        bb_mess_code = (EditText)findViewById(ResUtil.getId(mContext, "et_iden"));
        obvifen_callcustom = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_callcustom"));
        obvifen_certification = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_certification"));
        checkbox = (ImageView)findViewById(ResUtil.getId(mContext, "checkbox"));
        obvifen_callcustom.setOnClickListener(this);
        obvifen_certification.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        agreement = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_agreement"));
        agreement.setOnClickListener(this);
        et_eye = (ImageView) findViewById(ResUtil.getId(mContext, "et_eye"));
        et_eye.setSelected(false);

        et_eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each tap flips the selected state. Leaving the selected state switches the field
                // to the visible-password input type with the eye_off image, and entering it
                // switches back to the masked password type with the eye_on image.
                if (et_eye.isSelected()) {
                    et_eye.setSelected(false);
                    et_eye.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
                    bb_password_txt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    et_eye.setSelected(true);
                    et_eye.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
                    bb_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }


    /**
     * Task for the most recent code or register request; each doBindCodeRequest call that reaches
     * the network replaces this reference.
     */
    SdkAsyncTask<String> registerPhoneAsyncTask = null;
    @Override
    public void onClick(View v) {
        // Ignore clicks that come within 1.5 seconds of the previous one
        long nowTime = System.currentTimeMillis();
        // A click within 1500 ms of the previous one is dropped but still updates lastTime, so a
        // run of taps under 1.5 s apart keeps being ignored; taps at 0, 1.0 and 2.0 s accept only
        // the first.
        if (nowTime - lastTime < 1500){
            lastTime = nowTime;
            return;
        }
        lastTime = nowTime;
        // Each branch compares the id with a resource id looked up by name, so the layout must use
        // these id names.
        int vid = v.getId();
        if ( vid == ResUtil.getId(mContext, "bb_register_confirm"))
        {
            // Only registration is gated on the agreement box; the code request below is not.
            if (!isagree) {
                Toast.makeText(getContext(), TipMessSingle.four_noragree,Toast.LENGTH_LONG).show();
                return ;
            }
            doBindCodeRequest(1);
        }
        else if ( vid == ResUtil.getId(mContext, "bb_register_cancle"))
        {
            // Both this button and the custom link further down replace this view with a
            // LoginView, but this branch pops with NewpopViewFromStack and that one with
            // popViewFromStack.
            activityMgr.NewpopViewFromStack();
            activityMgr.pushViewToStack(new LoginView(this.ownerActivity,activityMgr));
        }
        else if ( vid ==  ResUtil.getId(mContext, "bb_code_send"))
        {

            doBindCodeRequest(0);
        }
        else if ( vid == ResUtil.getId(mContext, "obvifen_callcustom"))
        {
            activityMgr.popViewFromStack();
            activityMgr.pushViewToStack(new LoginView(this.ownerActivity,activityMgr));
        }
        else if ( vid == ResUtil.getId(mContext, "obvifen_certification")) {
            activityMgr.NewpopViewFromStack();
            // Replaces this view with a QuickRegisterView, popping with NewpopViewFromStack as the
            // cancel button does.
            activityMgr.pushViewToStack(new QuickRegisterView(this.ownerActivity,activityMgr));
        }
        else if ( vid == ResUtil.getId(mContext, "checkbox")) {
            if (!isagree)
            {
                // The image is chosen from the old state and isagree is flipped afterwards, so a
                // tick image shows exactly when isagree becomes true.
                checkbox.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxtrue"));
            }
            else
            {
                checkbox.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_checkboxfalse"));
            }
            isagree = !isagree;
        }
        else if(vid == ResUtil.getId(mContext, "obvifen_agreement"))
        {
            String url = "http://sdk.user.example/api/protocol/register_protocol.html";
            // Opens the registration protocol page in a ProtocolView using the application
            // context, with an empty third argument.
            ProtocolView.start(mContext,url,"");
        }
    }

    /**
     * action 0 requests a verification code, action 1 registers with the entered code.
     */
    public void doBindCodeRequest(int action) {
        // All four fields are trimmed before they are checked and before they are passed on to the
        // parameter builders.
        String username = bb_user_txt.getText().toString().trim();
        String password = bb_password_txt.getText().toString().trim();
        String mobile = bb_mobile_txt.getText().toString().trim();
        String code = bb_mess_code.getText().toString().trim();
        // Checks run in the order username, password, mobile, then code; the first failure shows
        // its toast and ends the call, so at most one error shows per click.
        String user_rst = Checker.checkUsername(username,getContext());
        if ( !user_rst.equals(Checker.IS_OK))
        {
            Toast.makeText(getContext(), TipMessSingle.four_usernil,Toast.LENGTH_LONG).show();
            return;
        }
        String pass_rst = Checker.checkPassword(password,getContext());
        if ( !pass_rst.equals(Checker.IS_OK))
        {
            Toast.makeText(getContext(), TipMessSingle.five_passnil,Toast.LENGTH_LONG).show();
            return;
        }
        String mobile_format = Checker.checkPhoneNumber(mobile,mContext);
        if ( !mobile_format.equals(Checker.IS_OK))
        {
            Toast.makeText(mContext, TipMessSingle.five_mobilenil,Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is required only when registering; a code request sends the username, password
        // and mobile without it.
        if (action == 1) {
            if (code == null || code.equals("")) {
                Toast.makeText(mContext, TipMessSingle.five_codenil,Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // When there is no network, nothing is sent and only a toast is shown.
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr,Toast.LENGTH_LONG).show();
        }
        else
        {
            Map<String,String> regMap=null;
            // Both parameter maps come from ObvifenBaseInfo; a null map stops the request with a
            // toast before any task is created.
            if (action == 0) {
                regMap = ObvifenBaseInfo.getInstance().BBregisterGetCode(getContext(), username, password, mobile);
            }else{
                regMap = ObvifenBaseInfo.getInstance().BBregister(getContext(), username, password, mobile,code);
            }

            if (regMap == null)
            {
                Toast.makeText(mContext, "传入参数有误...",Toast.LENGTH_SHORT).show();
                return;
            }
            // Final copy so the anonymous task below can capture the chosen map.
            final Map<String, String> BDregMap = regMap;

            registerPhoneAsyncTask = new SdkAsyncTask<String>() {

                @Override
                protected String doInBackground() {
                    return HttpReq.doBBregister(BDregMap);
                }

                @Override
                protected void onPostExecute(String rst) {
                    // A null reply is turned into an empty string, so it falls through to the
                    // network-error toast in the last else.
                    if (rst == null)
                    {
                        rst = "";
                    }
                    if (null != rst && !rst.equals(""))
                    {
                        String uid = "";
                        try {
                            Log.e("action", "action"+rst);
                            JSONObject json=new JSONObject(rst);
                            int code = json.getInt("status_code");
                            // Only status_code 1000 counts as success; any other code shows the
                            // server's msg_cn and stops.
                            if (code != 1000) {
                                String msg = json.getString("msg_cn").trim();
                                Toast.makeText(mContext, msg,Toast.LENGTH_LONG).show();
                                return;
                            }
                            // action is captured from the enclosing call, so each task handles the
                            // reply for the request it sent.
                            if (action == 0) {
                                Log.e("action0", "action0"+rst);
                                // content holds a JSON object encoded as a string, so it is parsed
                                // a second time to read msg_cn; an empty msg_cn shows a fixed
                                // message instead.
                                String msg = json.getString("content");
                                JSONObject msgjson = new JSONObject(msg);
                                String msg_cn = msgjson.optString("msg_cn");
                                if (msg_cn != null && !msg_cn.equals("")) {
                                    Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(mContext, "获取成功，验证码有效时间为1小时",Toast.LENGTH_LONG).show();
                                }

                                // The send button stays disabled during the countdown. The task
                                // sends i and then decrements it, starting at once and repeating
                                // every 1000 ms, so the handler sees 55, 54, down to 1, and after
                                // 55 seconds sees 0, which ends the countdown.
                                mSendMess.setEnabled(false);
                                timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    int i = 55;
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = i--;
                                        handler.sendMessage(msg);
                                    }
                                };
                                timer.schedule(timerTask,0, 1000);

                            }else if (action == 1) {
                                String msg = json.getString("content");
                                JSONObject msgjson = new JSONObject(msg);
                                int intauthenticate = 0;
                                // optInt gives 0 when authenticate is absent; the value is stored
                                // before RegisterSuccess so the login callback can hand it to
                                // calculForSign.
                                intauthenticate = msgjson.optInt("authenticate");
                                save_intauthenticate = intauthenticate;
                                uid = msgjson.optString("uid");
                                // Starts the automatic login with the entered credentials, then
                                // reports the registration to QdSdkManager with 0 and the mobile
                                // tag.
                                RegisterSuccess(uid,username,password);
                                QdSdkManager.getInstance().CallRegister(0,"mobile");
                            }
                        } catch (JSONException e) {
                            // A JSONException in either branch, from a malformed reply or a
                            // missing required field, shows the same fixed toast.
                            Toast.makeText(mContext, "注册已达到上限",Toast.LENGTH_LONG).show();
                            Log.d("BindPhone", "registed phone returns error msg");
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        Toast.makeText(mContext, TipMessSingle.ten_networkerr,Toast.LENGTH_LONG).show();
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
    }


    // Logs in with the newly registered account
    SdkAsyncTask<String> loginSyncTask = null;
    /**
     * Logs in with the just-registered username and password; the user id stored afterwards is
     * taken from the login reply.
     */
    private void RegisterSuccess(String uid,String uname,String upass){
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParams(getContext(), uname, upass, "login");
        // A null parameter map stops with a toast before any request is sent or waiting dialog is
        // shown.
        if (params == null) {
            Toast.makeText(getContext(), "传入参数有误...", Toast.LENGTH_LONG).show();
            return ;
        }

        loginSyncTask = new SdkAsyncTask<String>() {


            @Override
            protected String doInBackground() {
                return HttpReq.doRequest(params);

            }

            @Override
            protected void onPostExecute(String rst) {
                // The waiting dialog shown after execute is dismissed first, so every path below,
                // including the early returns, leaves it closed.
                activityMgr.cancelWaitingDialog();
                if (rst == null) {
                    rst = "";
                }

                // When QdSdkManager.open_log is 1, the request parameters and the raw reply are
                // uploaded under the login tag, including when the reply is empty.
                if(QdSdkManager.open_log.equals("1")) {
                    QdUploadLogManager.Upload(RegisterAccountView.this.getContext(),params.toString(),rst,"login");
                }

                // An empty reply, which includes a null one, shows the network-error string from
                // resources and stops.
                if (rst.equals("")) {
                    activityMgr.showToastMsg(ResourceUtil.getStringFromRes(RegisterAccountView.this.getContext(), ResUtil.getStringId(mContext,
                            "obvifen_netwrok_error")));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(rst);
                    // This reply marks success with code 0, unlike the registration reply's
                    // status_code 1000; any other code shows msg_cn.
                    int code = json.getInt("code");
                    String msg = json.optString("message");
                    if (code != 0) {
                        String msg_cn = json.getString("msg_cn");
                        Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                    } else {

                        String user_id = "";
                        String token = "";
                        String time = "";
                        int need_bind_flag = 0;
                        int bind_to_real = 0;
                        int canchange = 0;
                        JSONObject msgjson = null;
                        String cmCert = "";
                        // On success the payload is the message field, itself a JSON string; when
                        // it is empty the callback returns with nothing saved or reported.
                        if (msg.equals("")) {
                            return;
                        }
                        msgjson = new JSONObject(msg);
                        user_id = msgjson.optString("uid");
                        token = msgjson.optString("ticket");
                        time = msgjson.optString("time");

                        need_bind_flag = msgjson.optInt("need_bind");
                        cmCert = msgjson.optString("cm");
                        CommMessage.setCmCert(cmCert);
                        canchange = msgjson.optInt("change_authenticate_table");
                        bind_to_real = msgjson.optInt("pass_authenticate");
                        // Switch state is cleared and then recomputed from the reply flags plus
                        // save_intauthenticate from registration; the LoginSwitchManage fields
                        // tested further down are read only after this call.
                        LoginSwitchManage.getInstance().clearSwitch();
                        LoginSwitchManage.getInstance().calculForSign(need_bind_flag, 1, cmCert, save_intauthenticate, canchange, bind_to_real);
                        try {
                            // The auid value is stored in CommMessage; any exception here is
                            // logged and printed, and the login still continues.
                            String apuid = msgjson.optString("auid");
                            CommMessage.SetApuId(apuid);
                        } catch (Exception ex) {
                            Log.e("SdkApuid", "SdkApuid is null");
                            ex.printStackTrace();
                        }

                        // The account is saved twice: once into AccountHelper's local accounts,
                        // and once into the database with auto_login set to 1, updating the row
                        // when isAccountPresent finds it and inserting it otherwise.
                        DBHelper.SDK_ACCOUNT s_acct = new DBHelper.SDK_ACCOUNT();
                        s_acct.auto_login = 1;
                        s_acct.user_name = uname;
                        s_acct.user_password = upass;
                        s_acct.is_valid = AccountHelper.ACCOUNT_VALID;
                        s_acct.user_id = user_id;

                        // also put this account to local account
                        AccountHelper.Local_Account local_acct = new AccountHelper.Local_Account();
                        local_acct.username = uname;
                        local_acct.password = upass;
                        local_acct.isValid = AccountHelper.ACCOUNT_VALID;
                        AccountHelper.updateLocalAccounts(local_acct);

                        if (dbHelper.isAccountPresent(s_acct)) {
                            // update it
                            dbHelper.updateAccount(s_acct);
                        } else {
                            dbHelper.insertNewAccount(s_acct);
                        }
                        CommMessage.GetSwitchCode(mContext, ownerActivity);
                        // The result carries the reply's uid, ticket and time, a fixed 0 and the
                        // need_bind flag as a string.
                        QdLoginResult loginResult = new QdLoginResult(user_id, uname,
                                token, time, "0", need_bind_flag + "");
                        Log.e("registerusename", "registerusename" + uname);
                        // The entered credentials are also kept in CommMessage's static fields for
                        // later use.
                        CommMessage.currentUserName = uname;
                        CommMessage.currentPassword = upass;
                        // Login completes at once when result_bind_equal_real is true or
                        // result_authenticate is 0. Otherwise the credentials and
                        // result_authenticate go to ObvifenBaseInfo and a RealViewMust is pushed,
                        // built with false when authenticate_flag is 1 and with true for any other
                        // value.
                        if (LoginSwitchManage.getInstance().result_bind_equal_real || LoginSwitchManage.getInstance().result_authenticate == 0) {
                            activityMgr.notifyLoginSuccess(loginResult);
                            activityMgr.finishDialogOrActivity();
                        } else {
                            CommMessage.GetSelectsign(mContext, ownerActivity);
                            CommMessage.SetHaverReal(true);
                            CommMessage.setRealType("register");
                            ObvifenBaseInfo.getInstance().SetLoginAuMess(uname, upass, LoginSwitchManage.getInstance().result_authenticate + "");
                            if (LoginSwitchManage.getInstance().authenticate_flag == 1) {
                                activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, false));
                            } else {
                                activityMgr.pushViewToStack(new RealViewMust(ownerActivity, activityMgr, true));
                            }
                        }
                    }

                } catch (JSONException e) {
                    // A malformed login reply is only printed: no toast is shown, and the waiting
                    // dialog has already been dismissed.
                    e.printStackTrace();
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
        // The waiting dialog is shown right after the task starts, and onPostExecute dismisses it.
        activityMgr.showWaitingDialog();

    }


}

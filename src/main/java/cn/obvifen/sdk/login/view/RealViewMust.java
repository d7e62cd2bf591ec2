/*
 * Shows a form for real-name verification: it takes a real name and an ID number, checks them
 * locally with Checker, then sends them to the server in two stages. The first stage is a
 * pre-check sent by checkoutRealSign. The second is the commit sent by commitPeopleMessae. Both
 * use HttpReq.doRealRequest inside an SdkAsyncTask. When the commit succeeds, the result is either
 * reported through the static callback or followed by a fresh login that uses credentials stored
 * in ObvifenBaseInfo. Each request starts its task, then shows activityMgr's waiting dialog, and
 * the task's onPostExecute cancels that dialog before handling the reply. State is shared through
 * static CommMessage flags and the static mContext and callback fields.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealViewMust extends BaseView {
    /**
     * Static and set from the owner activity's base context by the three-argument constructor.
     * Every ResUtil id lookup and every toast in this class uses it.
     */
    static Context mContext = null;
    /**
     * Holds the most recent commit task; each call to commitPeopleMessae replaces it.
     */
    private SdkAsyncTask<String> RealSyncTask = null;
    /**
     * Shared by startLogin and startLoginOneKey; whichever runs last overwrites it.
     */
    private SdkAsyncTask<String> loginSyncTask = null;
    /**
     * When non-null, startRealRequest forces the "gameReal" source, and doWhenPassRequest reports
     * the certificate through this callback instead of logging in again.
     */
    private static QdLoginCallback callback = null;
    private TextView OkBtn;//实名制确定按钮
    private RelativeLayout bottomLayoutnomust;//底部父层
    IActivityManager activityMgr;
    private ImageView mCancleBtn;
    private Activity ownerActivity;
    /**
     * Chooses what the cancel button does: when true, it goes straight to a login or closes the
     * activity; when false, it returns to a new LoginView on the stack.
     */
    private boolean isBindPhoneHide;

    private boolean isFirstCommit = true;//真实姓名和身份证第一次提交是否

    /**
     * Only builds the base view: mContext, activityMgr and the widget fields stay unset, and no
     * click listeners are attached.
     */
    public RealViewMust(Context context) {
        super(context);
    }

    /**
     * The layout is resolved by resource name. mContext must be assigned before initView runs,
     * because initView resolves every widget id through mContext. The constructor also marks
     * CommMessage.sBindAndReal as true.
     */
    public RealViewMust(Activity cActivity, IActivityManager activityMgr, boolean isBindhide) {
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_real_view_must"));
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        ownerActivity = cActivity;
        this.isBindPhoneHide = isBindhide;
        initView();
        CommMessage.sBindAndReal = true;
    }


    /**
     * Together with onDetachedFromWindow, this keeps CommMessage.sifReturnLoginView true only
     * while this view is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
        CommMessage.sifReturnLoginView = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CommMessage.sifReturnLoginView = false;
    }


    private EditText EDusername;
    private EditText EDpeople;
    private TextView obvifen_alvelia;

    /**
     * Binds each widget by resource-name lookup and registers this view as the click listener for
     * three of them, so onClick tells them apart by resolved id. The name field is set to plain
     * text input.
     */
    private void initView() {
        EDusername = (EditText) this.findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
        EDusername.setInputType(InputType.TYPE_CLASS_TEXT);
        EDpeople = (EditText) this.findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));
        OkBtn = (TextView) this.findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
        OkBtn.setOnClickListener(this);

        mCancleBtn = (ImageView) this.findViewById(ResUtil.getId(mContext, "cancle_new_real_cc"));
        mCancleBtn.setOnClickListener(this);

        bottomLayoutnomust = (RelativeLayout) this.findViewById(ResUtil.getId(mContext, "bottomlayout"));
        bottomLayoutnomust.setVisibility(View.VISIBLE);
        obvifen_alvelia = (TextView) this.findViewById(ResUtil.getId(mContext, "obvifen_alvelia"));
        obvifen_alvelia.setOnClickListener(this);
        Log.e("onekeyuserafter", "onekeyuserafter" + CommMessage.sOnekeyUs);
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved again on every click and compared with the clicked view's id; a click
        // on any other view does nothing.
        if (v.getId() == ResUtil.getId(mContext, "cc_real_confirm")) {
            startRealRequest();
        } else if (v.getId() == ResUtil.getId(mContext, "obvifen_alvelia")) {//联系客服
            QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
        } else if (v.getId() == ResUtil.getId(mContext, "cancle_new_real_cc")) {
            // Both branches first clear the "dialog still pending" flag. If the switch
            // result_must_ccreal is set, the activity is finished without logging in.
            if (isBindPhoneHide) {
                CommMessage.SetHaverReal(false);//是否还有弹出框
                if (LoginSwitchManage.getInstance().result_must_ccreal) {
                    Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
                    ownerActivity.finish();
                    return;
                }


                // A null login map means there is nothing to log in with, so the map is cleared
                // and the activity is closed.
                Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
                if (MessReal == null) {
                    Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    ownerActivity.finish();
                    return;
                }
                String username = MessReal.get("plat_user_name");
                String password = MessReal.get("password");
                // The map is cleared before the login starts; this is safe because the username
                // and password were already copied into locals and passed as arguments.
                ObvifenBaseInfo.getInstance().clearLogMap();
                startLoginOneKey(username, password);
                Log.e("realuser", "realuser" + username);

            } else {
                Log.e("clickcancle_new_real_cc", "clickcancle_new_real_cc");
                // Auto-login is turned off first, so the LoginView pushed next does not log in by
                // itself. This view is then popped and replaced on the stack.
                CommMessage.canAutoLogin = false;
                activityMgr.NewpopViewFromStack();
                activityMgr.pushViewToStack(new LoginView(ownerActivity, activityMgr));
                Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 真实姓名和身份证号码验证通过后，提交按钮提交
     *
     * @param username
     * @param password
     */
    public void checkoutRealSign(String username, String password, String peoplename, String peoplesign, String type) {
        // 检验真实姓名和身份证号码是否设置好了
        Map<String, String> checktempMap = null;
        // A null map from checkouRealParams means the parameters were rejected. The method then
        // returns before any task starts, so no waiting dialog appears.
        checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext, peoplename, peoplesign, username, password, type);


        if (checktempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, String> regMap = checktempMap;
        SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {
            // The request runs off the UI thread; only onPostExecute touches views and toasts.
            protected String doInBackground() {
                return HttpReq.doRealRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {
                // The dialog is cancelled before any branch runs, so every outcome, including a
                // JSON error, dismisses it.
                activityMgr.cancelWaitingDialog();
                // A null reply is treated the same as an empty body and produces the network-error
                // toast. isFirstCommit is left unchanged, so the next tap runs the pre-check
                // again.
                if (rst == null) {
                    rst = "";
                }
                if (rst.equals("")) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Log.e("realmustrst", "realmustrst" + rst);
                        JSONObject json = new JSONObject(rst);
                        // getInt throws when "code" is missing. The catch below only logs it, so
                        // the user sees no message.
                        int code = json.getInt("code");
                        if (code == 1000) {
                            String cmCert = "";
                            cmCert = json.optString("idcard_status");
                            // The flag is cleared as soon as the pre-check succeeds. A later tap on
                            // confirm skips the check and commits directly, unless the dialog below
                            // was dismissed with the negative button, which sets the flag again.
                            isFirstCommit = false;

                            // optString returns "" for a missing key, so a reply of {"code":1000}
                            // with no idcard_status commits at once. Only the exact string "2"
                            // opens the confirmation dialog.
                            if (!cmCert.equals("2")) {
                                Log.e("cmcert!=2", "cmcert!=2");
                                commitPeopleMessae(username, password, peoplename, peoplesign, type);
                            } else {
                                // idcard_status 为 2 时先弹出确认框，确认后再提交
                                Log.e("cmcert2", "cmcert2");
                                // The builder takes ownerActivity rather than mContext because the
                                // dialog needs an Activity to attach to.
                                final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(ownerActivity);
                                builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        isFirstCommit = true;
                                    }
                                });


                                // Confirming commits with the same five values that were
                                // pre-checked; the anonymous classes capture the method
                                // parameters.
                                builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        commitPeopleMessae(username, password, peoplename, peoplesign, type);
                                    }

                                });


                                // Posted to the owner activity's UI thread before the dialog is
                                // created and shown.
                                ownerActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.create().show();
                                    }
                                });


                            }
                        } else {

                            // Failure replies must carry msg_cn. getString throws if it is absent,
                            // and that case is only logged.
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }
                }

            }

            public Activity getOwnerActivity() {
                return ownerActivity;
            }

            @Override
            protected void onCancelled() {

            }
        };
        // The task starts first and the waiting dialog is shown second; the dialog is removed in
        // onPostExecute.
        CheckoutAsync.execute();
        activityMgr.showWaitingDialog();
    }

    /**
     * Sends the final submission with the map from getRealRequestMap, using the same doRealRequest
     * call as the pre-check. A null map stops the method with a toast and no request.
     */
    public void commitPeopleMessae(String username, String password, String peoplename, String peoplesign, String type) {
        Map<String, String> tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap(mContext, peoplename, peoplesign, username, password, type);


        if (tempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        RealSyncTask = new SdkAsyncTask<String>() {
            @Override
            protected String doInBackground() {
                return HttpReq.doRealRequest(tempMap);
            }

            @Override
            protected void onPostExecute(String rst) {
                activityMgr.cancelWaitingDialog();
                if (rst == null) {
                    rst = "";
                }
                // After the null-to-empty normalisation above, this only filters out an empty
                // reply, which falls to the network-error toast.
                if (null != rst && !rst.equals("")) {

                    try {
                        Log.e("realmustcommitrst", "realmustcommitrst:" + rst);
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        if (code == 1000) {


                            Toast.makeText(mContext, TipMessSingle.nine_success, Toast.LENGTH_SHORT).show();
                            // After a successful commit, the pending-dialog flag is cleared before
                            // any next step, so other code sees verification as done.
                            CommMessage.SetHaverReal(false);//是否还有弹出框

                            String cmCert = "";
                            // The "cm" value is stored before doWhenPassRequest runs, because its
                            // callback branch reads it back through getCmCert. A missing key
                            // stores "".
                            cmCert = json.optString("cm");
                            CommMessage.setCmCert(cmCert);


                            doWhenPassRequest();


                        } else {

                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                }
            }

            public Activity getOwnerActivity() {
                return ownerActivity;
            }

            @Override
            protected void onCancelled() {

            }
        };
        RealSyncTask.execute();
        activityMgr.showWaitingDialog();
    }


    /**
     * Reads the trimmed name and ID number. The source type comes from CommMessage.getRealType,
     * unless a callback is set, in which case it is always "gameReal". The name is checked before
     * the ID number, and the first failure shows its toast and stops.
     */
    public void startRealRequest() {
        String RealUsername = EDusername.getText().toString().trim();
        String RealPeopleSign = EDpeople.getText().toString().trim();
        String username = "";
        String password = "";
        String resource = CommMessage.getRealType();
        if (callback != null) {
            resource = "gameReal";
        }
        boolean isuserok = false;
        boolean ispeook = false;
        isuserok = Checker.checkPUsername(RealUsername);
        ispeook = Checker.checkPPeopleSign(RealPeopleSign);
        if (!isuserok) {
            Toast.makeText(mContext, TipMessSingle.nine_namenil, Toast.LENGTH_LONG).show();
            return;
        }
        if (!ispeook) {
            Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_LONG).show();
            return;
        }


        // For "login" or "register", the account comes from the stored login map. If the map is
        // null, username and password stay "" and the request is still built.
        if (resource.equals("login") || resource.equals("register")) {

            Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
            if (MessReal != null) {
                username = MessReal.get("plat_user_name");
                password = MessReal.get("password");
                Log.e("realusernameMessReal", "realusernameMessReal" + username);
            }

        } else if (resource.equals("gameReal")) {
            // 三方游戏实名认证
            username = ObvifenBaseInfo.getInstance().getYuanpfusername();
            // The game path uses a separate pair of stored credentials and rewrites the source to
            // "register" before sending. Any other source keeps empty credentials and is passed on
            // unchanged.
            password = ObvifenBaseInfo.getInstance().getYuanpassword();
            resource = "register";
            Log.e("realusernamegameReal", "realusernamegameReal" + username);
        }

        Log.e("realusername", "realusername" + username);
        // Connectivity is checked only after the local validation, and before any request or
        // waiting dialog.
        if (!NetworkImpl.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        // The first submission goes through the pre-check request. Once a pre-check has returned
        // code 1000, every later tap commits directly, unless the minor's confirmation was declined.
        // A failed check or network error leaves the flag set, so the check repeats.
        if (isFirstCommit) {
            Log.e("realcertfirst", "realcertfirst");
            checkoutRealSign(username, password, RealUsername, RealPeopleSign, resource);
        } else {
            Log.e("realcertfirstno", "realcertfirstno");
            commitPeopleMessae(username, password, RealUsername, RealPeopleSign, resource);
        }

    }


    /**
     * Runs only after a successful commit. With a callback, it reports GET_ANTI_SIGN_SUCCESS with
     * the stored certificate and pops this view. Without one, it logs in again using the stored
     * login map. If that map is null, it returns quietly and the view stays on screen.
     */
    private void doWhenPassRequest() {
        if (callback != null) {
            String antisign = CommMessage.getCmCert();

            callback.callback(QdLoginCallback.GET_ANTI_SIGN_SUCCESS, antisign, null);
            activityMgr.NewpopViewFromStack();

        } else {
            Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
            if (MessReal == null) {
                return;
            }

            String username = MessReal.get("plat_user_name");
            String password = MessReal.get("password");
            // The real-name prompt flag is reset and the stored map cleared before the login
            // request, so the stored credentials are used only once.
            CommMessage.SetOpenReal(false);
            ObvifenBaseInfo.getInstance().clearLogMap();
            startLogin(username, password);
        }
    }

    /**
     * 登录请求
     */
    private void startLogin(String uname, String upass) {
        CommMessage.SetOpenReal(false);
        // The request is built with type "login". A null parameter map ends the attempt with a
        // toast and no request.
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
                if (rst == null) {
                    rst = "";
                }
                if (rst != null && !"".equals(rst)) {
                    try {
                        Log.e("realviewstartrst", "realviewstartrst");
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        String msg = json.optString("message");
                        // Code 0 marks success for this endpoint, unlike the 1000 used by the
                        // real-name requests. The "message" field holds a second JSON document
                        // that is parsed separately.
                        if (code == 0) {
                            CommMessage.GetSelectsign(mContext, ownerActivity);
                            String user_id = "";
                            String token = "";
                            String time = "";
                            String need_bind_flag = "";
                            // If "message" is missing or empty, a code-0 reply only runs
                            // GetSelectsign. No result is delivered and the view stays open.
                            if (msg != null && !msg.equals("")) {
                                JSONObject msgjson = new JSONObject(msg);
                                if (null != msgjson) {
                                    user_id = msgjson.optString("uid");
                                    token = msgjson.optString("ticket");
                                    time = msgjson.optString("time");
                                    try {
                                        // optString does not throw, so the catch only guards
                                        // SetApuId.
                                        String apuid = msgjson.optString("auid");
                                        CommMessage.SetApuId(apuid);

                                    } catch (Exception ex) {
                                        Log.e("SdkApuid", "SdkApuid is null");
                                        ex.printStackTrace();
                                    }

                                    // need_bind_flag stays "", and the fifth argument is the fixed
                                    // string "0".
                                    QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
                                    if (activityMgr instanceof LoginViewDialog) {
                                        // Success is reported only when the manager is a
                                        // LoginViewDialog; the local variable shadows the field
                                        // for this cast. The dialog or activity is closed in
                                        // either case.
                                        LoginViewDialog activityMgr = (LoginViewDialog) RealViewMust.this.activityMgr;
                                        activityMgr.staticnotifyLoginSuccess(loginResult, mContext);
                                    }
                                    activityMgr.finishDialogOrActivity();
                                }
                            }
                        } else {

                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {


                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                }
            }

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


    /**
     * Same flow as startLogin, with three differences. CommMessage.sOnekeyUs, when non-null,
     * replaces the passed username, and that replacement is the name reported in the result.
     * CommMessage.SetOpenReal is set back to true after a successful parse. A network error shows
     * a short toast instead of a long one.
     */
    private void startLoginOneKey(String username, String pass) {
        if (CommMessage.sOnekeyUs != null) {
            username = CommMessage.sOnekeyUs;
        }
        final String uname = username;
        CommMessage.SetOpenReal(false);
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass(mContext, uname, pass, "login");
        Log.e("realmustparams", "realmustparams");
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
                if (rst == null) {
                    rst = "";
                }
                if (rst != null && !"".equals(rst)) {
                    try {
                        Log.e("realviewmustrst", "realviewmustrst");
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        String msg = json.optString("message");
                        if (code == 0) {
                            CommMessage.GetSelectsign(mContext, ownerActivity);
                            String user_id = "";
                            String token = "";
                            String time = "";
                            String need_bind_flag = "";
                            if (msg != null && !msg.equals("")) {
                                JSONObject msgjson = new JSONObject(msg);
                                if (null != msgjson) {
                                    user_id = msgjson.optString("uid");
                                    token = msgjson.optString("ticket");
                                    time = msgjson.optString("time");
                                    // This login path marks the real-name prompt as open again
                                    // once the ticket is read, unlike startLogin, which leaves it
                                    // false.
                                    CommMessage.SetOpenReal(true);
                                    try {
                                        String apuid = msgjson.optString("auid");
                                        CommMessage.SetApuId(apuid);
                                    } catch (Exception ex) {
                                        Log.e("SdkApuid", "SdkApuid is null");
                                        ex.printStackTrace();
                                    }

                                    QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
                                    if (activityMgr instanceof LoginViewDialog) {
                                        LoginViewDialog activityMgr = (LoginViewDialog) RealViewMust.this.activityMgr;
                                        activityMgr.staticnotifyLoginSuccess(loginResult, mContext);
                                    }
                                    activityMgr.finishDialogOrActivity();
                                }
                            }
                        } else {

                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();

                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {

                    // The same network-error message as elsewhere, but shown for
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                }
            }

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

/*
 * Runs a real-name check screen that collects a person's name and ID number, sends them to the
 * server, and then resumes the login, payment or game flow that opened it. The static start method
 * stores the context and an optional callback, which every later resource lookup and result
 * hand-off depends on, so it must run before the screen is created. A confirm tap goes from
 * startRealRequest to either the pre-check in checkoutRealSign or the direct submission in
 * commitPeopleMessae. Both lead to doWhenPassRequest on a server code of 1000. The close button
 * instead picks an exit path from the stored login or pay info maps.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.Checker;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the confirm and close views itself. It shares the static mContext and
 * callback fields between start and every instance, so a later start call replaces the values that
 * an open screen reads.
 */
public class RealCerterActivity extends Activity implements View.OnClickListener {
    /**
     * Set only by start, and used for all resource id lookups and toasts, so the views cannot be
     * resolved until start has run.
     */
    static Context mContext = null;
    private EditText EDusername;
    private EditText EDpeople;
    private TextView OkBtn;
    private ImageView CancleBtn;
    /**
     * Holds the latest submission task; each submit replaces the reference with a new task.
     */
    SdkAsyncTask<String> RealSyncTask = null;
    /**
     * Holds the re-login task started after a pass or after the close button on an already-checked
     * login.
     */
    SdkAsyncTask<String> loginSyncTask = null;
    /**
     * When non-null, the screen serves a game-side request: input uses the stored platform
     * credentials and success is reported here instead of continuing login or payment.
     */
    private static QdLoginCallback callback = null;
    // 首次提交时先校验实名信息，之后直接提交（未成年确认被拒绝后重新校验）。
    private boolean isFirstCommit = true;
    /**
     * A footer layout that initView always makes visible.
     */
    private RelativeLayout bottomLayoutnomust;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView; Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(mContext, "obvifen_real_view_must"));
        this.initView();
        // Keeps the window open when the user taps outside it, so it can only close through the
        // buttons or back.
        setFinishOnTouchOutside(false);
    }

    /**
     * Resolves each view by name through ResUtil with the static mContext, then registers this
     * activity as the click listener for the confirm and close views.
     */
    private void initView() {
        EDusername = (EditText) findViewById(ResUtil.getId(mContext,
                "obvifen_real_name"));
        EDpeople = (EditText) findViewById(ResUtil.getId(mContext,
                "obvifen_real_iden"));
        OkBtn = (TextView) findViewById(ResUtil.getId(mContext,
                "cc_real_confirm"));
        OkBtn.setOnClickListener(this);
        CancleBtn = (ImageView) findViewById(ResUtil.getId(mContext,
                "cancle_new_real_cc"));
        CancleBtn.setOnClickListener(this);
        bottomLayoutnomust = (RelativeLayout) findViewById(ResUtil.getId(
                mContext, "bottomlayout"));
        bottomLayoutnomust.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked id with ids looked up by name on each click, because the ids come
        // from ResUtil at runtime rather than from constants.
        if (v.getId() == ResUtil.getId(mContext, "cc_real_confirm")) {
            this.startRealRequest();
        } else if (v.getId() == ResUtil
                .getId(mContext, "cancle_new_real_cc")) {
            // The close path depends on the real type: "login" and "charge" read their stored info
            // maps, and any other type simply closes.
            String Realtype = CommMessage.getRealType();
            if (Realtype.equals("login")) {
                // 获取用户信息。
                CommMessage.SetHaverReal(false);
                Map<String, String> temp = ObvifenBaseInfo.getInstance()
                        .GetLoginAuMess();
                // If no login info is stored, the user is told the info is empty, the login map is
                // cleared and the screen closes.
                if (temp == null) {
                    Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    gotoBack();
                    return;
                }
                // A missing "authenticate" value becomes "" so the equals checks below fall
                // through to the plain close branch.
                String MessReal = temp.get("authenticate");
                if (MessReal == null) {
                    MessReal = "";
                }
                // For "1" the login is abandoned: the map is cleared and the cancel tip is shown.
                if (MessReal.equals("1")) {
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    Toast.makeText(mContext, TipMessSingle.nine_cancle,
                            Toast.LENGTH_LONG).show();
                    gotoBack();
                } else if (MessReal.equals("2")) {
                    // For "2" closing still logs in with the stored name and password. An empty
                    // name stops with a tip, and the map is cleared before the login request is
                    // sent.
                    String username = temp.get("plat_user_name");
                    String password = temp.get("password");
                    if (username == null || username.equals("")) {
                        Toast.makeText(mContext, TipMessSingle.nine_usernil,
                                Toast.LENGTH_LONG).show();
                        ObvifenBaseInfo.getInstance().clearLogMap();
                        gotoBack();
                        return;
                    }
                    CommMessage.SetOpenReal(false);
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    this.StartLogin(username, password);
                    gotoBack();
                } else {
                    // 不需要做任何事情，直接返回就行。
                    gotoBack();
                }
            } else if (Realtype.equals("charge")) {
                // For a charge, the purchase continues only when the pay map marks "authenticate"
                // as "1"; any other value shows the cancel tip and closes.
                Map<String, String> temp = ObvifenBaseInfo.getInstance()
                        .GetPayAuMess();
                // When the pay map is null, nothing runs and the screen stays open.
                if (temp != null) {
                    String MessReal = temp.get("authenticate");
                    if (MessReal == null || !MessReal.equals("1")) {
                        Toast.makeText(mContext, TipMessSingle.nine_cancle,
                                Toast.LENGTH_LONG).show();
                        gotoBack();
                        return;
                    }
                    String propsId = temp.get("propsId");
                    String gamename = temp.get("gamename");
                    String money = temp.get("money");
                    String title = temp.get("title");
                    String item_desc = temp.get("item_desc");
                    String ext = temp.get("ext");
                    // The stored money string is parsed as an int; for example "600" becomes 600
                    // before being passed to RealAfterPay.
                    int intmoney = Integer.parseInt(money);
                    QdSdkManager.getInstance().RealAfterPay(propsId, gamename,
                            intmoney, title, item_desc, ext);
                    gotoBack();
                }
            } else {
                // 不需要做任何事情，直接返回就行了。
                gotoBack();
            }
        }
    }

    /*
     * 判断真实姓名和身份证是否输入正确。
     */
    public void checkoutRealSign(final String username,
                                 final String password, final String peoplename,
                                 final String peoplesign, final String type) {
        // Builds the pre-check parameters through checkouRealParams; a null map means the inputs
        // were rejected, so the user gets a tip and no request is sent.
        Map<String, String> checktempMap = null;
        checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext,
                peoplename, peoplesign, username, password, type);
        if (checktempMap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        final Map<String, String> regMap = checktempMap;
        // 开始异步验证。
        SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {

            @Override
            protected String doInBackground() {
                return HttpReq.doRealRequest(regMap);
            }

            @Override
            protected void onPostExecute(String rst) {
                // A null reply becomes "" so a network failure falls into the network error tip
                // below.
                if (rst == null) {
                    rst = "";
                }
                if (null != rst && !rst.equals("")) {
                    try {
                        JSONObject json = new JSONObject(rst);
                        // getInt throws JSONException when "code" is missing; the catch below only
                        // logs it, so the user sees no message.
                        int code = json.getInt("code");
                        if (code == 1000) {
                            String cmCert = "";
                            // optString returns "" when "idcard_status" is absent, so the equals
                            // check below cannot throw.
                            cmCert = json.optString("idcard_status");
                            // Any reply with code 1000 clears the flag, so the next confirm tap
                            // skips this check and goes straight to commitPeopleMessae.
                            isFirstCommit = false;
                            // An idcard_status of "2" needs the user's consent in
                            // TeenagerConfirmDialog before submitting. The negative button
                            // closes the dialog, sends nothing and sets the flag again.
                            if (cmCert.equals("2")) {
                                final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(
                                        RealCerterActivity.this);
                                builder.setNegativeButton(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                isFirstCommit = true;
                                            }
                                        });
                                builder.setPositiveButton(
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                CommitPeopleMessae(username, password,
                                                        peoplename, peoplesign, type);
                                            }
                                        });
                                // The dialog is built off the click path and shown through
                                // runOnUiThread so it is created on the main thread.
                                RealCerterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        builder.create().show();
                                    }
                                });
                            } else {
                                CommitPeopleMessae(username, password,
                                        peoplename, peoplesign, type);
                            }
                        } else {
                            // Any code other than 1000 shows the server's "msg_cn" text; if that
                            // key is missing, getString throws and the catch below only logs.
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }
                } else {
                    // Both a null reply and an empty reply arrive here as "", and both show the
                    // network error tip.
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Activity getOwnerActivity() {
                return RealCerterActivity.this;
            }

            @Override
            protected void onCancelled() {

            }

        };
        CheckoutAsync.execute();
    }

    /*
     * 提交真实姓名和身份证信息。
     */
    public void CommitPeopleMessae(final String username,
                                   final String password, final String peoplename,
                                   final String peoplesign, final String type) {
        // In this class it is called from checkoutRealSign, after the pre-check passes or after
        // the minor confirmation is accepted. The request map comes from getRealRequestMap instead
        // of the pre-check builder.
        Map<String, String> tempMap = ObvifenBaseInfo.getInstance()
                .getRealRequestMap(mContext, peoplename, peoplesign, username,
                        password, type);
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
                if (rst == null) {
                    rst = "";
                }
                // The reply is logged after the null-to-"" step, so Log.e never gets a null
                // message.
                Log.e("test", rst);
                if (null != rst && !rst.equals("")) {
                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        if (code == 1000) {
                            // 成功
                            Toast.makeText(mContext, TipMessSingle.nine_success,
                                    Toast.LENGTH_SHORT).show();
                            // On success the pending real-name flag is cleared and the server's
                            // "cm" value is stored in CommMessage, where doWhenPassRequest can
                            // read it for the callback.
                            CommMessage.SetHaverReal(false);
                            String cmCert = "";
                            cmCert = json.optString("cm");
                            CommMessage.setCmCert(cmCert);
                            // 根据不同情况走不同的流程。
                            doWhenPassRequest();
                        } else {
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Activity getOwnerActivity() {
                return RealCerterActivity.this;
            }

            @Override
            protected void onCancelled() {

            }

        };
        RealSyncTask.execute();
    }

    /*
     * 提交实名认证请求。
     */
    public void startRealRequest() {
        // Reads the name and ID number trimmed of surrounding spaces, so input made only of spaces
        // becomes "" before Checker sees it.
        String RealUsername = EDusername.getText().toString().trim();
        String RealPeopleSign = EDpeople.getText().toString().trim();
        String username = "";
        String password = "";
        String resource = CommMessage.getRealType();
        // A non-null callback overrides the stored real type, so the "gameReal" branch below picks
        // the credentials.
        if (callback != null) {
            resource = "gameReal";
        }
        // 检查参数。
        boolean isuserok = false, ispeook = false;
        // Both inputs are checked before either tip is shown, but only the first failure is
        // reported: a bad name hides a bad ID number.
        isuserok = Checker.checkPUsername(RealUsername);
        ispeook = Checker.checkPPeopleSign(RealPeopleSign);
        if (!isuserok) {
            Toast.makeText(mContext, TipMessSingle.nine_namenil,
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (!ispeook) {
            Toast.makeText(mContext, TipMessSingle.nine_numbernil,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Credentials come from the source that opened the screen: the login map for "login" and
        // "register", and the pay map for "charge".
        if (resource.equals("login") || resource.equals("register")) {
            // 获取用户信息。
            Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
                    .GetLoginAuMess();
            if (MessReal != null) {
                username = MessReal.get("plat_user_name");
                password = MessReal.get("password");
            }
        } else if (resource.equals("charge")) {
            // 获取充值的信息。
            Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
                    .GetPayAuMess();
            if (MessReal != null) {
                username = MessReal.get("plat_user_name");
                password = MessReal.get("password");
            }
        } else if (resource.equals("gameReal")) {
            // The game path uses the stored platform credentials and sends the request as type
            // "register".
            username = ObvifenBaseInfo.getInstance().getYuanpfusername();
            password = ObvifenBaseInfo.getInstance().getYuanpassword();
            resource = "register";
        }
        // Covers a real type that matched no branch, an info map that was null, or a map without
        // "plat_user_name": in each case username stays "" or becomes null, and nothing is sent.
        if (username == null || username.equals("")) {
            Toast.makeText(mContext, TipMessSingle.nine_usernil,
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            // Connectivity is checked last, after local validation, so input errors are reported
            // even when offline.
            if (!NetworkImpl.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // The first submit goes through server pre-validation. Later ones submit directly,
            // unless the minor's confirmation was declined.
            if (isFirstCommit) {
                Log.e("realcertfirst", "realcertfirst");
                checkoutRealSign(username, password, RealUsername,
                        RealPeopleSign, resource);
            } else {
                Log.e("realcertfirstno", "realcertfirstno");
                commitPeopleMessae(username, password, RealUsername,
                        RealPeopleSign, resource);
            }
        }
    }

    /*
     * 提交真实姓名和身份证信息。
     */
    public void commitPeopleMessae(final String username,
                                   final String password, final String peoplename,
                                   final String peoplesign, final String type) {
        // Used by startRealRequest when isFirstCommit is false. It builds the final submission
        // with getRealRequestMap and handles the reply the same way as CommitPeopleMessae: code
        // 1000 stores the "cm" value and continues through doWhenPassRequest.
        Map<String, String> tempMap = ObvifenBaseInfo.getInstance()
                .getRealRequestMap(mContext, peoplename, peoplesign, username,
                        password, type);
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
                if (rst == null) {
                    rst = "";
                }
                Log.e("test", rst);
                if (null != rst && !rst.equals("")) {
                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        if (code == 1000) {
                            // 成功
                            Toast.makeText(mContext, TipMessSingle.nine_success,
                                    Toast.LENGTH_SHORT).show();
                            CommMessage.SetHaverReal(false);
                            String cmCert = "";
                            cmCert = json.optString("cm");
                            CommMessage.setCmCert(cmCert);
                            // 根据不同情况走不同的流程。
                            doWhenPassRequest();
                        } else {
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        Log.d("BindPhone", "registed phone returns error msg");
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public Activity getOwnerActivity() {
                return RealCerterActivity.this;
            }

            @Override
            protected void onCancelled() {

            }

        };
        RealSyncTask.execute();
    }

    /**
     * Runs after a successful submission and picks the next step. With a callback it returns the
     * stored cm value and closes. Otherwise a login or register continues the login, a charge
     * continues the payment, and any other type just closes.
     */
    private void doWhenPassRequest() {
        if (callback != null) {
            String antisign = CommMessage.getCmCert();
            callback.callback(QdLoginCallback.GET_ANTI_SIGN_SUCCESS, antisign, null);
            gotoBack();
            return;
        }
        String resource = CommMessage.getRealType();
        // Compares the real type with == rather than equals, so a branch runs only when the
        // reference is the same as the literal.
        if (resource == "login" || resource == "register") {
            // 获取用户信息。
            Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
                    .GetLoginAuMess();
            if (MessReal != null) {
                String username = MessReal.get("plat_user_name");
                String password = MessReal.get("password");
                // The open-real flag and the login map are cleared before the login request goes
                // out; StartLogin clears the flag again.
                CommMessage.SetOpenReal(false);
                ObvifenBaseInfo.getInstance().clearLogMap();
                this.StartLogin(username, password);
            }
        } else if (resource == "charge") {
            // 获取充值的信息。
            Map<String, String> MessReal = ObvifenBaseInfo.getInstance()
                    .GetPayAuMess();
            if (MessReal != null) {
                String propsId = MessReal.get("propsId");
                String gamename = MessReal.get("gamename");
                String money = MessReal.get("money");
                String title = MessReal.get("title");
                String item_desc = MessReal.get("item_desc");
                String ext = MessReal.get("ext");
                // The stored money string is parsed as an int; a value that is not numeric throws
                // NumberFormatException from this callback.
                int intmoney = Integer.parseInt(money);
                QdSdkManager.getInstance().RealAfterPay(propsId, gamename,
                        intmoney, title, item_desc, ext);
            }
        }
        // The screen closes right after starting the login or payment, so those requests finish
        // after the activity has begun closing.
        gotoBack();
    }

    /**
     * Closes the screen through the back-key handling.
     */
    public void gotoBack() {
        onBackPressed();
    }

    /**
     * Logs in again with the given name and password. Success is reported to LoginViewDialog
     * instead of being returned to the caller.
     */
    private void StartLogin(final String uname, final String pass) {
        CommMessage.SetOpenReal(false);
        // buildParamsOneKeyMaybeNoPass builds the "login" request; a null map means the inputs
        // were not usable, and no request is sent.
        Map<String, String> params = ObvifenBaseInfo.getInstance()
                .buildParamsOneKeyMaybeNoPass(mContext, uname, pass,
                        "login");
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
                String user_id = "";
                String ticket = "";
                String time = "";
                if (rst == null) {
                    rst = "";
                }
                // As in the other tasks, a null reply has already become "", so this test shows
                // the network error tip for both cases.
                if (rst == null || "".equals(rst)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr,
                            Toast.LENGTH_LONG).show();
                } else {

                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        // "message" is read before the code is tested; an error reply may lack it.
                        String msg = json.optString("message");

                        // This endpoint reports success with code 0, not the 1000 used by the
                        // real-name requests.
                        if (code == 0) {
                            CommMessage.GetSelectsign(mContext,
                                    RealCerterActivity.this);
                            String need_bind_flag = "";
                            // "message" holds a nested JSON string; an empty value skips
                            // notification, so code 0 without it ends without a login result.
                            if (msg != null && !msg.equals("")) {
                                JSONObject msgjson = new JSONObject(msg);
                                if (null != msgjson) {
                                    // uid, ticket and time use optString, so missing keys become
                                    // "" instead of throwing.
                                    user_id = msgjson.optString("uid");
                                    ticket = msgjson.optString("ticket");
                                    time = msgjson.optString("time");
                                    // 这个地方获取的是用户信息。
                                    try {
                                        // The inner try/catch keeps a failure while storing the
                                        // auid from stopping the login notification below.
                                        String apuid = msgjson
                                                .optString("auid");
                                        CommMessage.SetApuId(apuid);
                                    } catch (Exception ex) {
                                        Log.e("SdkApuid",
                                                "SdkApuid is null");
                                        ex.printStackTrace();
                                    }
                                    // The login result is built with "0" and an empty bind flag,
                                    // since need_bind_flag is never filled in this method.
                                    QdLoginResult loginResult = new QdLoginResult(
                                            user_id, uname, ticket, time,
                                            "0", need_bind_flag);
                                    LoginViewDialog.staticnotifyLoginSuccess(
                                            loginResult, mContext);
                                }

                            }
                        } else {
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                return RealCerterActivity.this;
            }

        };
        loginSyncTask.execute();
    }

    /**
     * Launches the screen. A null context returns at once, with no launch and no change to the
     * static fields.
     */
    public static void start(Context cxt, QdLoginCallback call) {
        if (cxt == null) {
            return;
        }
        // The context is stored before the activity starts, because onCreate and initView resolve
        // every resource through it.
        mContext = cxt;
        Intent intent = new Intent(cxt, RealCerterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity, such
        // as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The callback is replaced on every call, including with null, which sends later
        // submissions back to the login and charge paths.
        callback = call;
        cxt.startActivity(intent);
    }
}

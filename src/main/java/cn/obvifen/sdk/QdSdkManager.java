/*
 * Acts as the central entry point a game calls. init shares the context with the float window, web
 * view and base-info singletons, fixes the stored device identifiers, fetches remote switches,
 * sets up crash and download handling and registers a package-install receiver. Login, pay,
 * logout, role statistics and web pages are then passed to other classes, mostly through static
 * state in CommMessage and ObvifenBaseInfo. The float icon runs as a service tracked by
 * mFubiaoIntent, and a timer polls the red-dot status while the game is resumed and logged in.
 * init must run first, because RealAfterPay, turnLogout, the timer task and Ondestroy all read
 * mcontext.
 */
package cn.obvifen.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.obvifen.sdk.baseview.DialogView;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.crash.QCCrashHandler;
import cn.obvifen.sdk.crash.QCCrashUser;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.floatwind.FloatWebView;
import cn.obvifen.sdk.floatwind.FloatWindowService;
import cn.obvifen.sdk.floatwind.FloatWindowView;
import cn.obvifen.sdk.floatwind.MyWindowManager;
import cn.obvifen.sdk.login.LoginDialogInit;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.RealCerterActivity;
import cn.obvifen.sdk.login.ServerBindMobileActivity;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.utils.MobileSignHelper;
import cn.obvifen.sdk.openwebview.OpenWebView;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.RoleMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.alvelia.sdk.QDAlveliaSdk;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;

import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class QdSdkManager {
    public static int qdsdk = 0;
    /**
     * Holds the listener from the last pay call, so RealAfterPay can restart a purchase after
     * real-name verification with the original callback.
     */
    private static QdPayCallback paycall;
    public static int MSDN = 1;
    /**
     * Holder class idiom: the JVM creates instance on the first getInstance call, lazily and once,
     * with no explicit locking.
     */
    private static class QdSdkManagerHolder {
        private static QdSdkManager instance = new QdSdkManager();
    }

    public static QdSdkManager getInstance(){
        return QdSdkManagerHolder.instance;
    }
    //外部设置的注销handler
    private static Handler statichandle = null;
    /**
     * Set by createFloat and cleared by destroyFloat; both methods use it as an on/off flag, so a
     * second create or a second destroy does nothing.
     */
    private Intent mFubiaoIntent = null;
    /**
     * Holds the waiting dialog from StartAnimating so StopAnimating can cancel it; a second
     * StartAnimating overwrites the reference.
     */
    private static Dialog Dlog;
    /**
     * Replaced by openTimer and set to null by closeTimer, since a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer mTimer = new Timer();
    /**
     * 全局的qdservice对象
     */
    public QDAlveliaSdk serviceSDK;
    private DBHelper dbHelper;
    /**
     * Registered on mcontext by init through registerIntentReceiver.
     */
    private final BroadcastReceiver mAppInstallReceive = new AppInstallReceive();
    public QdRegisterCallback registerCallback = null;

    /**
     * Bundle keys that RoleStatis.sendStatis reads for the role statistics upload.
     */
    public static String SEVER_ID ="severId";
    public static String SEVER_NAME ="severName";
    public static String ROLE_ID ="roleId";
    public static String ROLE_NAME ="roleName";
    public static String ROLE_LEVEL="roleLevel";
    public static int FLOAT_HEIGHT = 0;
    /**
     * Set by init and read by RealAfterPay, turnLogout, destroyFloat, the red-dot timer task and
     * Ondestroy.
     */
    public static Context mcontext;
    /**
     * Filled from the judge callback in init; RoleStatis uploads its request log only when this
     * equals "1".
     */
    public static String open_log = "";
    /**
     * 支付接口，先校验实名与防沉迷状态，再进入支付界面
     */
    public void pay(Context context, String propsId, String gamename, final int money, String title, String item_desc, String ext, final QdPayCallback listener) {
        // Stored before any check, so it is kept even when this call stops at the network test.
        paycall = listener;
        if (!NetworkImpl.isNetworkConnected(context)) {
            Toast.makeText(context, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        // A null result means the real-name check parameters could not be built, so no request is
        // sent.
        final Map<String, String> params = ObvifenBaseInfo.getInstance().getPayRealSing(context);
        if (params == null) {
            Toast.makeText(context, "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        }
        // The HTTP check runs off the main thread. Each branch that shows UI prepares a Looper on
        // this worker thread so the Toast and the activity start have one, and Looper.loop() then
        // blocks the thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payrequset = HttpReq.doRequestRealPay(params);
                    JSONObject json = new JSONObject(payrequset);
                    int code = json.getInt("code");
                    // Server codes: 0 allows payment, 2 means the user has no real-name
                    // verification yet, 3 carries an anti-addiction verdict, -2 reports missing
                    // parameters, and any other code shows the server's message.
                    if(code == 0){
                        Looper.prepare();
                        PayActivity.start(context,propsId,gamename,money,title,item_desc,ext,listener);
                        Looper.loop();
                    } else if(code == 2){
                        //未实名认证，先拉起实名认证界面
                        Looper.prepare();
                        int anti_addiction = json.getInt("authenticate");
                        CommMessage.setRealType("charge");
                        CommMessage.SetHaverReal(true);
                        // The purchase is parked in ObvifenBaseInfo, with money and the
                        // authenticate flag as strings and the real-name type set to charge, so
                        // the verification flow has it to resume; RealAfterPay takes the same
                        // arguments.
                        ObvifenBaseInfo.getInstance().SetPayAuMess(propsId,gamename,money+"",title,item_desc,ext,anti_addiction+"");
                        RealCerterActivity.start(context,null);
                        Looper.loop();
                    } else  if(code == 3){
                        int anti_addiction = json.getInt("anti_addiction");
                        // Values other than 1 and 2 fall through with no toast, no payment and no
                        // Looper.
                        if(anti_addiction == 1){
                            Looper.prepare();
                            Toast.makeText(context,"适度游戏，享受健康生活",Toast.LENGTH_LONG).show();
                            PayActivity.start(context,propsId,gamename,money,title,item_desc,ext,listener);
                            Looper.loop();
                        } else if(anti_addiction == 2){
                            Looper.prepare();
                            Toast.makeText(context,"您今日充值金额已达上限",Toast.LENGTH_LONG).show();
                            Looper.loop();
                        }
                    } else if(code == -2){
                        Looper.prepare();
                        Toast.makeText(context,"参数缺失",Toast.LENGTH_LONG).show();
                        Looper.loop();
                    } else {
                        Looper.prepare();
                        // A missing "message" field or a non-JSON response throws. The catch below
                        // handles it with the network error toast.
                        String msg = json.getString("message");
                        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Network, JSON and missing-field errors all end here; the toast is posted to
                    // the main looper because this worker thread may have no Looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            Toast.makeText(context, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    public void RealAfterPay(String propsId, String gamename, final int money, String title, String item_desc, String ext){
        // Uses mcontext and the listener saved by the last pay call; paycall is null if pay was
        // never called.
        PayActivity.start(mcontext,propsId,gamename,money,title,item_desc,ext,paycall);
    }

    public void showFloat(Context cxt) {
        // Both float methods do nothing while the float feature status is off; createFloat also
        // ignores a call while its service intent is set.
        if(!CommMessage.getFloatStatus()){
            return;
        }else {
            createFloat(cxt);
        }
    }

    public void hideFloat(Context cxt) {
        if(!CommMessage.getFloatStatus()){
            return;
        }else {
            destroyFloat();
        }
    }

    public void login(final Activity cxt, final QdLoginCallback icallback) {
        Log.e("managerlogin", "managerlogin");
        // Returns at once for a null activity or callback. The login dialog is built only when
        // none exists, so a repeated call while it is open does not add a second one.
        if (cxt == null || icallback == null) {
            return;
        }
        // dialog登录
        if (CommMessage.havedlogin) {
            // A user who is already logged in is logging in again, so the float icon of the old
            // session is removed first.
            destroyFloat();
        }
        CommMessage.isChangingAccount = false;
        if (CommMessage.loginViewDialog == null) {
            LoginDialogInit logindialg = new LoginDialogInit();
            logindialg.init(cxt, false, icallback);
        }
    }

    //登录成功后注销账号
    public void logout(Context cxt) {
        // Login state is cleared only if a logout handler was set; the red-dot timer is stopped
        // either way.
        turnLogout();
        closeTimer();
    }

    public void setLogoutListen(Handler handle, Context cxt) {
        // A null handler is rejected with a toast, and any previously set handler is kept.
        if (handle == null) {
            Toast.makeText(cxt, "注销对象不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        statichandle = handle;
    }

    //登录成功后注销账号的底层触发
    public void turnLogout() {
        if (statichandle != null) {
            //发送消息给主页面进行注销。 下边为静态参数清理
            statichandle.sendEmptyMessage(0);
            // Credentials are reset to null or empty so a later login cannot reuse the one-key
            // account; getLogoAndQuickregister uses mcontext, so init must have run.
            CommMessage.havedlogin = false;
            CommMessage.sOnekeyUs = null;
            CommMessage.sOnekeyPw = null;
            CommMessage.sOnekeyPass = null;
            CommMessage.currentUserName = "";
            CommMessage.currentPassword = "";
            CommMessage.getLogoAndQuickregister(mcontext);
            CommMessage.sAutoLoginFloat = true;

            Log.e("qdsdkmanagerlogout", "qdsdkmanagerlogout");
        }
    }

    public void SelecServerAction(Context cxt, QdLoginCallback icallback) {
        if (cxt == null || icallback == null) {
            return;
        }
        // When server binding is required, the mobile-binding screen opens with the callback;
        // otherwise the callback gets CAN_SELECT at once, with an empty message and null data.
        if (CommMessage.GetSelectBind()) {
            Log.e("qdsdkmanastartserverbind", "qdsdkmanastartserverbind");
            ServerBindMobileActivity.start(cxt, icallback);
        } else {
            Log.e("qdsdkmanastartserverbindCAN_SELECT", "qdsdkmanastartserverbindCAN_SELECT");
            icallback.callback(QdLoginCallback.CAN_SELECT, "", null);
        }
    }

    /**
     * 非游戏部分的初始化
     */
    public void init(Context context, String gameid, String chanleid, String loginkey, String appid, String gamename, String ticket, boolean logosign, QdRegisterCallback registerCallback) {
        // The context is stored in the static fields first, because later steps such as
        // destroyFloat and registerIntentReceiver read mcontext.
        mcontext = context;
        FloatWindowService.AppContent = context;
        FloatWebView.gameContext = context;
        ObvifenBaseInfo.getInstance().init(context, gameid, chanleid, loginkey, appid, gamename, ticket, logosign);
        String packagename = context.getPackageName();
        CommMessage.setMacFile(packagename);
        // A new serviceSDK is created on every init call.
        serviceSDK = new QDAlveliaSdk();
        serviceSDK.initCore(context, gameid, chanleid);
        dbHelper = DBHelper.getInstance(context);
        this.registerCallback = registerCallback;
        boolean ret = ObvifenLoggerHelper.Initial(context);
        // A failed logger setup is only logged; init goes on and still writes the success message
        // below.
        if (!ret) {
            Log.e("qdsdk", "Failed to initial QdJvLog.");
        }
        ObvifenLoggerHelper.info("QdSdkManager", "Succeed to initialize QdJvLog.");
        // Needs mcontext and dbHelper, which are both set above; run any earlier, dbHelper would
        // still be null.
        initIdentifile();
        // open_log is taken from the channel switch result; RoleStatis reads it when uploading.
        judge(context, new QdJudgeCallback() {
            public void callback(int resultCode, QdChannelSwitchResult result) {
                open_log = result.openlog_flags;
            }

        });
        CommMessage.getTipMessage(context);
        String dbmac = ObvifenBaseInfo.getInstance().getDevieSignWithK("logmac");
        String filemac = ObvifenBaseInfo.getInstance().getDevieSignWithK("logmacfile");
        // If either stored MAC value is still missing, empty or "default" after the first pass,
        // initIdentifile runs again; otherwise the register setting is fetched.
        if (dbmac == null || filemac == null || dbmac.equals("") || dbmac.equals("default") || filemac.equals("") || filemac.equals("default")) {
            initIdentifile();
        } else {
            CommMessage.getRegisterWW(context);
        }
        CommMessage.getFloatWindowStatus(context);
        CommMessage.getLoginHearthSwitch(context);
        // Activation is reported on a background thread, and its response is only logged.
        AdsActivate(context);
        // Clears any float service from an earlier start; it returns at once if none was started.
        destroyFloat();
        MobileSignHelper.uodateSVNversion(ObvifenBaseInfo.getInstance().getSvnVersion());
        QCCrashUser.getInstance().init(context);
        String crashValue = MobileSignHelper.getValueForKey("iscrash");
        if (crashValue != null) {
            // A stored crash flag of "1" sends a crash report and is reset to "0", so each flagged
            // crash is reported once.
            if (crashValue.equals("1")) {
                QCCrashUser.getInstance().ReportCrash();
                MobileSignHelper.updateKeyValue("iscrash", "0");
            }
        }
        // The crash handler is installed only after any pending report has been handled.
        QCCrashHandler.getInstance().init(context);
        CommMessage.getAPKList(mcontext);
        // Any Context given to init leads to its Application. Both timeouts are 300000 ms, which is
        // 5 minutes. NO_PROXY bypasses any system proxy.
        FileDownloader.setupOnApplicationOnCreate((Application) mcontext.getApplicationContext())
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(300000) // set connection timeout.
                        .readTimeout(300000) // set read timeout.
                        .proxy(Proxy.NO_PROXY) // set proxy
                ))
                .commit();
        registerIntentReceiver();
        //添加视图关闭回调
        CommMessage.getQuitView(mcontext);
        CommMessage.getLogoAndQuickregister(mcontext);
    }


    /**
     * 从数据库与文件中读取设备标识，缺失时用当前值补写
     */
    private  void initIdentifile() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String timedate = sDateFormat.format(new java.util.Date());
        String mac = ObvifenBaseInfo.getInstance().getLocalMacAddress(mcontext);
        // All four stores (database MAC, file MAC, database IMEI, file IMEI) follow one pattern. A
        // stored value other than null, empty or "default" is kept together with its stored
        // creation time. Otherwise the current value and the current timestamp go into the base
        // info and are written back to the store, so the first recorded identifier outlives later
        // changes.
        if (dbHelper.isvaildSing()) {
            String macz = dbHelper.getMobileSign();
            if (macz != null) {
                if (macz.equals("default") || macz.equals("")) {
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", mac);
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", timedate);
                    dbHelper.updateMobilesign(mac, timedate);
                } else {
                    String ctime = dbHelper.getMacCtime();
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", ctime);
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", macz);
                }
            } else {
                ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", mac);
                ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", timedate);
                dbHelper.updateMobilesign(mac, timedate);
            }
        } else {
            // No database record exists yet, so insert is used instead of update.
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmac", mac);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacctime", timedate);
            dbHelper.insetMobileSign(1, mac, timedate);
        }

        // The file copy is checked separately from the database copy, so the two can hold
        // different values.
        String txtmac = MobileSignHelper.getMobileSigntext();
        if (txtmac == null || txtmac.equals("") || txtmac.equals("default")) {
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfile", mac);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfilectime", timedate);
            MobileSignHelper.updateMobileSign(mac, timedate);
        } else {
            String ctime = MobileSignHelper.getMobileSignctime();
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfile", txtmac);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logmacfilectime", ctime);

        }
        String imei = ObvifenBaseInfo.getInstance().getIMEI(mcontext);
        if (dbHelper.isvalidimei()) {
            String dbimei = dbHelper.getdbimei();
            if (dbimei != null) {
                if (dbimei.equals("default") || dbimei.equals("")) {
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", imei);
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", timedate);
                    dbHelper.updatedbimei(imei, timedate);
                } else {
                    String ctime = dbHelper.getimeiCtime();
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", dbimei);
                    ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", ctime);

                }
            } else {
                ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", imei);
                ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", timedate);
                dbHelper.updatedbimei(imei, timedate);
            }
        } else {
            // No IMEI record exists yet, so it is inserted rather than updated.
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimei", imei);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logimeictime", timedate);
            dbHelper.imsertImei(1, imei, timedate);
        }


        // The file IMEI copy is handled like the file MAC copy, separately from the database copy.
        String fileimei = MobileSignHelper.getImeitext();
        if (fileimei == null || fileimei.equals("") || fileimei.equals("default")) {
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimei", imei);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimeictime", timedate);
            MobileSignHelper.updateMobileimei(imei, timedate);
        } else {
            String ctime = MobileSignHelper.getImeictime();
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimei", fileimei);
            ObvifenBaseInfo.getInstance().setDevieSignWithKV("logfileimeictime", ctime);

        }


    }

    /**
     * 上传角色数据统计接口
     *
     * @param bundle 参数 severId，severName，roleId,roleName,roleLevel
     * @param ac 类型种类
     */
    public void rolestatis(Context context, Bundle bundle, String ac) {
        // The bundle keys are the SEVER_ and ROLE_ constants; ac selects the event, such as
        // RoleStatis.AC_CREATE_ROLE.
        RoleStatis.sendStatis(context, bundle, ac);
    }

    /**
     * 提供给游戏接口，上传自由数据
     * @param context
     * @param bundle key-value形式传递的数据
     */
    public void rolemessage(Context context, Bundle bundle){
        RoleMessage.SendRoleMessage(context,bundle);
    }
    /**
     * 判断游戏有无渠道，以及渠道功能是否打开
     */
    public void judge(final Context context, final QdJudgeCallback icallback) {
        // Passes an empty string as the second argument; the result arrives only through the
        // callback.
        QdJudgeManager.Judge(context, "",icallback);
    }

    /**
     * 开启转载后调用此方法。
     *
     * @param context 必须是Activity
     */

    public void StartAnimating(Activity context) {
        // The context must be an Activity to host the dialog; a second call replaces Dlog, so
        // StopAnimating cancels only the newest dialog.
        Dlog = DialogView.showWaitingDialog(context);
    }

    /**
     * 关闭转载后调用此方法
     *
     * @param context
     */
    public void StopAnimating(Context context) {
        // Cancels the dialog saved by StartAnimating, whatever context is passed.
        DialogView.cancelDialog(Dlog);
    }


    /**
     * 获取激活接口
     */
    private void AdsActivate(Context context) {
        final Map<String, String> params = ObvifenBaseInfo.getInstance().buildAdsActivateParams(context);
        new Thread(new Runnable() {
            public void run() {

                // The blocking HTTP call runs off the main thread, and its result is only logged.
                String ret = HttpReq.doAdsActivateRequest(params);
                Log.e("ObvifenSDK", ret);
            }
        }).start();
    }

    /**
     * 结束游戏后必须调用的方法
     */
    public void Ondestroy() {
        // The logger and float window are torn down and the timer stopped before the process is
        // killed, because nothing runs after killProcess.
        ObvifenLoggerHelper.Destroy();
        MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
        closeTimer();
        CommMessage.setOpenRedPoint(false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 必须放到游戏的OnResume中。
     */
    public void onResume() {
        Log.e("qdsdkmanagerresume", "qdsdkmanagerresume");
        // Lets the float service open again and restarts red-dot polling; openTimer does nothing
        // unless the user is logged in and the float window is enabled.
        FloatWindowService.canopenfloat = true;
        openTimer();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
    }

    /**
     * 必须放到游戏的onPause中
     */
    public void onPause() {
        // The reverse of onResume: float opening is blocked and polling stops while the game is in
        // the background.
        FloatWindowService.canopenfloat=false;
        closeTimer();

    }

    /**
     * 获取实名认证状态
     */
    public String getCmCertStatus() {
        return CommMessage.getCmCert();
    }

    /**
     * 拉起实名认证界面
     */
    public void requestCmCert(Context mContext, QdLoginCallback callback) {
        // Passes the caller's callback, unlike the code 2 branch in pay, which passes null.
        RealCerterActivity.start(mContext, callback);
    }

    public void destroyFloat() {
        // Stops the float service and removes its window through the application context, then
        // clears mFubiaoIntent so createFloat can start a new one; with mcontext null the intent
        // is kept and nothing is stopped.
        if (mFubiaoIntent == null) {
            return;
        }
        if (mcontext == null) {
            Log.e("floaterror", "showFloat cxt is null");
            return;
        } else {
            //关闭浮标
            mcontext.getApplicationContext().stopService(mFubiaoIntent);
            MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
            FloatWindowService.canopenfloat = false;
            mFubiaoIntent = null;

        }
    }

    public void createFloat(Context cxt) {
        // The service is started at most once per mFubiaoIntent; isshowflat is set to false after
        // the start request.
        if (mFubiaoIntent != null) {
            return;
        }
        if (cxt == null) {
            Log.e("floaterror", "showFloat cxt is null");
            return;
        }
        //启动浮标service
        mFubiaoIntent = new Intent(cxt.getApplicationContext(), FloatWindowService.class);
        FloatWindowService.canopenfloat = true;
        cxt.startService(mFubiaoIntent);
        FloatWindowService.isshowflat = false;
    }

    /**
     * 创建定时刷新红点的定时器
     */
    public void openTimer() {
        Log.e("QdSdkDemo_openredpoint_timer", "QdSdkDemo_openredpoint_timer");
        // The first run comes after 1000 ms and then repeats every FloatWebView.redpointTime ms;
        // with redpointTime 30000, for example, status is fetched at 1 s, 31 s and 61 s. The task
        // runs on the timer thread, so the UI update is posted to the main looper through
        // updateredpoint.
        if (!CommMessage.isHavedlogin()) {
            return;
        }
        if (!CommMessage.OpenFloatWin) {
            return;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                CommMessage.setOpenRedPoint(true);
                CommMessage.getFloatRedpointStatus(mcontext);
                new Handler(Looper.getMainLooper()).post(updateredpoint);
            }
        }, 1000, FloatWebView.redpointTime);
    }

    /**
     * 关闭刷新红点定时器
     */
    public void closeTimer(){
        // Cancel and then null, so a second closeTimer call does nothing and openTimer builds a
        // fresh Timer.
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the main thread: a nonzero redpointModule shows the float icon's red dot, zero hides
     * it, and CommMessage's flag is kept in step either way.
     */
    Runnable updateredpoint = new Runnable() {
        @Override
        public void run() {
            if (FloatWebView.redpointModule != 0) {
                Log.e("timerredopen", "timerredopen");
                CommMessage.setOpenRedPoint(true);
                FloatWindowView.setRedpointOpen();
            } else {
                Log.e("timerredclose", "timerredclose");
                CommMessage.setOpenRedPoint(false);
                FloatWindowView.setRedpointClose();

            }
        }
    };

    public void showWebView(Context cxt, String url, Map<String, String> params) {
        // params may be null, and is then logged as an empty string; the network check happens
        // before the web view opens.
        Log.d("CommMessage", "OpenWebView:" + url + ",params:" + (params == null ? "" : params.toString()));
        if (!NetworkImpl.isNetworkConnected(cxt)) {
            Toast.makeText(cxt, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
            return;
        }
        OpenWebView.start(cxt, url, params);
    }
    //注册安装广播
    private void registerIntentReceiver() {
        // Listens for package added and changed broadcasts; the package data scheme is needed
        // because these intents carry a package: URI.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        mcontext.registerReceiver(mAppInstallReceive, filter);

    }
     private class AppInstallReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only additions are handled; a changed broadcast passes the filter but is ignored
            // here.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                Uri uri = intent.getData();
                // Strips the prefix, so package:com.example.game becomes com.example.game, the
                // form used as a key in FloatWebView.mHashpackname.
                String uripackname = uri.toString().replace("package:", "");
                Log.e("packname", "packname" + uripackname);
                if (FloatWebView.mHashpackname.containsKey(uripackname)) {
                    String id = FloatWebView.mHashpackname.get(uripackname);
                    // Reports status code "5" with the id stored for this package; installs of
                    // packages not in mHashpackname are not reported.
                    CommMessage.getWebDownloadAPKStatus(context, "5", id);
                    Log.e("packadd", "packadd" + uripackname);

                }
            }
        }
    }
    public void CallRegister(int code, String mess) {
        // Forwards to the callback given to init and does nothing while none is set.
        if (registerCallback != null) {
            registerCallback.callback(code, mess);
        }
    }

}

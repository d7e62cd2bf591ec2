/*
 * Collects a real name and ID number, packs them with package, SDK and device info into JSON,
 * signs the request with the session time and token, and posts it to the identity endpoint on an
 * SdkAsyncTask. start() must run before the activity is created, since onCreate, the resource
 * lookups and every toast use the context it stores in a static field. Server code 0 saves the
 * returned user type and gift flag in BinderLayer's static fields and reports them through the
 * binder callback before closing. Code 4 shows a confirmation dialog whose buttons turn off the
 * friendly warning for later submissions, and any other code shows the server's message.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvifen.commonsdk.RealView.CommTeenagerConfirmDialog;
import com.obvifen.commonsdk.configure.QdConfig;
import com.obvifen.commonsdk.log.ObvifenLoggerHelper;
import com.obvifen.commonsdk.util.QdDeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.obvifen.sdk.common.utils.GetDataImpl;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;

public class RealCommWithoutPhoneActivity extends Activity implements View.OnClickListener {

    private EditText EDusername; //真实姓名
    private EditText EDpeople;  //身份证号
    private EditText LIusername; //获得焦点时复制测试姓名
    private EditText LIpeople; //获得焦点时复制测试身份证号
    private Button OkBtn;  //确认
    private Button CancleBtn;  //取消
    /**
     * Set only by start(); onCreate resolves the layout through it, so the activity needs start()
     * to have run first.
     */
    static Context mContext = null;
    /**
     * Its callback receives the verification result in gotoBack.
     */
    static BinderLayer sbinder = null;
    private SdkAsyncTask<String> RealSyncTask = null; //请求网络任务
    private ClipboardManager clisign;
    /**
     * While true, requests send friendly_warning "1"; either button of the code 4 dialog sets it
     * false, so later requests send "0".
     */
    private boolean isFirstReal = true;
    /**
     * Raw "data" string from a successful response, passed on unchanged in the callback bundle.
     */
    private String datatocp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(mContext, "comm_real_view_without_phone"));
        clisign = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        // Touches outside the window do not close it, so it closes only through cancel, back or a
        // successful result.
        setFinishOnTouchOutside(false);


    }

    private void initView() {
        //初始化控件
        EDusername = (EditText) findViewById(ResUtil.getId(mContext, "comm_real_line_without_phone"));
        EDpeople = (EditText) findViewById(ResUtil.getId(mContext, "comm_real_prople_without_phone"));
        LIusername = (EditText) findViewById(ResUtil.getId(mContext, "comm_real_user_readline_without_phone"));
        // Runs only when the field gains focus, and puts a fixed sample name on the clipboard each
        // time.
        LIusername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    Toast.makeText(mContext, "已复制姓名", Toast.LENGTH_LONG).show();
                    ClipData rStringData = ClipData.newPlainText("label", "张三");
                    clisign.setPrimaryClip(rStringData);
                }
            }
        });
        LIpeople = (EditText) findViewById(ResUtil.getId(mContext, "comm_real_people_readline_without_phone"));
        LIpeople.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    Toast.makeText(mContext, "已复制身份证", Toast.LENGTH_LONG).show();
                    ClipData rStringData = ClipData.newPlainText("label", "440106198303030955");
                    clisign.setPrimaryClip(rStringData);
                }
            }
        });
        OkBtn = (Button) findViewById(ResUtil.getId(mContext, "comm_real_confirm_without_phone"));
        OkBtn.setOnClickListener(this);
        CancleBtn = (Button) findViewById(ResUtil.getId(mContext, "comm_real_cancle_without_phone"));
        CancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // View IDs are looked up by name at runtime through ResUtil, so the clicked ID is compared
        // with those resolved values.
        if (v.getId() == ResUtil.getId(mContext, "comm_real_confirm_without_phone")) {
            // 确认按钮 访问网络提交实名认证
            startRealRequest();
        } else if (v.getId() == ResUtil.getId(mContext, "comm_real_cancle_without_phone")) {
            // 取消按钮 返回
            onBackPressed();
        }
    }

    public void startRealRequest() {

        // The session time and token go into both the signature input and the request map, so they
        // must match.
        String comsdk_time = QdConfig.get(QdConfig.Qd_ComSdk_Time);
        String comsdk_token = QdConfig.get(QdConfig.Qd_ComSdk_Token);
        String key = "YOUR_SIGN_KEY";
        String appid = ComSDKAbstract.AppId;
        String ditchid = QdPlatInfo.getInstance().getDitchId();
        String loginkey = ComSDKAbstract.AppKey;
        String commplatform = "";
        // An unset platform user leaves this empty, and the check below then stops the request.
        if (BinderLayer.uidS != null) {
            commplatform = BinderLayer.uidS;
        }
        String RealUsername = EDusername.getText().toString().trim();
        String RealPeopleSign = EDpeople.getText().toString().trim();
        // Only the app and platform fields are checked; an empty name or ID number is still sent.
        if (appid == null || ditchid == null || commplatform == null || appid.equals("") || ditchid.equals("")
                || commplatform.equals("")) {
            Toast.makeText(mContext, "信息不合法", Toast.LENGTH_LONG).show();
            return;
        }
        if (RealUsername == null) {
            RealUsername = "";
        }
        if (RealPeopleSign == null) {
            RealPeopleSign = "";
        }

        Map<String, String> packageInfo = QdPlatInfo.getInstance().getAppPackageInfo();
        Map<String, String> commonSdkInfo = QdPlatInfo.getInstance().getCommonSdkInfo();
        Map<String, String> deviceInfo = QdDeviceInfo.getInstance().getDeviceInfo();
        final Map<String, String> commonuser = new HashMap<String, String>();
        commonuser.put("commonPlatUserName", commplatform);
        commonuser.put("userRealName", RealUsername);
        commonuser.put("userIdNumber", RealPeopleSign);

        // Each map becomes a nested object under a fixed key; the same jObject.toString() is used
        // for the signature and the "data" field, so both carry identical text.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("qdpackageInfo", new JSONObject(packageInfo));
            jObject.put("qdCommonSdkInfo", new JSONObject(commonSdkInfo));
            jObject.put("qdDeviceInfo", new JSONObject(deviceInfo));
            jObject.put("userInfo", new JSONObject(commonuser));
        } catch (JSONException e) {
            Log.e("commReal", "PutPeopleString error");
            e.printStackTrace();
            return;
        }

        String friendlyw = "1";
        if (isFirstReal) {
            friendlyw = "1";
        } else {
            friendlyw = "0";
        }

        // Fields are joined in alphabetical key order with the key last, e.g. time 100, token t,
        // data {} and warning 1 give
        // "comsdk_time=100&comsdk_token=t&data={}&friendly_warning=1&key=" followed by the key,
        // and the MD5 of that string becomes the signature.
        String MD5Stringyuan = "comsdk_time=" + comsdk_time + "&comsdk_token=" + comsdk_token + "&data=" + jObject.toString() + "&friendly_warning=" + friendlyw + "&key=" + key;
        String Md5finalString = Md5.md5Digest(MD5Stringyuan);

        Map<String, String> requestmap = new HashMap<String, String>();
        requestmap.put("comsdk_time", comsdk_time);
        requestmap.put("comsdk_token", comsdk_token);
        requestmap.put("data", jObject.toString());
        // The digest is sent, but the key itself is never put in the map.
        requestmap.put("ticket", Md5finalString);   //签名
        requestmap.put("friendly_warning", friendlyw);
        if (requestmap == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        RealSyncTask = new SdkAsyncTask<String>() {

            // 子线程执行 进行网络访问
            @Override
            protected String doInBackground() {
                // An exception during the request is logged and leaves this empty string, which
                // onPostExecute reports as no connection.
                String returnString = "";
                try {
                    returnString = GetDataImpl.doRequest(QdConfig.UserIdentityUrl, requestmap);
                    ObvifenLoggerHelper.debug("commReal", "status:" + returnString);
                } catch (Exception e) {
                    Log.e("commReal"," real doInBackground error");
                    e.printStackTrace();
                }
                return returnString;
            }

            // 网络访问 通过返回值 刷新UI
            @Override
            protected void onPostExecute(String rst) {
                Log.e("test",rst);
                if (rst == null) {
                    rst = "";
                }
                Log.e("realcomm", "readnotIphone return String:" + rst);

                if (rst == null || rst.equals("")) {
                    Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        JSONObject json = new JSONObject(rst);
                        // A missing or non-integer code throws JSONException, which is only logged
                        // below, so the user sees no message.
                        int code = json.getInt("code");
                        Log.e("teenagerconfirm", "code=" + String.valueOf(code));
                        if (code == 0) {
                            // "data" is read as a string and parsed again; if user_type or
                            // gift_qualification is missing, the exception is raised before any
                            // state is changed.
                            String datas = json.getString("data");
                            JSONObject jdata = new JSONObject(datas);
                            String usertype = jdata.getString("user_type");
                            String gift_qualification = jdata.getString("gift_qualification");
                            datatocp = datas;
                            // Stored in static fields that gotoBack reads back into the bundle.
                            BinderLayer.isAnti = usertype;
                            BinderLayer.isAntiGift = gift_qualification;
                            Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
                            gotoBack();


                        } else if (code == 4) {


                            // Code 4 asks the user to confirm; the dialog cannot be cancelled, so
                            // one of these two buttons has to close it.
                            final CommTeenagerConfirmDialog.Builder builder = new CommTeenagerConfirmDialog.Builder(RealCommWithoutPhoneActivity.this);
                            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Only closes the dialog; the next tap on confirm sends
                                    // friendly_warning "0".
                                    isFirstReal = false;
                                }
                            });

                            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    isFirstReal = false;
                                    // Resubmits right away, and because isFirstReal was cleared
                                    // first, the new request is signed with friendly_warning "0".
                                    startRealRequest();
                                }
                            });
                            // Shows the dialog through the UI thread's queue.
                            RealCommWithoutPhoneActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    builder.create().show();
                                }
                            });

                        } else {
                            // A reply without "msg" throws and is only logged.
                            String mess = json.getString("msg");
                            Toast.makeText(mContext, mess, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Log.d("commReal", "registed phone returns error msg");
                        e.printStackTrace();
                    }

                }

            }

            @Override
            protected void onCancelled() {

            }

            @Override
            public Activity getOwnerActivity() {
                return RealCommWithoutPhoneActivity.this;
            }
        };
        RealSyncTask.execute();

    }

    /**
     * Sends user_type, gift_qualification and the raw data through the binder callback with status
     * 0 and an empty message, then closes the screen; sbinder must have been set by start().
     */
    public void gotoBack(){
        Bundle mybundle = new Bundle();
        mybundle.putString("user_type",BinderLayer.isAnti);
        mybundle.putString("gift_qualification",BinderLayer.isAntiGift);
        mybundle.putString("datatocp",datatocp);
        sbinder.callback.commonCallFunc(ICommonCallback.Do_Retuen_Anti_Sign, 0, "", mybundle);
        onBackPressed();
    }
    /**
     * A null context is ignored; otherwise the context and binder are saved for the new activity,
     * and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch it.
     */
    public static void start(Context cxt,BinderLayer bind) {
        if (cxt == null) {
            return;
        }
        mContext = cxt;
        sbinder = bind;
        final Intent intent = new Intent(cxt, RealCommWithoutPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }
}

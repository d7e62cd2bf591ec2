/*
 * Shows a form that takes a person's name and identity number, sends them to the server through
 * HttpReq.doRealRequest, and then logs the stored account in again. The confirm button runs
 * doBindCodeRequest, which validates the fields and on the first submit calls checkoutRealSign; a
 * code 1000 reply clears isFirstCommit and leads to CommitPeopleMessae, sometimes after a
 * confirmation dialog. A code 1000 reply to that second request reaches doWhenPassRequest, which
 * starts the login in startLoginOneKey and closes the view. Cancel either ends the activity or
 * logs in with the stored credentials, and the third button pushes a BindPhoneView. Shared state
 * is read and written through the CommMessage and ObvifenBaseInfo singletons.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.LoginViewDialog;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealView extends BaseView
{

    /**
     * Sets only field defaults: initView is not called, so mContext, activityMgr, ownerActivity
     * and the widgets stay null, and the click and request methods need the other constructor.
     */
    public RealView(Context context)
    {
        super(context);
        bind_acount = "";
        ucode = "";
        loginSyncTask = null;
        RealSyncTask = null;
        isFirstCommit = true;
    }

    public RealView(Activity cActivity, IActivityManager activityMgr)
    {
        // Inflates the layout resource named "obvifen_real_view" from the activity's base context.
        // initView relies on the ids in that layout.
        super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_real_view"));
        bind_acount = "";
        ucode = "";
        loginSyncTask = null;
        RealSyncTask = null;
        isFirstCommit = true;
        // mContext must be set before initView, because every id lookup there goes through it.
        mContext = cActivity.getBaseContext();
        this.activityMgr = activityMgr;
        ownerActivity = cActivity;
        clisign = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        initView();
        // Cleared on every construction; nothing in this class sets it back to true.
        CommMessage.sBindAndReal = false;
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Queues a redraw through the UI message loop once the view is in a window.
        postInvalidate();
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    private void initView()
    {
        real_people_name = (EditText)findViewById(ResUtil.getId(mContext, "obvifen_real_name"));
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening a full-screen extract editor in
        // landscape, so the form stays in view while typing.
        real_people_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        real_people_sign = (EditText)findViewById(ResUtil.getId(mContext, "obvifen_real_iden"));
        real_people_sign.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        ok_btn = (TextView)findViewById(ResUtil.getId(mContext, "cc_real_confirm"));
        ok_btn.setOnClickListener(this);
        cancle_btn = (TextView)findViewById(ResUtil.getId(mContext, "cc_real_cancle"));
        cancle_btn.setOnClickListener(this);
        replace_bind = (TextView)findViewById(ResUtil.getId(mContext, "replace_to_mb"));
        replace_bind.setOnClickListener(this);
        qdazzletips = (TextView)findViewById(ResUtil.getId(mContext, "obvifen_tips"));
        qdazzletips.setVisibility(View.VISIBLE);
    }

    public void onClick(View v)
    {
        // Ids come from ResUtil at runtime rather than from R constants, so they are not
        // compile-time constants and cannot be used in a switch; each branch looks its id up
        // again.
        int vid = v.getId();
         if (vid == ResUtil.getId(mContext, "cc_real_confirm"))
        {
            doBindCodeRequest();
        } else
         if (vid == ResUtil.getId(mContext, "cc_real_cancle"))
        {
             // Cleared on both cancel paths, before the branch is chosen.
             CommMessage.SetHaverReal(false);
            // When the switch requires verification, cancelling ends the activity without any
            // login attempt.
            if(LoginSwitchManage.getInstance().result_must_ccreal)
            {
                Toast.makeText(mContext, TipMessSingle.nine_cancle, Toast.LENGTH_LONG).show();
                ownerActivity.finish();
                return;
            }else 
            {
                Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
                // Without stored login data there is nothing to log in with, so the map is cleared
                // and the activity closes.
                if(MessReal == null){
                    Toast.makeText(mContext, "信息为空", Toast.LENGTH_LONG).show();
                    ObvifenBaseInfo.getInstance().clearLogMap();
                    ownerActivity.finish();
                    return;
                }
                String username = MessReal.get("plat_user_name");
                String password = MessReal.get("password");
                Log.e("realviewusername", "realviewusername" + username);
                // The name and password are already copied into locals, so clearing the stored map
                // does not affect the login below.
                ObvifenBaseInfo.getInstance().clearLogMap();
                startLoginOneKey(username, password);
                // The activity is finished right after the login task is launched, without waiting
                // for its reply.
                ownerActivity.finish();
            }
        } else
         if (vid == ResUtil.getId(mContext, "replace_to_mb"))
        {
            String username = ObvifenBaseInfo.getInstance().getYuanpfusername();
            String password = ObvifenBaseInfo.getInstance().getYuanpassword();
            // Passes the same stored credentials that doBindCodeRequest uses to the new
            // BindPhoneView on activityMgr's stack.
            activityMgr.pushViewToStack(new BindPhoneView(ownerActivity, activityMgr,username,password));
        }
    }

    /**
     * First-pass check: builds parameters with checkouRealParams, posts them off the UI thread
     * and, on code 1000, either asks for confirmation or goes straight on to CommitPeopleMessae
     * with the same five arguments. Any other code shows msg_cn; an empty reply shows the network
     * error.
     */
    public void checkoutRealSign(String username,String password,String peoplename,String peoplesign,String type)
    {

        Map<String, String> checktempMap = null;
        checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(mContext,peoplename, peoplesign, username,password, type);
        // A null map means the parameters could not be built; nothing is sent and no waiting
        // dialog appears.
        if(checktempMap == null){
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        // checktempMap is assigned twice, so it is not effectively final and cannot be captured by
        // the anonymous task; regMap can.
        final Map<String, String> regMap = checktempMap;
        SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {
            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }

            @Override
            protected String doInBackground() {
                return HttpReq.doRealRequest(regMap);
            }

            protected void onPostExecute(String rst) {
                // Cancelled first so the waiting dialog closes on every outcome, including a reply
                // that fails to parse.
                activityMgr.cancelWaitingDialog();
                if (rst == null) {
                    rst = "";
                }
                if (null != rst && !rst.equals("")) {
                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");                  
                        if (code == 1000) {
                        	String cmCert = "";
                        	cmCert = json.optString("idcard_status");
                        	// Cleared as soon as the check passes and before the dialog decision,
                        	// so later confirm clicks skip the check even if this dialog is
                        	// dismissed with its negative button.
                        	isFirstCommit = false;
                        	// Example: {"code":1000,"idcard_status":"2"} shows the dialog; "1" or
                        	// a missing key (optString gives "") submits at once.
                        	if(cmCert.equals("2")){
                        		 TeenagerConfirmDialog.Builder builder =new TeenagerConfirmDialog.Builder(ownerActivity);
                                 builder.setNegativeButton( new DialogInterface.OnClickListener() {
                            	
	        		                   public void onClick(DialogInterface dialog, int which) {
	        		                    // Only dismisses; the user can edit the fields and press
	        		                    // confirm again, which now goes straight to
	        		                    // CommitPeopleMessae.
	        		                    dialog.dismiss();
	        		                   }
	        		               });

		        		         builder.setPositiveButton( new DialogInterface.OnClickListener() {
		    		
		        		             public void onClick(DialogInterface dialog, int which) {  
		        		            	 dialog.dismiss();
		        		              	 CommitPeopleMessae(username,password,peoplename, peoplesign, type);			           
		        		            }
		        		         });
		        		         // Dialog display is posted to the activity's UI thread.
		        		         ownerActivity.runOnUiThread(new Runnable() {
		        		                 @Override
		        		                 public void run() {
		        		                 	builder.create().show();
		        		                 }
		        		         });	
                        	}else{
                                CommitPeopleMessae(username,password,peoplename, peoplesign, type);
                        	}

                        } else {                   
                        	// getString throws when msg_cn is absent; that lands in the catch
                        	// below, which only logs and shows nothing.
                        	String msg_cn=json.getString("msg_cn");
            			    Toast.makeText(mContext, msg_cn,Toast.LENGTH_LONG).show();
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
            protected void onCancelled() {
            }
        };
        CheckoutAsync.execute();
        // Shown after execute; onPostExecute above cancels it.
        activityMgr.showWaitingDialog();
    
    }
    
    
    /**
     * Second request: same HttpReq.doRealRequest call, but with parameters from getRealRequestMap.
     * Unlike checkoutRealSign it neither shows nor cancels the waiting dialog.
     */
    public void CommitPeopleMessae(String username,String password,String peoplename,String peoplesign,String type)
    {
        Map<String, String> tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap
                (mContext,peoplename, peoplesign, username,password, type);
        if(tempMap == null){
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept in the RealSyncTask field; tempMap is assigned once, so the task can capture it
        // directly.
        RealSyncTask = new SdkAsyncTask<String>() {
            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
            @Override
            protected String doInBackground() {
                return HttpReq.doRealRequest(tempMap);
            }
            protected void onPostExecute(String rst) {
            	Log.e("test",String.valueOf(rst));
                if (rst == null) {
                    rst = "";
                }
                if (null != rst && !rst.equals("")) {
                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");

                        if (code == 1000) {
                            Toast.makeText(mContext, TipMessSingle.nine_success, Toast.LENGTH_SHORT).show();
                                 CommMessage.SetHaverReal(false);
                                 String cmCert = "";
                                 // optString yields "" when cm is missing, and that empty value is
                                 // still stored with setCmCert.
                                 cmCert = json.optString("cm");
                                 CommMessage.setCmCert(cmCert);
                                 // Runs after the cert is stored, so the login that follows sees
                                 // the new value.
                                 doWhenPassRequest();
                } else {                   
                      // As in checkoutRealSign, a missing msg_cn throws into the catch and nothing
                      // is shown.
                      String msg_cn=json.getString("msg_cn");
			          Toast.makeText(mContext, msg_cn,Toast.LENGTH_LONG).show();
                }
               } catch (JSONException e) {
				      Log.d("BindPhone",
                        "registed phone returns error msg");
				      e.printStackTrace();
               }
 } else {
                	Toast.makeText(mContext,TipMessSingle.ten_networkerr,Toast.LENGTH_SHORT).show();
                }
            }

            protected void onCancelled() {
            }
        };
        RealSyncTask.execute();
    }
    
    
    /**
     * Handles the confirm button. Both fields are trimmed, so whitespace-only input counts as
     * empty; the name is checked before the number, so only the first missing field's toast
     * appears.
     */
    public void doBindCodeRequest(){
        String peoplename = real_people_name.getText().toString().trim();
        String peoplesign = real_people_sign.getText().toString().trim();
        String resource = CommMessage.getRealType();
        if (peoplename == null || peoplename.equals("") ){
        	 Toast.makeText(mContext,TipMessSingle.nine_namenil, Toast.LENGTH_SHORT).show();
             return;
        } else if (peoplesign == null || peoplesign.equals("") ){
                Toast.makeText(mContext, TipMessSingle.nine_numbernil, Toast.LENGTH_SHORT).show();
        	return;
        }
        // Checked before any request, so an offline device never starts the background task or the
        // waiting dialog.
        if (!NetworkImpl.isNetworkConnected(getContext())) {
            Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
            return;
        }
        
        String username = ObvifenBaseInfo.getInstance().getYuanpfusername(); //username
        String password  = ObvifenBaseInfo.getInstance().getYuanpassword(); //password
    	// isFirstCommit starts true, so the first submit goes through the check; after a code 1000
    	// from the check, every later submit from this view goes straight to CommitPeopleMessae.
    	if(isFirstCommit){
    		checkoutRealSign(username, password, peoplename, peoplesign, resource);
    	}else{
            CommitPeopleMessae(username, password, peoplename, peoplesign, resource);
    	}
    }
    
    

    /**
     * 请求处理  实名成功后
     */
    private void doWhenPassRequest(){

        // With no stored login data no login runs, but finishDialogOrActivity below still closes
        // the view.
        Map<String, String> MessReal = ObvifenBaseInfo.getInstance().GetLoginAuMess();
        if(MessReal != null) {
            String username = MessReal.get("plat_user_name");
            String password = MessReal.get("password");
            // Cleared before the login; startLoginOneKey clears it again and sets it true only
            // after a successful reply.
            CommMessage.SetOpenReal(false);
            ObvifenBaseInfo.getInstance().clearLogMap();
            startLoginOneKey(username, password);
        }
        activityMgr.finishDialogOrActivity();
    }




    /**
     * Picks credentials in this order: CommMessage.currentUserName and currentPassword with
     * buildParams when that name is non-empty; otherwise the passed pair, with sOnekeyUs replacing
     * the name when set, with buildParamsOneKeyMaybeNoPass.
     */
    private void startLoginOneKey(String username, String pass) {
        if(CommMessage.sOnekeyUs != null){
            username = CommMessage.sOnekeyUs;
        }
        // uname is fixed after the sOnekeyUs swap but before the currentUserName swap, so the
        // login result always reports this name even when currentUserName was sent.
        final String uname = username;
        final String upass = pass;
        CommMessage.SetOpenReal(false);
        Map<String, String> params;
        // Example: sOnekeyUs "a" and currentUserName "" send "a" with the passed password;
        // currentUserName "b" sends "b" with currentPassword, yet the result still reports "a".
        if (!CommMessage.currentUserName.equals("")) {
            username = CommMessage.currentUserName;
            pass = CommMessage.currentPassword;
            params = ObvifenBaseInfo.getInstance().buildParams(mContext, username, pass, "login");
        }else {
            params = ObvifenBaseInfo.getInstance().buildParamsOneKeyMaybeNoPass
                    (mContext, uname, upass, "login");
        }
        if (params == null) {
            Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_LONG).show();
            return;
        }
        loginSyncTask = new SdkAsyncTask<String>() {

            @Override
            public Activity getOwnerActivity() {
                return ownerActivity;
            }
            @Override
            protected String doInBackground() {

                return HttpReq.doRequest(params);
            }

            protected void onPostExecute(String rst) {
                // Closes the waiting dialog shown after execute, before any parsing.
                activityMgr.cancelWaitingDialog();
                if (rst == null) {
                    rst = "";
                }
                if ((rst == null) || "".equals(rst)) {
                    Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_SHORT).show();
                } else
                    try {
                        JSONObject json = new JSONObject(rst);
                        int code = json.getInt("code");
                        // message is read before the code check, so a reply without it throws into
                        // the catch even when the code signals an error.
                        String msg = json.getString("message");

                        //登录失败
                        if (code != 0) {
                            // Login replies treat code 0 as success, unlike the 1000 used by both
                            // verification requests.
                            String msg_cn = json.getString("msg_cn");
                            Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
                            return;
                        }
                        //登录成功
                        CommMessage.GetSelectsign(mContext, ownerActivity);

                        String user_id = "";
                        String token = "";
                        String time = "";
                        String need_bind_flag = "";
                        //登录成功，返回用户信息
                        if (msg != null && !msg.equals("")) {
                            // message holds a second JSON document as a string, so it is parsed
                            // again.
                            JSONObject msgjson = new JSONObject(msg);
                            if (null != msgjson) {
                                // optString gives "" for a missing uid, ticket or time.
                                user_id = msgjson.optString("uid");
                                token = msgjson.optString("ticket");
                                time = msgjson.optString("time");
                                CommMessage.SetOpenReal(true);
                                try {
                                    String apuid = msgjson.optString("auid");
                                    CommMessage.SetApuId(apuid);
                                } catch (Exception ex) {
                                    Log.e("SdkApuid", "SdkApuid is null");
                                    ex.printStackTrace();
                                }
                                // need_bind_flag stays "", and the result carries uname rather
                                // than the name sent in the request.
                                final QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time, "0", need_bind_flag);
                                // Success is reported only when activityMgr is a LoginViewDialog;
                                // with any other manager the login finishes without notification.
                                if (activityMgr instanceof LoginViewDialog) {
                                    LoginViewDialog.staticnotifyLoginSuccess(loginResult, mContext);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            protected void onCancelled() {
            }
        };
        loginSyncTask.execute();
        // Shown after execute; the task's onPostExecute cancels it.
        activityMgr.showWaitingDialog();
    }

    private EditText real_people_name;
    private EditText real_people_sign;
    private TextView ok_btn;
    private TextView cancle_btn;
    private TextView replace_bind;
    private TextView qdazzletips;
    String bind_acount;
    String ucode;
    Context mContext;
    private Activity ownerActivity;
    IActivityManager activityMgr;
    /**
     * Holds the most recent login task; each call to startLoginOneKey replaces it.
     */
    SdkAsyncTask<String> loginSyncTask;
    ClipboardManager clisign;
    SdkAsyncTask<String> RealSyncTask;
    /**
     * True until checkoutRealSign gets a code 1000; decides which request doBindCodeRequest sends.
     */
    private boolean isFirstCommit = true;
}

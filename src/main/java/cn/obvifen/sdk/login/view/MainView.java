/*
 * Presents the login entry menu and runs one-key registration from start to finish. initView wires
 * the menu labels to onClick, which pushes another view onto activityMgr's stack, opens customer
 * chat, or calls startquickregister. startquickregister posts the registration parameters through
 * an SdkAsyncTask while a waiting dialog is shown. The task's onPostExecute parses the JSON reply
 * and stores the account in DBHelper, AccountHelper, shared preferences and an external-storage
 * file. It then feeds the reply's flags into LoginSwitchManage, whose results decide between a
 * phone-binding view, a real-name view or an immediate login success. The static inMainView flag
 * and the CommMessage one-key credential fields are shared state that is reset on attach.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.LoginSwitchManage;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainView extends BaseView{
	
	private Context mContext;
	/**
	 * Static flag, set true in onAttachedToWindow and false in onDetachedFromWindow, so other code
	 * can ask whether a MainView is on screen without holding a reference to it.
	 */
	public static Boolean inMainView = false;
	private Activity ownerActivity;
	private IActivityManager activityMgr;
	
	private TextView quickregister;
	private TextView onekeyregister;
	private TextView accountlogin;
	private TextView callcustom;
	private TextView certification;
	private TextView secordspace;
	
	private ImageView qdazzlelogo;
	private SdkAsyncTask<String> onekeySyncTask;  
	
	private DBHelper dbHelper;
	
	/**
	 * This constructor leaves mContext, activityMgr and ownerActivity unset and skips initView.
	 * Only the two-argument constructor builds a working menu.
	 */
	public MainView( Context context) {
		super(context);
	}

	public MainView( Activity cActivity,IActivityManager activityMgr) {
		// The layout and mContext use the activity's base context. ownerActivity keeps the
		// Activity itself, which is passed to every pushed view and returned by the task's
		// getOwnerActivity.
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(),"obvifen_main"));
		mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		ownerActivity = cActivity;
		dbHelper = DBHelper.getInstance(this.getContext());
		initView();
	}
	private void initView(){
		
		quickregister = (TextView)findViewById(ResUtil.getId(mContext, "quickregister"));
		quickregister.setOnClickListener(this);
		accountlogin = (TextView)findViewById(ResUtil.getId(mContext, "accountlogin"));
		accountlogin.setOnClickListener(this);
		onekeyregister = (TextView)findViewById(ResUtil.getId(mContext, "onekeyregister"));
		onekeyregister.setOnClickListener(this);
		callcustom = (TextView)findViewById(ResUtil.getId(mContext, "callcustom"));
		callcustom.setOnClickListener(this);
		certification = (TextView)findViewById(ResUtil.getId(mContext, "certification"));
		certification.setOnClickListener(this);
		secordspace = (TextView)findViewById(ResUtil.getId(mContext,"secordspace"));
		secordspace.setVisibility(View.GONE);
		
		// When CommMessage.sShowquickregister is false, it is the one-key entry that is hidden,
		// not quickregister. The two remaining labels grow to 22 sp, and the spacer becomes
		// visible in the one-key entry's place.
		if(!CommMessage.sShowquickregister){
			quickregister.setTextSize(22);
			accountlogin.setTextSize(22);
			onekeyregister.setVisibility(View.GONE);
			secordspace.setVisibility(View.VISIBLE);
		}
		if(!CommMessage.sShowlogo){
			qdazzlelogo =(ImageView) findViewById(ResUtil.getId(mContext, "qdazzlelogo"));
			// INVISIBLE hides the logo but keeps its space in the layout. The logo is only looked
			// up when it has to be hidden.
			qdazzlelogo.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View view){
		if(view.getId() == ResUtil.getId(mContext, "quickregister"))
		{
			activityMgr.pushViewToStack(new QuickRegisterView(ownerActivity, activityMgr));
		}		
		else if(view.getId() == ResUtil.getId(mContext, "accountlogin"))
		{
			// Account login first pops the top view and then pushes LoginView. The other entries
			// push without popping.
			activityMgr.NewpopViewFromStack();
			activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));
		}	
		else if(view.getId() == ResUtil.getId(mContext, "onekeyregister"))
		{
				try {
					startquickregister();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}	
		else if(view.getId() == ResUtil.getId(mContext, "callcustom"))
		{
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());  
		}		
		else if(view.getId() == ResUtil.getId(mContext, "certification"))
		{
			activityMgr.pushViewToStack(new RealMainCompleteView(ownerActivity, activityMgr));
		}		
		
	}
	
	private void startquickregister() throws IOException{
		
		// The map is final so the anonymous task can read it inside doInBackground.
		final Map<String,String> regMap = ObvifenBaseInfo.getInstance().OneKeyRegisterParams(mContext);
		
		Log.e("mainviewquickregiterparam", "mainviewquickregiterparam" + regMap.toString());
		
		onekeySyncTask = new SdkAsyncTask<String>() {  
			
			@Override  
			protected String doInBackground() {
				return HttpReq.OneKeyRegisterRequest(regMap); 
			} 
			
			@Override  
			protected void onPostExecute(String rst) {
				// The dialog is dismissed first, so it closes on every outcome: an empty reply, a
				// server error code or a parse failure.
				activityMgr.cancelWaitingDialog();  
				if (  null != rst      &&  ! rst.equals("") ){
					try {
						// the response carries password and ticket, so it is not logged
						Log.e("startquickregrst", "startquickregrst");
						JSONObject json = new JSONObject(rst);
						// getInt and getString throw JSONException when the key is missing. That
						// exception is caught below and shows the server-error toast.
						int code = json.getInt("code");
						String msg = json.getString("message");

						if (code == 0){
							
							String user_id = "", token ="",time="", uname = "", upass = "", cmCert = "";
							int bindPhone = 0;
							int intauthenticate = 0, need_bind_flag  = 0, bind_to_real  = 0, canchange  = 0;
							// The message field is itself a JSON string and is parsed a second
							// time. An empty message returns silently, with no toast and no
							// navigation.
							if ( null == msg || msg.equals("") ){
								return;
							}else{
								JSONObject msgjson = new JSONObject(msg);
								 if (null == msgjson){
									 return;
								 }
								CommMessage.getRegisterWW(mContext);
								user_id = msgjson.optString("uid");
								token = msgjson.optString("ticket");
								time = msgjson.optString("time");
								uname = msgjson.optString("plat_user_name");
								bindPhone = msgjson.optInt("bind_cellphone");
								CommMessage.sOnekeyUs = uname;
								CommMessage.sOnekeyPw = msgjson.optString("password");
								// A reply with a pwd key makes that value the stored password and
								// clears sOnekeyPw. Without pwd, upass stays "" and sOnekeyPw
								// keeps the password field. For example, {"password":"a1"} gives
								// upass "" and sOnekeyPw "a1".
								if(msgjson.has("pwd")){
									upass = msgjson.optString("pwd");
									CommMessage.sOnekeyPw ="";
									CommMessage.sOnekeyPass = upass;
								}
								
								// 是否需要绑定手机 0不需要绑 1必须绑 2可以不绑
								need_bind_flag = msgjson.optInt("need_bind");
								// 是否为移动用户
								cmCert = msgjson.optString("cm");
								CommMessage.setCmCert(cmCert);
								// 是否需要实名, 0---不需要实名, 1---需要实名，不允许跳过,2---需要实名，允许跳过
								intauthenticate = msgjson.optInt("authenticate");
								ObvifenBaseInfo.getInstance().setYuanUP(uname, upass);
								// 是否允许实名认证页进行修改 0:不允许修改，1允许修改
								canchange = msgjson.optInt("change_authenticate_table");
								// 是否需要绑定实名 1 需要绑 0不需要绑
								bind_to_real  = msgjson.optInt("pass_authenticate");
								
								// unique_id is written both to the external file and to the
								// qdazzleinfo preferences. commit writes the preferences
								// synchronously.
								writeSDCard(msgjson.optString("unique_id"));
								SharedPreferences sp = mContext.getSharedPreferences("qdazzleinfo", Context.MODE_PRIVATE);
								sp.edit().putString("unique_id", msgjson.optString("unique_id")).commit();
								
								// 登录后各项认证总信息生成
					    		LoginSwitchManage.getInstance().clearSwitch();
				            	// The switches are cleared and then recomputed from these six
				            	// reply values. The result_need_bind, result_authenticate,
				            	// change_real_flag and authenticate_flag values read below come
				            	// from this computation.
				            	LoginSwitchManage.getInstance().calculForSign( 
				    					need_bind_flag, bindPhone, cmCert, intauthenticate, canchange, bind_to_real);
								 try {
					            	String apuid   = msgjson.optString("auid");
					            	CommMessage.SetApuId(apuid);
						            }
						            catch(Exception ex)
						            {
						            	Log.e("SdkApuid", "SdkApuid is null");
						            	ex.printStackTrace();
						            }
								
								// Saved with auto_login set to 1. The record is updated if
								// isAccountPresent finds it, and inserted otherwise.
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
								ObvifenBaseInfo.setAcctsInfo(uname, user_id, upass);
								
								
								if (dbHelper.isAccountPresent(s_acct)){
									Log.e("isacc","isaccupdate" + s_acct.user_name);
									dbHelper.updateAccount(s_acct);
								}else{
									Log.e("isacc","isaccinsert");
									dbHelper.insertNewAccount(s_acct);
								}
								// The second updateLocalAccounts call also carries the current
								// time in milliseconds.
								AccountHelper.updateLocalAccounts(new AccountHelper.Local_Account(uname,upass,AccountHelper.ACCOUNT_VALID,System.currentTimeMillis()));
								
								CommMessage.GetSwitchCode(mContext, ownerActivity);
								
								// Built before routing so the binding views and notifyLoginSuccess
								// receive the same result, with need_bind_flag passed as a string.
								final QdLoginResult loginResult = new QdLoginResult(user_id, uname, token, time,"0" ,need_bind_flag+"");
								ObvifenBaseInfo.getInstance().SetLoginAuMess(uname, upass, LoginSwitchManage.getInstance().result_authenticate+"");

								CommMessage.setRealType("register");
								QdSdkManager.getInstance().CallRegister(0, "mobile");
								// 如果需要绑定手机 
								if ( LoginSwitchManage.getInstance().result_need_bind == 1){
			            			// With result_need_bind 1, BindPhoneMustView is pushed with
			            			// true. With 2, BindPhoneView is pushed when change_real_flag
			            			// is 1, and BindPhoneMustView with false otherwise. Any other
			            			// value falls through to the real-name checks. In both binding
			            			// cases a non-zero result_authenticate first marks real-name
			            			// data as present.
			            			if (LoginSwitchManage.getInstance().result_authenticate !=0){
										// 实名有信息
										CommMessage.SetHaverReal(true);
									}
									activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity,activityMgr,true,loginResult,upass));
								}else if( LoginSwitchManage.getInstance().result_need_bind == 2 ){
									if (LoginSwitchManage.getInstance().result_authenticate !=0){
										// 实名有信息
										CommMessage.SetHaverReal(true);
									}
									// change_real_flag == 1 时进入可修改的绑定页面，否则进入必须绑定页面
									if (LoginSwitchManage.getInstance().change_real_flag == 1){
										activityMgr.pushViewToStack(new BindPhoneView(ownerActivity,activityMgr, uname, upass));
									}else{
										activityMgr.pushViewToStack(new BindPhoneMustView(ownerActivity,activityMgr,false,loginResult,upass));
									}
					    		}else{
					    			// 不需要绑定手机
					    			CommMessage.GetSelectsign(mContext, ownerActivity);
					    			// 到实名页  authenticate_flag==0不需要绑  authenticate_flag==1需要绑
					    			if ( LoginSwitchManage.getInstance().authenticate_flag != 0 ){
					    				// When real-name is required, the editable RealView is
					    				// chosen only if the account is not already bound and
					    				// change_real_flag is 1. Otherwise intauthenticate 1
					    				// pushes RealViewMust with false, and 2 pushes it with
					    				// true. Any other value pushes nothing, leaving this menu
					    				// on screen.
					    				if ( !LoginSwitchManage.getInstance().result_already_bind && LoginSwitchManage.getInstance().change_real_flag == 1 ){
					    					// 真实自愿绑 跳可修改
					    					activityMgr.pushViewToStack(new RealView(ownerActivity,activityMgr));
					    				}else{
					    					CommMessage.sifRealReturnLoginView=true;
					    					if (intauthenticate == 1){
					    						// 真实必须绑 跳不可修改
						    					activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr,false));
					    					}else if ( intauthenticate == 2 ){
					    						activityMgr.pushViewToStack(new RealViewMust(ownerActivity,activityMgr,true));
					    					}
					    				}
					    			}else{
					    				// 不需要实名
					    				CommMessage.SetHaverReal(true);
					    				CommMessage.setRealType("login");
										// 那么到此步就可以登录成功了
						    			activityMgr.notifyLoginSuccess(loginResult);
						    			// No binding and no real-name step are required, so
						    			// success is reported first and then the dialog or
						    			// activity is closed.
						    			activityMgr.finishDialogOrActivity();
					    			}
					    		}
							}
						}else{
							// A missing msg_cn key throws JSONException, so the server-error toast
							// is shown instead.
							String msg_cn = json.getString("msg_cn");
							Toast.makeText(mContext,msg_cn,  Toast.LENGTH_LONG).show();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show();
					}
				}else{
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
		// The task is started first and the waiting dialog shown after. onPostExecute is what
		// dismisses the dialog.
		onekeySyncTask.execute();
		activityMgr.showWaitingDialog();
	}
	
	private void writeSDCard(String msg){
		// Writes only when external storage is MEDIA_MOUNTED. FileOutputStream without append
		// replaces any earlier contents, and the finally block closes the stream even if the write
		// throws. IOExceptions are printed and otherwise ignored.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)){
			Log.e("onekeyregisterwriuniq", "onekeyregisterwriuniq" + msg);
			// 获得外部存储卡的存储路径  
            try {
				createIfNotFile();
				String filename = Environment.getExternalStorageDirectory()
						.getCanonicalPath()  + "/obvifen/qdazzleinfo";
				FileOutputStream output = new FileOutputStream(
						filename);
				try {
					output.write(msg.getBytes());
				} finally {
					output.close();
				}
			
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void createIfNotFile() {
		try{
		/* 取得SD卡的路径 */
			String path = Environment.getExternalStorageDirectory()
			.getCanonicalPath() + "/" + "obvifen";
			// mkdirs also creates any missing parent directories. An existing directory is left as
			// it is.
			File file = new File(path);
			/* 判断档案是否存在 */
			if (!file.exists()) {
				/* 档案不存在则建立档案 */
				file.mkdirs();
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.e("loginviewclean","loginviewclean");
		// The one-key credential fields are cleared every time the menu attaches, so values from
		// an earlier registration do not carry over into this screen.
		CommMessage.sOnekeyUs =null;
		CommMessage.sOnekeyPass =null;
		CommMessage.sOnekeyPw =null;
		inMainView = true;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("mainviewdetach","mainviewdetach");
		inMainView = false;
	}
}

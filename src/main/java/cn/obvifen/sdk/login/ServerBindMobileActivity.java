/*
 * Binds a phone number to an account in two server round trips: one asks for a verification code,
 * the other submits the bind with the code the user typed. start stores the caller's context and
 * callback in static fields before launching, and every layout, id lookup and toast here goes
 * through that stored context, so start must run first. The send and confirm buttons both call
 * doBindCodeRequest, which builds the parameters, runs the request on an SdkAsyncTask and reads
 * the JSON reply. After a code is sent, a Timer sends per-second messages to a Handler that counts
 * the send button down and then unlocks the inputs.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBindMobileActivity extends Activity implements View.OnClickListener {
	/**
	 * Set only by start; all resource lookups and toasts in this class resolve through it.
	 */
	static Context mContext = null;
	private EditText bind_user_name_input, bind_phone_input, bind_code_input,bind_password;
	private TextView confirmBtn, cancleBtn;
	private Button SendMess;
	SdkAsyncTask<String> bindPhoneAsyncTask = null;
	/**
	 * Also set by start; bind and cancel outcomes go to it, and the screen closes only when it is
	 * non-null.
	 */
	private static QdLoginCallback loginCallback = null; 
	/**
	 * Trimmed copies of the account fields, read again on every request.
	 */
	String BindUserName,BindUserPassowrd;
	
	/**
	 * Created anew after each successful code request; cancelled when the countdown reaches zero
	 * or the activity is destroyed.
	 */
	Timer timer;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_bindphone_main"));
		// Gets one message per second from the countdown task, with msg.what holding the seconds
		// left. At zero it restores the send button and unlocks the account fields so a new code
		// can be requested.
		handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what > 0) {
						// For example, what = 7 shows "请07秒后重试".
						SendMess.setText(String.format("请%02d秒后重试", msg.what));
					} else {
						SendMess.setText("重新获取");
						SendMess.setEnabled(true);
						// Stops the task here, so no counts below zero are delivered.
						timer.cancel();
						bind_user_name_input.setEnabled(true);
						bind_password.setEnabled(true);
					}
				
				};
		};
		initView();
		this.setFinishOnTouchOutside(false);
	}

	private void initView() {
 		bind_user_name_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_main_user"));
 		bind_user_name_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
 		
		bind_phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mobile_main"));
		bind_phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		
		bind_code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_mess_main"));
			bind_code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			
		bind_password = (EditText)findViewById(ResUtil.getId(mContext, "obvifen_mobile_login_password_main"));
		bind_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		

		confirmBtn = (TextView)  findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main"));
		confirmBtn.setOnClickListener(this);
 		cancleBtn = (TextView)  findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main"));
 		cancleBtn.setOnClickListener(this);
		SendMess = (Button)findViewById(ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main"));
		SendMess.setOnClickListener(this);
		SendMess.setClickable(true);
		
		// The account fields start locked and are only unlocked when a countdown ends.
		bind_user_name_input.setEnabled(false);
		bind_password.setEnabled(false);
		
		//隐藏密码
		bind_password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		//从数据库中取出注册的账号密码
		if (DBHelper.getInstance(mContext).getAllAccounts().size() > 0) {
			bind_user_name_input.setText(DBHelper.getInstance(mContext).getAllAccounts().get(0).user_name);	
			bind_password.setText(DBHelper.getInstance(mContext).getAllAccounts().get(0).user_password);
			}
		
		if (CommMessage.sOnekeyPass != null) {
			bind_user_name_input.setText(CommMessage.sOnekeyUs);
			bind_password.setText(CommMessage.sOnekeyPass);
			}else if (CommMessage.sOnekeyPw != null){
				bind_user_name_input.setText(CommMessage.sOnekeyUs);
				bind_password.setText(CommMessage.sOnekeyPw);
			}  
	} 
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_send_message_main")) {
			doBindCodeRequest(0);
		} else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_confirm_main")) {
			// Read before the request so that the bind sends the code currently in the field.
			ucode = bind_code_input.getText().toString().trim();
			doBindCodeRequest(1);
		} else if (vid == ResUtil.getId(mContext, "obvifen_bindmobile_cancle_main")) {
			// The reminder always shows, but CAN_NOT_SELECT is reported and the screen closed only
			// when a callback was registered.
			Toast.makeText(mContext, "尊敬的用户，为了保护您的账号安全，请绑定手机", Toast.LENGTH_LONG).show();
			if(loginCallback != null){
				loginCallback.callback(QdLoginCallback.CAN_NOT_SELECT, "", null); 
				gotoBack();
			}
		}
	}
	/**
	 * Latest typed verification code; only the bind action sends it.
	 */
	String ucode = "";

	/**
	 * Action 0 asks the server to send a code ("get_code"). Any other value submits the bind with
	 * ucode. An empty account or phone stops with a toast before any network use.
	 */
	public void doBindCodeRequest(final int action) {
		BindUserName =bind_user_name_input.getText().toString().trim();
		BindUserPassowrd =bind_password.getText().toString().trim();
		
		final String uphone = bind_phone_input.getText().toString().trim();
		if (BindUserName == null || BindUserName.equals("")) {
			Toast.makeText(mContext, "账号不合法", Toast.LENGTH_LONG).show();
			return;
		}
		if(uphone == null || uphone.equals("")) {
			Toast.makeText(mContext, "手机号不合法", Toast.LENGTH_LONG).show();
			return;
		}

		if (NetworkImpl.isNetworkConnected(mContext)) {
			Map<String, String> tempMap=null;
			// The password source follows the precedence used in initView: sOnekeyPass is
			// MD5-hashed, sOnekeyPw is sent as it is, and otherwise the typed password is hashed.
			if (action == 0) {
				if (CommMessage.sOnekeyPass != null) {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, Md5.md5Digest(CommMessage.sOnekeyPass), "get_code", "bind_account", null);	
					} else if (CommMessage.sOnekeyPw != null) {
					
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, CommMessage.sOnekeyPw, "get_code", "bind_account", null);
					} else {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, Md5.md5Digest(BindUserPassowrd), "get_code", "bind_account", null);
				}
			} else {
				if (CommMessage.sOnekeyPass != null) {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, Md5.md5Digest(CommMessage.sOnekeyPass), "bind_account", null, ucode);		
					} else if (CommMessage.sOnekeyPw != null) {
						tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, CommMessage.sOnekeyPw, "bind_account", null, ucode);
					} else {
					tempMap = ObvifenBaseInfo.getInstance().buildServerBindParams(mContext, BindUserName, uphone, Md5.md5Digest(BindUserPassowrd), "bind_account", null, ucode);
				}
			}
			
			// buildServerBindParams can return null, which ends the request with a toast.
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
				protected void onCancelled() {
					
				};

				@Override
				protected void onPostExecute(String rst) {
					// A null reply becomes empty and is reported as a network error.
					rst = rst == null ? "" : rst;
					if (null == rst || rst.equals("")) {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					} else {
						try {
							JSONObject json = new JSONObject(rst);
							int code = json.getInt("code");
							String msg = json.getString("message").trim();
							Log.e("testSDKnew===", "returnMessage:" + msg);;
							// Code 0 with message "bind_success" completes the bind. Code 0 with
							// any other message counts as a successful code send, and that message
							// is itself parsed as JSON for an optional msg_cn.
							if (code == 0) {
								if (msg.equals("bind_success")) {
									Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
									
									CommMessage.GetSelectsign(mContext, getOwnerActivity());
									
									if(loginCallback != null){
										loginCallback.callback(QdLoginCallback.CAN_SELECT, "", null); 
										gotoBack();
									}
								} else {
									JSONObject msgjson = new JSONObject(msg);
									String msg_cn = msgjson.optString("msg_cn");
									if (msg_cn != null && !msg_cn.equals("")) {
										Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
									}
									// Locks the account fields and the send button while the
									// countdown runs.
									bind_user_name_input.setEnabled(false);
									bind_password.setEnabled(false);
									SendMess.setEnabled(false);
									timer = new Timer();
									TimerTask timerTask = new TimerTask() {
										// Sends 55, 54, ... 0. The first tick fires at once, so
										// the button unlocks about 55 seconds later.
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
							} else {
								// For a non-zero code msg_cn is read from the top level. A missing
								// key throws JSONException and lands in the catch below.
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A malformed reply ends here with only a log entry and no toast.
							Log.d("BindPhone", "Server returns error msg");
							e.printStackTrace();
						}
					}
				}

				@Override
				public Activity getOwnerActivity() {
					return ServerBindMobileActivity.this;
				}
			};
			bindPhoneAsyncTask.execute();
		} else {
			Toast.makeText(mContext, "当前网络无连接", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so that no more ticks reach the handler after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Closes the screen through the normal back handling.
	 */
	public void gotoBack(){
	onBackPressed();
	}
	/**
	 * Does nothing if the context or the callback is null. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity context start the screen.
	 */
	public static void start(Context cxt,QdLoginCallback icallback) {
		if(cxt!=null &&  icallback!=null){

			mContext = cxt;
			loginCallback = icallback;
			Intent intent = new Intent(cxt, ServerBindMobileActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cxt.startActivity(intent);
		}
	}
}

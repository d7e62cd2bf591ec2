/*
 * Activity that drives QdSdkManager through login, payment and logout. onCreate initializes the
 * SDK and hands uiHandler to setLogoutListen. A successful login swaps the login button for the
 * payment panel, shows the float button and reports a role. A message with what 0 on uiHandler
 * reverses that layout. Lifecycle events are forwarded to the SDK, and onDestroy ends the whole
 * process.
 */
package cn.obvifen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.floatwind.WindowServer;
import cn.obvifen.sdk.login.QdLoginCallback;
import cn.obvifen.sdk.login.QdLoginResult;
import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.Properties;

public class QdSdkDemo extends Activity implements View.OnClickListener{
	/**
	 * GameID, ChanelID, LoginKey, AppKey and GameName go to QdSdkManager.init in onCreate, and
	 * GameName is also passed to pay.
	 */
	public static final String DitchID = "1";
	public static final String AppKey = "";
	public static final String wxkey = "YOUR_WX_KEY";
	public static final String GameID = "1001";
	public static final String ChanelID = "1865";
	public static final String LoginKey = "YOUR_LOGIN_KEY";
	public static final String AppID = "xjqy";
	public static final String GameName = "仙剑奇缘";// 游戏名称
	/**
	 * Set in onCreate to the base context rather than the Activity; showFloat and hideFloat
	 * receive it.
	 */
	private Context mcontext = null;
	private LinearLayout payLL;
	private EditText propsIdEt;
	private EditText moneyEt;
	private Button testLoginModuleBtn;
	private Button testQuestionBtn;
	private Button testOpenWebviewBtn;
	private Button paymentBtnOne;
	private Button paymentBtnOneF;
	private Button paymentBtnTwo;

	private Button bindPhoneBtn;
	private Button logout;

	private TextView msg;

	/**
	 * Returning false leaves the message unconsumed, so Handler.handleMessage also runs after this
	 * callback; only what 0 is acted on.
	 */
	public Handler uiHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The float button is hidden before the layout goes back to the logged-out state,
				// the reverse of the login success path.
				QdSdkManager.getInstance().hideFloat(mcontext);
				 showlogin();
				break;
			default:
				break;
			}
			return false;
		}

	});

	/**
	 * Restores the layout that onCreate sets up: login button visible and payment panel gone.
	 */
	public void showlogin() {
		testLoginModuleBtn.setVisibility(View.VISIBLE);
		payLL.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(getBaseContext(), "obvifen_demo"));
		mcontext = getBaseContext();
		// Initialization comes before any view lookup and before setLogoutListen, so the SDK is
		// set up before the handler is registered.
		QdSdkManager.getInstance().init(this, GameID, ChanelID, LoginKey, GameID, GameName, AppKey, true,
				new QdRegisterCallback() {
					@Override
					public void callback(int resultCode, String method) {

					}

				});
		QdSdkManager.getInstance().setLogoutListen(uiHandler, getBaseContext());
		msg = (TextView) this.findViewById(ResUtil.getId(getBaseContext(), "DemoMsg"));
		testLoginModuleBtn = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "testLoginModuleBtn"));
		testLoginModuleBtn.setOnClickListener(this);
		testLoginModuleBtn.setVisibility(View.VISIBLE);
		testLoginModuleBtn.setText("登录");
		
		testOpenWebviewBtn = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "testOpenWebviewBtn"));
		testOpenWebviewBtn.setOnClickListener(this);
		testOpenWebviewBtn.setVisibility(View.VISIBLE);
		
		testQuestionBtn = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "TestQuestionModule"));
		testQuestionBtn.setOnClickListener(this);
		testQuestionBtn.setVisibility(View.VISIBLE);
		
		payLL = (LinearLayout) this.findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_pay"));
		// The payment panel stays hidden until the login callback reports success.
		payLL.setVisibility(View.GONE);

		moneyEt = (EditText) this.findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_money"));
		propsIdEt = (EditText) this.findViewById(ResUtil.getId(getBaseContext(), "obvifen_demo_propsid"));

		paymentBtnOne = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOne"));
		paymentBtnOne.setOnClickListener(this);
		paymentBtnOneF = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOneF"));
		paymentBtnOneF.setOnClickListener(this);

		paymentBtnTwo = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "paymentBtnTwo"));
		paymentBtnTwo.setOnClickListener(this);
		// paymentBtnTwo gets a listener but is hidden, so it cannot be clicked from this layout.
		paymentBtnTwo.setVisibility(View.GONE);

		logout = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "user_logout"));
		logout.setOnClickListener(this);

		bindPhoneBtn = (Button) this.findViewById(ResUtil.getId(getBaseContext(), "bindMBtn"));
		bindPhoneBtn.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Only the positive button finishes the Activity; cancelling or choosing the negative
		// button just dismisses the dialog.
		new AlertDialog.Builder(this).setMessage("确定退出？")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QdSdkDemo.this.finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		// View ids are looked up by name through ResUtil at runtime, so they are not constants and
		// cannot serve as switch labels; each branch compares against a fresh lookup.
		int vid = v.getId();
		
		 if(vid == ResUtil.getId(getBaseContext(), "testLoginModuleBtn")){
			// Prints JVM and OS system properties to standard output, then starts the SDK login
			// flow.
			Properties props = System.getProperties();
	        System.out.println("Java的运行环境版本：" + props.getProperty("java.version"));
	        System.out.println("Java的运行环境供应商：" + props.getProperty("java.vendor"));
	        System.out.println("Java供应商的URL：" + props.getProperty("java.vendor.url"));
	        System.out.println("Java的安装路径：" + props.getProperty("java.home"));
	        System.out.println("Java的虚拟机规范版本：" + props.getProperty("java.vm.specification.version"));
	        System.out.println("Java的虚拟机规范供应商：" + props.getProperty("java.vm.specification.vendor"));
	        System.out.println("Java的虚拟机规范名称：" + props.getProperty("java.vm.specification.name"));
	        System.out.println("Java的虚拟机实现版本：" + props.getProperty("java.vm.version"));
	        System.out.println("Java的虚拟机实现供应商：" + props.getProperty("java.vm.vendor"));
	        System.out.println("Java的虚拟机实现名称：" + props.getProperty("java.vm.name"));
	        System.out.println("Java运行时环境规范版本：" + props.getProperty("java.specification.version"));
	        System.out.println("Java运行时环境规范供应商：" + props.getProperty("java.specification.vender"));
	        System.out.println("Java运行时环境规范名称：" + props.getProperty("java.specification.name"));
	        System.out.println("Java的类格式版本号：" + props.getProperty("java.class.version"));
	        System.out.println("Java的类路径：" + props.getProperty("java.class.path"));
	        System.out.println("加载库时搜索的路径列表：" + props.getProperty("java.library.path"));
	        System.out.println("默认的临时文件路径：" + props.getProperty("java.io.tmpdir"));
	        System.out.println("一个或多个扩展目录的路径：" + props.getProperty("java.ext.dirs"));
	        System.out.println("操作系统的名称：" + props.getProperty("os.name"));
	        System.out.println("操作系统的构架：" + props.getProperty("os.arch"));
	        System.out.println("操作系统的版本：" + props.getProperty("os.version"));
	        System.out.println("文件分隔符：" + props.getProperty("file.separator")); 
	        System.out.println("总：" + props.keys().toString());
			QdSdkManager.getInstance().login(this, new QdLoginCallback() {
				@Override
				public void callback(int resultCode, String resultDescription, QdLoginResult loginResult) {
					// Result codes other than SUCCEEDED and USER_QUIT fall through both branches
					// and leave the screen unchanged.
					if (resultCode == QdLoginCallback.SUCCEEDED) {
						testLoginModuleBtn.setVisibility(View.GONE);
						msg.setVisibility(View.GONE);
						payLL.setVisibility(View.VISIBLE);

						QdSdkManager.getInstance().showFloat(mcontext); // 设置浮动按钮
						
						// The bundle keys come from QdSdkManager, and rolestatis is called with
						// AC_CREATE_ROLE right after login.
						Bundle bundle = new Bundle();
						bundle.putString(QdSdkManager.SEVER_ID, "2");
						bundle.putString(QdSdkManager.SEVER_NAME, "123");
						bundle.putString(QdSdkManager.ROLE_ID, "12321");
						bundle.putString(QdSdkManager.ROLE_NAME, "sad");
						bundle.putString(QdSdkManager.ROLE_LEVEL, "1");
						
						QdSdkManager.getInstance().rolestatis(QdSdkDemo.this, bundle,RoleStatis.AC_CREATE_ROLE);
						
					} else if (resultCode == QdLoginCallback.USER_QUIT) {
						Logger.e("obvifen_sdk_login_user_quit", resultDescription);
						// showToastMsg posts to the UI thread, so this toast does not depend on
						// which thread runs the callback.
						showToastMsg("Demo: 退出登录模块");
					}
				}
			});
		} else if (vid == ResUtil.getId(getBaseContext(), "paymentBtnOne")
				|| vid == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {
			String propsId = propsIdEt.getText().toString();
			String money = moneyEt.getText().toString();
			// Empty fields fall back to defaults: props id "001" and an amount of 1. An amount of
			// "30" is passed as 30, while a non-numeric amount makes Integer.parseInt throw
			// NumberFormatException, which is not caught here.
			if ("".equals(propsId)) {
				propsId = "001";
			}

			int intmoney = 1;
			if (!"".equals(money)) {
				intmoney = Integer.parseInt(money);
			}
			// Both payment buttons reach this branch, but only paymentBtnOne calls pay.
			if(vid == ResUtil.getId(getBaseContext(), "paymentBtnOne")){
			QdSdkManager.getInstance().pay(getBaseContext(), propsId, GameName, intmoney, "充值", "元宝",  "6185fad94325b6715f2e9bdf1b5e28e3",
			new QdPayCallback() {
				@Override
				public void onPayFinish(PayCallbackInfo callback) {
					// The pay result is shown as a toast built from the callback info's toString.
					Toast.makeText(QdSdkDemo.this, callback.toString(), Toast.LENGTH_SHORT).show();
				}
			});}else if(vid == ResUtil.getId(getBaseContext(), "paymentBtnOneF")){
			}

		} else if (vid == ResUtil.getId(getBaseContext(), "paymentBtnTwo")) {

		} else if (vid == ResUtil.getId(getBaseContext(), "user_logout")) {
			Log.e("logout", "logout logout");
			// The local login flag is cleared before the SDK logout. The layout change follows
			// only if a what 0 message reaches uiHandler.
			CommMessage.setHavedlogin(false);
			QdSdkManager.getInstance().logout(getBaseContext());
		} else if (vid == ResUtil.getId(this, "obvifen_fcmStats_btn")) {
			// Shows the SDK's cert status string as a short toast.
			String cmStatus = QdSdkManager.getInstance().getCmCertStatus();
			Toast.makeText(this, cmStatus, Toast.LENGTH_SHORT).show();
		} else if (vid == ResUtil.getId(this, "obvifen_request_cmCert_btn")) {

			QdSdkManager.getInstance().requestCmCert(this, new QdLoginCallback() {
				@Override
				public void callback(int resultCode, String result, QdLoginResult loginResult) {

				}
			});

		} else if (vid == ResUtil.getId(this, "bindMBtn")) {

	
		} else if (vid == ResUtil.getId(this, "TestQuestionModule")) {
			

			
		}else if (vid == ResUtil.getId(this, "testOpenWebviewBtn")) {
			
			Log.e("webservice", "webservice");
			
			// Starts WindowServer through an explicit intent.
			Intent iintent = new Intent(this,WindowServer.class); 
			this.startService(iintent);

		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("qdsdkdemoresume", "qdsdkdemoresume");
		// Forwarded after super.onResume so the SDK sees the Activity already resumed.
		QdSdkManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarded after super.onPause, mirroring onResume.
		QdSdkManager.getInstance().onPause();
		Log.e("qdsdkdemo_pause", "qdsdkdemo_pause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("qdsdkdemo_restart", "qdsdkdemo_restart");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("qdsdkdemo_destroy", "qdsdkdemo_destroy");
		// The SDK gets its destroy call before killProcess ends the app's own process, which stops
		// everything else running in it.
		QdSdkManager.getInstance().Ondestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * msg is final so the Runnable can capture it, and runOnUiThread lets this be called from any
	 * thread.
	 */
	public void showToastMsg(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(QdSdkDemo.this, msg, Toast.LENGTH_SHORT).show();
			}

		});

	}

}

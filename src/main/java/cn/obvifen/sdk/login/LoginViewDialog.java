/*
 * Login dialog that keeps a stack of BaseView pages inside one ScrollView, shows the top page and
 * goes back to earlier pages on back. Setup runs in a fixed order: onCreate calls initCreate,
 * which picks the layout, binds the title-bar widgets through initView and pushes a LoginView, and
 * then onCreate acquires a full wake lock that is released when the dialog leaves its window.
 * Pages call back into the dialog to push or pop views, change the title bar and show a waiting
 * spinner. Results go out through the global CommMessage.loginCallback, and several CommMessage
 * flags decide what the back key does.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.baseview.BaseView;
import cn.obvifen.sdk.baseview.IActivityManager;
import cn.obvifen.sdk.common.utils.DevUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ContactsInfo;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.entity.SdkBaseInfo;
import cn.obvifen.sdk.entity.Session;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.login.view.FindPasswordView;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.MainView;
import cn.obvifen.sdk.utils.CommMessage;

import java.util.Stack;

/**
 * Also acts as the IActivityManager the pages talk to, and as the click listener for the back
 * image and the start confirm button.
 */
public class LoginViewDialog extends Dialog implements View.OnClickListener,
		IActivityManager {
	
	/**
	 * Scrolling host whose single child is the current top page; initView sets it, so it is null
	 * until the login layout is in place.
	 */
	private ScrollView content;
	private LinearLayout titleBar;
	private ImageView backBt;
	private TextView titleDes;
	private LinearLayout titleSteps;
	private Button titleStep1;
	private Button titleStep2;
	/**
	 * At most one spinner dialog exists at a time: showWaitingDialog replaces any open one, and
	 * cancelWaitingDialog sets this back to null.
	 */
	private Dialog waitingDialog = null;
	public static Intent FubiaoIntent = null;
	/**
	 * Navigation history whose top element is the page on screen; pushes and pops change what is
	 * shown only when paired with updateContent.
	 */
	private Stack<BaseView> vStack = new Stack<BaseView>();
	private LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	/**
	 * One fill-the-parent params object, reused for every page added to the ScrollView.
	 */
	private android.widget.FrameLayout.LayoutParams ScrollViewLayoutParams = new android.widget.FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	private TextView startDisplayTv;
	private TextView startHotlineTv;
	private TextView startQQTv;
	private Button startConfirmBtn;
	SdkAsyncTask<String> initAsyncTask;

	private ImageView rotate_anim_img = null;
	private RotateAnimation rotate_anim = null;

	/**
	 * When true, the back key is refused until MainView.inMainView is set; only setMessBind
	 * changes it.
	 */
	private boolean isBindMust;

	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;
	private PackageManager pm;
	/**
	 * Formatted hotline and QQ texts; they stay empty when neither saved contact info nor manifest
	 * meta-data gives a value.
	 */
	private String phone = "";
	private String qq = "";

	/**
	 * initCreate creates the wake lock, so it must run before acquire; the matching release is in
	 * onDetachedFromWindow.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCreate();
		wakeLock.acquire();
	}

	/**
	 * The dialog theme is applied with the passed context, while layouts, resources and system
	 * services all come from the activity's base context. The callback is stored globally so the
	 * static success path can reach it.
	 */
	public LoginViewDialog(Context context, int theme, Activity mActivity,
			QdLoginCallback qdLoginCallback) {
		super(context, theme);
		mContext = mActivity.getBaseContext();
		
		this.mActivity = mActivity;
		CommMessage.loginCallback = qdLoginCallback;

	}

	/**
	 * Has two starts. During an account switch it goes straight to the login page and keeps the
	 * session. Otherwise it clears the session, fills the hotline and QQ texts, swaps in the login
	 * layout, pushes a LoginView and logs an open statistic. In both cases the dialog is not
	 * closed by an outside touch and is not cancelable.
	 */
	private void initCreate() {
		isBindMust = false;
		inflater = LayoutInflater.from(mContext);
		powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"M_Lock");
		
		if (CommMessage.isChangingAccount) {
			setContentView(ResUtil.getLayoutId(mContext, "obvifen_login_activity"));
			initView();
			pushViewToStack(new LoginView(mActivity, this));
			setCanceledOnTouchOutside(false); // 点击外部不消失
			setCancelable(false); // 点击返回界面也不消失
			return;
		}

		// 清理全局变量和session.
		Session.clear(mContext);

		setContentView(ResUtil.getLayoutId(mContext, "obvifen_start_view"));
		startDisplayTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_display_tv"));
		startHotlineTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_hotline_tv"));
		startQQTv = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_start_qq_tv"));
		startConfirmBtn = (Button) findViewById(ResUtil.getId(mContext,"obvifen_start_confirm_btn"));
		startConfirmBtn.setOnClickListener(this);
		rotate_anim_img = (ImageView) findViewById(ResUtil.getId(mContext,"obvifen_start_img_rotate"));
		pm=mContext.getPackageManager();
		ContactsInfo cinfo=DevUtil.getContactsInfo(mContext);
		
		// Reset here, so a later back out of the dialog is counted as a cancel until
		// notifyLoginSuccess sets it again.
		ObvifenBaseInfo.isObvifenLogin=false;//判断初始化		
		ApplicationInfo appInfo;
		// Saved contact info wins; the manifest meta-data key SERVICES_PHONE is read only when it
		// has no phone. The hotline string resource is a template in which every 'x' is replaced
		// by the number, because String.replace swaps all matches.
		if(cinfo==null||cinfo.phone==null||"".equals(cinfo.phone)){
		try {
			appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			
			String temp="";
			if(metaData.get("SERVICES_PHONE")!=null){
				temp=metaData.get("SERVICES_PHONE").toString();
			}
			if(temp!=null&&!"".equals(temp)){
				phone=ResourceUtil.getStringFromRes(mContext,
						ResUtil.getStringId(mContext, "obvifen_hotline")).replace("x", temp);
			}
		} catch (Exception e) {
			// Any failure, including a missing package entry or an app without a meta-data bundle,
			// is only logged and leaves phone empty.
			Logger.print_red(e.getMessage());
			
		}
		  }else{
			  phone=ResourceUtil.getStringFromRes(mContext,
						ResUtil.getStringId(mContext, "obvifen_hotline")).replace("x", cinfo.phone);
			  
		  }
		// Same lookup for QQ: the saved value first, otherwise the SERVICES_QQ meta-data key,
		// filled into the obvifen_qq template.
		if(cinfo==null||cinfo.qq==null||"".equals(cinfo.qq)){
			try {
				appInfo = pm.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = appInfo.metaData;
				String temp="";
				if(metaData.get("SERVICES_QQ")!=null)
				{
					temp=metaData.get("SERVICES_QQ").toString();
				}
				if(temp!=null&&!"".equals(temp)){
					qq=ResourceUtil.getStringFromRes(mContext,
							ResUtil.getStringId(mContext, "obvifen_qq")).replace("x", temp);
				}
			} catch (Exception e) {
				Logger.print_red(e.getMessage());
			} 		
		}else{
			qq=ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext, "obvifen_qq")).replace("x", cinfo.qq);
		}
		startHotlineTv.setText(phone);
		startQQTv.setText(qq);
		// The start layout is replaced right after its texts are set, so the login page is what
		// appears.
		setContentView(ResUtil.getLayoutId(mContext, "obvifen_login_activity"));
		initView();
		pushViewToStack(new LoginView(mActivity, this));
		// Opening statistic; onBackPressed sends the matching cancel statistic when the user
		// leaves without logging in.
		HttpReq.doStatistics(mContext,"login","open", "");
		setCanceledOnTouchOutside(false); // 点击外部不消失
		setCancelable(false); // 点击返回界面也不消失
		
	}

	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(mContext,"obvifen_back")) {
			onBackPressed();
		} else if (v.getId() == ResUtil.getId(mContext,"obvifen_start_confirm_btn")) {
			init();
		}
	}

	/**
	 * Built once and reused: a full turn about the view's centre every 1500 ms, repeating at
	 * constant speed until clearAnimation stops it.
	 */
	private RotateAnimation getRotateAnim() {
		if (rotate_anim == null) {

			rotate_anim = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate_anim.setDuration(1500);
			rotate_anim.setRepeatMode(RotateAnimation.RESTART);
			rotate_anim.setRepeatCount(RotateAnimation.INFINITE);
			rotate_anim.setInterpolator(new LinearInterpolator());
		}
		return rotate_anim;
	}

	/**
	 * Reports USER_QUIT with a null result, then dismisses the dialog held in
	 * CommMessage.loginViewDialog.
	 */
	public void notifyLoginQuit() {
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(QdLoginCallback.USER_QUIT,QdLoginCallback.USER_QUIT_DES, null);
		} else {
			Logger.print_red("logincallback is null");
		}
		dismissDialog();
		Logger.print_red("LoginActivity Finished");
	}

	/**
	 * The login flag is set before the callback check, so it is true even when no callback is
	 * registered; the havedlogin flag and the greeting toast depend on a callback being present.
	 * This method does not dismiss the dialog.
	 */
	public void notifyLoginSuccess(QdLoginResult loginResult) {
		ObvifenBaseInfo.isObvifenLogin=true;
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(QdLoginCallback.SUCCEEDED,
					QdLoginCallback.SUCCEEDED_DES, loginResult);
			CommMessage.havedlogin = true;
			Log.e("notify Login", "login is succeed");
			
			
			ShowToastMsg toast = new ShowToastMsg();
			toast.show(getContext(), loginResult.userName+", 登录成功 ~ ");
		} else {
			Log.e("notify Login", "login callback is null");
		}
	}
	
	/**
	 * Same steps as notifyLoginSuccess for callers that have no dialog instance; the toast uses
	 * the supplied context.
	 */
	public static void staticnotifyLoginSuccess(QdLoginResult loginResult,Context context) {
		ObvifenBaseInfo.isObvifenLogin=true;
		if (CommMessage.loginCallback != null) {
			CommMessage.loginCallback.callback(QdLoginCallback.SUCCEEDED,
					QdLoginCallback.SUCCEEDED_DES, loginResult);
			CommMessage.havedlogin = true;
			Log.e("notify Login", "login is succeed");
			
			
			ShowToastMsg toast = new ShowToastMsg();
			toast.show(context, loginResult.userName+", 登录成功 ~ ");
		} else {
			Log.e("notify Login", "login callback is null");
		}
	}

	/**
	 * Runs when the start confirm button is tapped: it hides the button, spins the progress image,
	 * and then either shows a local network error at once or starts the init task.
	 */
	private void init() {
		startConfirmBtn.setVisibility(View.GONE);
		startDisplayTv.setVisibility(View.GONE);
		rotate_anim_img.setVisibility(View.VISIBLE);
		rotate_anim_img.startAnimation(getRotateAnim());
		if (!NetworkImpl.isNetworkConnected(mContext)) {

			rotate_anim_img.clearAnimation(); // 停止动画
			rotate_anim_img.setVisibility(View.GONE);

			startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext,"obvifen_sdk_init_local_network_error")));
			startDisplayTv.setVisibility(View.VISIBLE);
			startConfirmBtn.setVisibility(View.VISIBLE);
		} else {

			// On "ok" the result saves the server's phone, QQ and email and switches to the login
			// page; on null it shows a server error. In every case the confirm button and status
			// text are shown again, so the user can retry.
			initAsyncTask = new SdkAsyncTask<String>() {
				@Override
				protected String doInBackground() {
					return "";
				}

				@Override
				protected void onPostExecute(String rst) {

					rotate_anim_img.clearAnimation(); // 停止动画
					rotate_anim_img.setVisibility(View.GONE);
					if (rst != null) {
						if (rst.equals("ok")) {
							// 存储 init 信息.
							DevUtil.saveContactsInfo(mContext,new ContactsInfo(SdkBaseInfo.getServTel(mContext), SdkBaseInfo.getServQQ(mContext), SdkBaseInfo.getServEmail(mContext)));
							// 显示登录页面

							setContentView(ResUtil.getLayoutId(LoginViewDialog.this.mContext,"obvifen_login_activity"));
							initView();
							pushViewToStack(new LoginView(mActivity,LoginViewDialog.this));
						}
					} else {

						startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
								ResUtil.getStringId(mContext,"obvifen_sdk_init_network_server_error")));
					}
					startConfirmBtn.setVisibility(View.VISIBLE);
					startDisplayTv.setVisibility(View.VISIBLE);
				}

				@Override
				protected void onCancelled() {
					// no need to get a result

				}

				@Override
				public Activity getOwnerActivity() {
					return mActivity;
				}
			};
			// Status text shown while the task runs.
			startDisplayTv.setText(ResourceUtil.getStringFromRes(mContext,
					ResUtil.getStringId(mContext,"obvifen_sdk_init")));
			initAsyncTask.execute();
		}
		
	}

	/**
	 * Must run after the login layout is set, because it looks up its widgets in the current
	 * content view.
	 */
	private void initView() {
		titleBar = (LinearLayout) findViewById(ResUtil.getId(mContext,"obvifen_title_bar"));
		backBt = (ImageView) findViewById(ResUtil.getId(mContext,"obvifen_back"));
		backBt.setOnClickListener(this);
		titleDes = (TextView) findViewById(ResUtil.getId(mContext,"obvifen_title_desc"));
		titleSteps = (LinearLayout) findViewById(ResUtil.getId(mContext,"obvifen_title_steps"));
		titleStep1 = (Button) findViewById(ResUtil.getId(mContext,"obvifen_step1"));
		// Both step buttons act only when the top page is a FindPasswordView, forwarding the tap
		// to its left or right handler.
		titleStep1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (vStack.peek() instanceof FindPasswordView) {
					FindPasswordView temp = (FindPasswordView) vStack.peek();
					temp.leftClicked();
				}
			}
		});
		titleStep2 = (Button) findViewById(ResUtil.getId(mContext,"obvifen_step2"));
		titleStep2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (vStack.peek() instanceof FindPasswordView) {
					FindPasswordView temp = (FindPasswordView) vStack.peek();
					temp.rightClicked();
				}
			}
		});
		content = (ScrollView) findViewById(ResUtil.getId(mContext,"obvifen_login_content"));
	}

	/**
	 * Cancels any pending init task and releases the wake lock taken in onCreate, so the screen
	 * may sleep once the dialog is gone.
	 */
	@Override
	public void onDetachedFromWindow() {
		if (initAsyncTask != null)
			initAsyncTask.cancel(true);
		
		wakeLock.release();
		super.onDetachedFromWindow();
	}

	/**
	 * Closes any open spinner first, so only one exists. An outside touch does not dismiss the
	 * spinner, but cancelling it with the back key stops the async work of the page on top of the
	 * stack.
	 */
	public void showWaitingDialog() {
		cancelWaitingDialog();
		View dialogView = inflater.inflate(ResUtil.getLayoutId(mContext,"obvifen_waiting_dialog"), null);
		LinearLayout dialogLayout = (LinearLayout) dialogView.findViewById(ResUtil.getId(mContext,"obvifen_waiting_dialog_layout"));
		ImageView iv = (ImageView) dialogView.findViewById(ResUtil.getId(mContext,"obvifen_waiting_img"));
		iv.startAnimation(AnimationUtils.loadAnimation(mContext, ResUtil.getAnimId(mContext,"obvifen_waiting_anim")));
		waitingDialog = new Dialog(mActivity, ResUtil.getStyleId(mContext,"obvifen_waiting_dialog"));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (vStack.size() > 0) {
					vStack.peek().stopSyncTask(true);// stop此dialog对应的正在进行的封装的异步线程
				}
			}

		});// 当waitingDialog取消时，停止正在运行状态的AsyncTask
		waitingDialog.show();
	}

	/**
	 * Works when no spinner exists; the field is reset either way.
	 */
	public void cancelWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
		waitingDialog = null;
	}

	/**
	 * show short message
	 * 
	 * @param msg
	 */
	public void showToastMsg(final String msg) {
		// Posted to the activity's UI thread, so pages may call it from background work.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void pushViewToStack(BaseView v) {
		vStack.push(v);
		updateContent(v);
	}

	/**
	 * Only removes the top entry; the screen keeps the old page until updateContent runs. An empty
	 * stack is left as it is.
	 */
	public void popViewFromStack() {
		if (vStack.size() > 0) {

			vStack.pop();
			Log.e("popViewFromStack", "popViewFromStack");
		}
	}

	/**
	 * Goes through onBackPressed, so the bind lock and the CommMessage flags apply rather than a
	 * plain pop.
	 */
	public void popViewFromStackWithUpdatedContent() {
		onBackPressed();
		Log.e("popViewFromStackWithUpdatedContent", "popViewFromStackWithUpdatedContent");
	}

	/**
	 * titleBar is null until initView runs, hence the checks.
	 */
	public void showTitleBar(boolean showing) {
		if (showing) {
			if (titleBar != null) {
				titleBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (titleBar != null) {
				titleBar.setVisibility(View.GONE);
			}
		}

	}

	public void showLogoBar(int showing) {

	}

	/**
	 * showing takes a View visibility value such as View.VISIBLE or View.GONE; a null title keeps
	 * the current text.
	 */
	public void setTitleDesc(int showing, String title) {
		titleDes.setVisibility(showing);
		if (title != null) {
			titleDes.setText(title);
		}

	}

	/**
	 * Only step numbers 1 and 2 change which button is selected; any other value changes
	 * visibility alone.
	 */
	public void showTitleSteps(int showing, int stepnumber) {
		titleSteps.setVisibility(showing);
		if (stepnumber == 1) {
			titleStep1.setSelected(true);
			titleStep2.setSelected(false);
		} else if (stepnumber == 2) {
			titleStep1.setSelected(false);
			titleStep2.setSelected(true);
		}
	}

	public void setTitleStep1Content(String content) {
		titleStep1.setText(content);
	}

	public void setTitleStep2Content(String content) {
		titleStep2.setText(content);

	}

	/**
	 * If the top page has a non-null viewId the whole history is wiped and the pop then has
	 * nothing to remove. Example: with LoginView, A, B on the stack and B.viewId null, the stack
	 * becomes LoginView, A and A is shown; with B.viewId set, the stack ends empty and the screen
	 * is left unchanged. Unlike onBackPressed, an empty stack does not end the login.
	 */
	public void NewpopViewFromStack() {
		if (vStack.size() > 0) {
			BaseView curView = vStack.peek();
			if (curView.viewId != null) {
				vStack.clear();
			}
			popViewFromStack();
			if (!vStack.isEmpty()) {
				updateContent(vStack.peek());
			}
		}
	}

	/**
	 * A ScrollView may hold only one direct child, so the old page is removed before the new one
	 * is added.
	 */
	public void updateContent(View cv) {
		content.setVisibility(View.VISIBLE);
		content.removeAllViews();
		content.addView(cv, ScrollViewLayoutParams);
	}

	/**
	 * The checks run in a fixed order and the first match wins: bind lock, close from the login
	 * page, double pop, replace with a fresh LoginView, then the normal pop.
	 */
	public void onBackPressed() {

		if (isBindMust && !MainView.inMainView) {
			Toast.makeText(mContext, "请完成绑定，否则无法进入游戏", Toast.LENGTH_SHORT).show();
			return;
		}
		if (CommMessage.sifLoginViewNow) {

			dismissDialog();
			return;
		}
		// One-shot flag: it is cleared after two pages are popped.
		if (CommMessage.sifRealReturnLoginView) {
			NewpopViewFromStack();
			NewpopViewFromStack();
			CommMessage.sifRealReturnLoginView = false;
			return;
		}
		// Unlike the flag above, this one is not cleared here, so it keeps applying to later back
		// presses.
		if (CommMessage.sifReturnLoginView) {
			NewpopViewFromStack();
			pushViewToStack(new LoginView(mActivity, this));
			return;
		}
		// Normal back uses the same pop rules as NewpopViewFromStack, but an empty stack ends the
		// login: it stops the spinner, reports USER_QUIT and, when no login succeeded, sends the
		// cancel statistic.
		synchronized (this) {
			BaseView curView = vStack.peek();
			if (curView.viewId != null) {
				vStack.clear();
			}
			popViewFromStack();
			if (vStack.size() > 0) {
				updateContent(vStack.peek());
			} else {
				if (rotate_anim_img != null) {
					rotate_anim_img.clearAnimation();
				}
				notifyLoginQuit();
                if(!ObvifenBaseInfo.isObvifenLogin){
					
                	HttpReq.doStatistics(mContext,"login","cancel", "");
				}
				
			}
		}
	}

	public void setMessBind(boolean isGo) {

		isBindMust = isGo;
	}

	public void finishDialogOrActivity() {
		dismissDialog();
	}

	public void showMenuItems(int showing, int stepnumber) {
		
	}

	/**
	 * Acts on the dialog registered in CommMessage.loginViewDialog, which need not be this
	 * instance; the global is cleared and the init task cancelled only when that dialog is
	 * showing.
	 */
	private void dismissDialog() {

		if (CommMessage.loginViewDialog != null && CommMessage.loginViewDialog.isShowing()) {
			CommMessage.loginViewDialog.dismiss();
			CommMessage.loginViewDialog = null;
			if (initAsyncTask != null)
				initAsyncTask.cancel(true);
		}

	}
}

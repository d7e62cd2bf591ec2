/*
 * Lets the user type a new password and submit it as the last step of a password reset. The
 * account and code come from CommMessage.sFindUser and CommMessage.sFindCode. initView installs
 * the input filter and click handlers. onClick sends the submit tap to resetRequest, which
 * validates the input, runs HttpReq.doResetPassword on an SdkAsyncTask and handles the JSON reply
 * on the UI thread. On success the new password goes into CommMessage.sFindPass, two views are
 * popped from the activity manager's stack and a LoginView is pushed.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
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
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.SdkAsyncTask;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassView extends BaseView {
	private Context mContext;
	private IActivityManager activityMgr;
	private Activity ownerActivity;
	
	//新密码输入框
	private EditText obvifen_login_username_et;
	//密码可见按钮
	private ImageView obvifen_passseen;
	
	//客服
	private TextView callcustom;
	// 提交按钮
	private TextView login;
	//返回按钮
	private ImageView obvifen_reset_back;
	/**
	 * Holds the most recently started reset request; each submit replaces it with a new task.
	 */
	private SdkAsyncTask<String> resetPassAsyncTask = null;
	public ResetPassView(Activity cActivity,IActivityManager activityMgr) {
		// The layout, and every view below, is resolved by resource name at runtime, so these
		// names must exist in the packaged resources.
		super(cActivity.getBaseContext(),ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_resetpass"));
		this.mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;
		initView();
	}

	private void initView() {
		obvifen_login_username_et = (EditText) this
				.findViewById(ResUtil.getId(mContext,
						"obvifen_login_username_et"));
		// Filters the new-password field as the user types.
		obvifen_login_username_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 只保留字母和数字
				String editable = obvifen_login_username_et.getText()
						.toString();
				// Matches any character that is not an ASCII letter or digit; for example typing
				// "ab c!" leaves "abc".
				String regEx = "[^a-zA-Z0-9]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(editable);
				String str = m.replaceAll("").trim(); 
				// The text is rewritten only when something was removed. setText fires this
				// watcher again, but that second pass finds nothing to strip, so it stops after
				// one extra call.
				if (!editable.equals(str)) {
					obvifen_login_username_et.setText(str);
					// 设置新的光标所在位置
					obvifen_login_username_et.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		login = (TextView) this.findViewById(ResUtil.getId(mContext, "login"));  
		callcustom = (TextView) this.findViewById(ResUtil.getId(mContext, "callcustom"));
		obvifen_passseen = (ImageView) this.findViewById(ResUtil.getId(mContext, "obvifen_passseen"));
		obvifen_reset_back = (ImageView) this.findViewById(ResUtil.getId(mContext, "obvifen_reset_back"));
		login.setOnClickListener(this);
		callcustom.setOnClickListener(this);
		obvifen_passseen.setOnClickListener(this);
		// Starts unselected; onClick always flips the selected state, icon and input type
		// together.
		obvifen_passseen.setSelected(false);
		obvifen_reset_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ids are compared with values from ResUtil.getId by resource name rather than with
		// generated constants.
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "callcustom")) {
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		} else if (vid == ResUtil.getId(mContext, "login")){
			resetRequest();
		} else if(vid == ResUtil.getId(mContext, "obvifen_passseen")){
			Log.e("clickqdazzle_passseen", "clickqdazzle_passseen");
			// The current selected state decides which icon and input type the toggle applies
			// next.
			if(obvifen_passseen.isSelected()){
				obvifen_passseen.setSelected(false);
				obvifen_passseen
						.setBackgroundResource(ResUtil.getDrawableId(mContext,"obvifen_eye_off"));
				obvifen_login_username_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else {
				obvifen_passseen.setSelected(true);
				obvifen_passseen.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
				obvifen_login_username_et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}else if(vid == ResUtil.getId(mContext, "obvifen_reset_back")){
			//返回按钮
			activityMgr.NewpopViewFromStack();
		}
	}
	private void resetRequest() {
		// Both checks return before any task or waiting dialog is created; each failure shows only
		// a toast.
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The length counts the filtered text, so only letters and digits count; "abc12" (5
		// characters) is rejected.
		if(obvifen_login_username_et.getText().toString().length() < 6){
			Toast.makeText(mContext, TipMessSingle.two_passtooshort,
					Toast.LENGTH_LONG).show();
			return;
		}
		// Combines the account and code stored by earlier screens with the new password.
		final Map<String, String> params = ObvifenBaseInfo.getInstance()
				.buildResetPassword(mContext, CommMessage.sFindUser,obvifen_login_username_et.getText().toString(),CommMessage.sFindCode);
		resetPassAsyncTask = new SdkAsyncTask<String>() {
			@Override
			public Activity getOwnerActivity() {
				return ownerActivity;
			}
			@Override
			protected String doInBackground() {
				// Runs off the UI thread; the result is the raw response body, or null.
				return HttpReq.doResetPassword(params);
			}
			@Override
			protected void onPostExecute(String rst) {
				// The dialog is dismissed first, so it closes for every outcome, including a null
				// or unparsable reply.
				activityMgr.cancelWaitingDialog();
				// Null becomes empty so the equals calls below cannot fail; an empty reply ends
				// silently with no toast.
				if (rst == null) {
					rst = "";
				}
				// When log uploading is switched on ("1"), the request params and reply are sent
				// under the tag "fill_user".
				if(QdSdkManager.open_log.equals("1")){
					QdUploadLogManager.Upload(getContext(),params.toString(),rst,"fill_user");
				}
				if (!rst.equals("")) {
					try {
						Log.e("resetpass", "resetpass"+rst);
						JSONObject json = new JSONObject(rst);
						// Only code "0" counts as success. A missing "code" key throws
						// JSONException, which is shown as a failure below.
						if (json.getString("code").toString().equals("0")) {
							Log.e("Commforget", "Commforgetcodeyes");
							// Stores the new password in the shared CommMessage field before this
							// view is left.
							CommMessage.sFindPass =  obvifen_login_username_et.getText().toString();
							// Two pops remove this view and the one beneath it from the stack, and
							// a new LoginView is then pushed on top.
							activityMgr.NewpopViewFromStack();
							activityMgr.NewpopViewFromStack();
							activityMgr.pushViewToStack(new LoginView(ownerActivity,activityMgr));
						} else {
							Toast.makeText(mContext,"修改失败", Toast.LENGTH_SHORT).show();
							Log.e("Commforget", "Commforgetcodeno");
						}
					} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext,"修改失败", Toast.LENGTH_SHORT).show();
					} 
					} 
			}
			@Override
			protected void onCancelled() {

			}
		};
		// The task starts before the dialog is shown; onPostExecute is what dismisses it.
		resetPassAsyncTask.execute();
		activityMgr.showWaitingDialog();
	}
}

/*
 * Runs a phone-based password recovery screen: the user enters a phone number, asks the server for
 * an SMS code, then submits that code to get what is bound to the phone and moves on to an account
 * list view. doBindCodeRequest validates input, builds parameters, runs the HTTP call through
 * SdkAsyncTask, parses the JSON reply into CommMessage statics and starts a resend countdown that
 * a Timer feeds into the Handler created in the constructor. Alongside, a saved-account dropdown
 * merges database and local accounts. Static fields shared with LoginView and the static
 * deleteUser hold the selected or deleted account, and a row's delete button must set them before
 * deleteUser runs.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import cn.obvifen.sdk.login.DeleteUserDialog;
import cn.obvifen.sdk.login.utils.AccountHelper;
import cn.obvifen.sdk.login.utils.AccountHelper.Local_Account;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.login.utils.DBHelper.SDK_ACCOUNT;
import cn.obvifen.sdk.login.utils.HttpReq;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassMain extends BaseView implements AdapterView.OnItemClickListener {

	Context mContext;
	LayoutInflater inflater;
	DBHelper dbHelper;
	private EditText phone_input;
	private EditText code_input;
	String bind_acount = "";
	/**
	 * Trimmed verification code, captured in onClick just before the action 1 request reads it.
	 */
	String ucode = "";
	private TextView confirmBtn;
	private ImageView cancleBtn;
	private Button acctDownIV;
	private TextView mSendMess;
	private TextView mAlvelia;
	IActivityManager activityMgr;
	/**
	 * Drives the resend countdown; replaced on each successful request and cancelled by the
	 * handler when the count reaches zero.
	 */
	Timer timer;
	Handler handler;
	private int width;
	/**
	 * Merged dropdown list: all database accounts first, then local accounts whose name is not
	 * already in the database.
	 */
	private ArrayList<Account> acctArray = new ArrayList<Account>();
	private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<SDK_ACCOUNT>();
	ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
	private RelativeLayout downImgLayout;
	private AccountShowAdatper adapter = null;
	SdkAsyncTask<String> bindPhoneAsyncTask = null;
	private PopupWindow popupWindow = null;
	private ListView popListView = null;
	private Activity ownerActivity;

	public static String staticusername;

	/**
	 * Position of the row whose delete button was pressed, kept as a string; the constructor
	 * resets it to "0".
	 */
	public static String savepoint;

	public static String staticdeleteusername;// 删除的用户名

	public static String staticpassword = "";// 删除的密码

	private DeleteUserDialog deleteDialog;

	/**
	 * Most recently constructed instance, kept so static code such as deleteUser can reach this
	 * view's list, adapter and popup.
	 */
	public static FindPassMain Viewtext;

	/**
	 * 1 when the pressed delete row was the second row, otherwise 0; deleteUser uses it to choose
	 * which remaining account's password becomes current.
	 */
	private static int currentpostion =0;

	/**
	 * Password that deleteUser finally copies into CommMessage.currentPassword.
	 */
	private static String temppass;

	public FindPassMain(Activity cActivity, IActivityManager activityMgr) {
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(cActivity.getBaseContext(), "obvifen_findccount"));
		mContext = cActivity.getBaseContext();
		// The countdown value arrives in msg.what: a positive value shows a two-digit wait, so 5
		// becomes "05", and zero or less re-enables the resend text and stops the timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what > 0) {
					mSendMess.setText(String.format("请%02d秒后重试", msg.what));
				} else {
					mSendMess.setText("重新获取");
					mSendMess.setEnabled(true);
					timer.cancel();
				}
			}
		};
		this.activityMgr = activityMgr;
		ownerActivity=cActivity;
		inflater = LayoutInflater.from(getContext());
		dbHelper = DBHelper.getInstance(getContext());
		initView();
		// 保存点切换
		savepoint = "0";
		Viewtext=this;
		// Any exception from account lookup is only printed, so construction still finishes and
		// the screen still shows.
		try {
			// 查找当前的可点击的用户名和密码
			initAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the starting password by priority: the first database account, else the last local
	 * account, else the legacy SDK account, else an empty string.
	 */
	private void initAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();// 数据库数据
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);// 本地的数据
		Local_Account account = AccountHelper.getLastestLoginAccountFromOldSdk();// 本地老sdk的数据
		// 数据库的数据
		if (db_valid_accts.size() > 0) {
			SDK_ACCOUNT acc = db_valid_accts.get(0);
			staticpassword = acc.user_password;
			// 本地的数据
		} else if (local_valid_accts.size() > 0) {
			Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
			staticpassword = temp.password;
			// 老sdk本地的数据
		} else if ((account.username != null) && !"".equals(account.username)) {
			// Refreshes the login time and marks the legacy account valid before
			// updateLocalAccounts, so it is stored among the local accounts from now on.
			account.last_login_time = System.currentTimeMillis();
			account.isValid = AccountHelper.ACCOUNT_VALID;
			AccountHelper.updateLocalAccounts(account);
			staticpassword = account.password;
			// 所有的数据都为空的情况
		} else {
			staticpassword = "";
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postInvalidate();
		updateAccount();
	}

	// 一旦面板重新进入并执行刷新界面的就会将当前的密码给更新或者刷新
	private void updateAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		// 是否选择了当前的用户
		if (LoginView.chooseCurrentUser) {
			staticpassword = CommMessage.currentPassword;
			temppass = CommMessage.currentPassword;
		} else if (db_valid_accts.size() > 0) {
			SDK_ACCOUNT acc = db_valid_accts.get(0);
			staticpassword = acc.user_password;
			temppass = acc.user_password;
		} else {
			local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
			if (local_valid_accts.size() > 0) {
				Local_Account temp = local_valid_accts.get(local_valid_accts.size() - 1);
				staticpassword = temp.password;
				temppass = temp.password;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Each widget is found by resource name through ResUtil, and the four clickable ones route to
	 * onClick; IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to full-screen text entry.
	 */
	private void initView() {

		phone_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_phone"));
		phone_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		code_input = (EditText) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_mess"));
		code_input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		confirmBtn = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_confirm"));
		confirmBtn.setOnClickListener(this);
		cancleBtn = (ImageView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_cancle"));
		cancleBtn.setOnClickListener(this);
		mSendMess = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_findpass_main_send_mess"));
		mSendMess.setOnClickListener(this);
		mSendMess.setClickable(true);
		mAlvelia = (TextView) findViewById(ResUtil.getId(mContext, "obvifen_alvelia"));
		mAlvelia.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name on every click and compared with the clicked view's ID.
		int vid = v.getId();
		if (vid == ResUtil.getId(mContext, "obvifen_alvelia")) {
			// 在线客服
			QdSdkManager.getInstance().serviceSDK.startChatPage(getContext());
		} else if (vid == ResUtil.getId(mContext, "obvifen_findpass_main_send_mess")) {
			// 发送短信验证码，重新获取
			doBindCodeRequest(0);
		} else if (vid == ResUtil.getId(mContext, "obvifen_findpass_main_confirm")) {
			// Stored in a field because the action 1 request sends ucode, not the raw input text.
			ucode = code_input.getText().toString().trim();
			// 下一步
			doBindCodeRequest(1);
		} else if (vid == ResUtil.getId(mContext, "obvifen_findpass_main_cancle")) {
			// 关闭
			activityMgr.NewpopViewFromStack();
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_down")) {

			// 切换账户的弹窗
			popupWindowInit();
			if (popupWindow.isShowing() || 0 == acctArray.size()) {
				popupWindow.dismiss();
			} else {
				popupWindowShow();
			}
		}
	}

	/**
	 * Anchors the popup just under the user-name layout with a -2 pixel offset and swaps the arrow
	 * to its selected image; the dismiss listener set in popupWindowInit restores it.
	 */
	private void popupWindowShow() {
		RelativeLayout rl = (RelativeLayout) findViewById(ResUtil.getId(mContext, "obvifen_login_user_layout")); // 昵称布局ID
		if (null != acctDownIV) {
			acctDownIV.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_arrow_down_sel"));
		}
		popupWindow.showAsDropDown(rl, 0, -2);
	}

	private void popupWindowInit() {
		// The popup takes the anchor layout's width, which is only nonzero once that layout has
		// been measured.
		this.width = findViewById(ResUtil.getId(mContext, "obvifen_login_user_layout")).getWidth(); // 昵称布局ID
		acctArray.clear();
		// 如果第一次登录后使用smartlogin，则之前的账号并不在acctArray中，只在上个版本的数据库和本地
		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper.getLocalAccountsAsArrayList(true);
		boolean flag = false;
		// 数据库还有有效的账户
		if (db_valid_accts.size() > 0) {
			flag = true;
			downImgLayout.setClickable(true);
			for (int index = 0; index < db_valid_accts.size(); index++) {
				SDK_ACCOUNT obj = db_valid_accts.get(index);
				acctArray.add(new Account(obj.user_name, obj.user_password, AccountHelper.ACCOUNT_VALID));
			}
		} else {
			flag = false;
			downImgLayout.setClickable(false);
		}
		// 本地还有有效的账户
		if (local_valid_accts.size() > 0) {
			downImgLayout.setClickable(true);
			for (int index = 0; index < local_valid_accts.size(); index++) {
				Local_Account obj = local_valid_accts.get(index);
				int db_index;
				// Scans the database names for the local name; db_index reaches the size only when
				// none matches. For example, database [a, b] and local [b, c] give acctArray [a,
				// b, c].
				for (db_index = 0; db_index < db_valid_accts.size(); db_index++) {
					SDK_ACCOUNT db_obj = db_valid_accts.get(db_index);
					// 去除重复的（有可能之前本地保存的在新SDK后已经保存在了数据库里）
					if (db_obj.user_name.equals(obj.username)) {
						break;
					}
				}
				if (db_index == db_valid_accts.size()) {
					acctArray.add(new Account(obj.username, obj.password, AccountHelper.ACCOUNT_VALID));
				}
			}
		} else {
			if (!flag) {
				downImgLayout.setClickable(false);
			}
		}

		// The adapter and list view are created once and reused; the adapter keeps a reference to
		// acctArray itself.
		if (adapter == null) {
			adapter = new AccountShowAdatper(acctArray);
		} else {
			adapter.setAdapterObj(acctArray);
		}
		if (null == popListView) {
			popListView = new ListView(mContext);
		}

		popListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(mContext,"obvifen_img_line")));
		popListView.setCacheColorHint(0xffefeee8);
		popListView.setOnItemClickListener(this);
		popListView.setAdapter(adapter);

		// The popup is built on the first call only, so it keeps the width measured at that time.
		if (null == popupWindow) {
			popupWindow = new PopupWindow(popListView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(mContext,"obvifen_input_down")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (null != acctDownIV) {
					acctDownIV.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_arrow_down"));
				}
			}
		});
	}

	/**
	 * action 0 requests an SMS code and action 1 submits the code. Checks run in order: empty code
	 * (action 1 only), empty phone, then network, each showing a toast and stopping.
	 */
	public void doBindCodeRequest(final int action) {
		String uphone = phone_input.getText().toString().trim();
		if (code_input.getText().toString().equals("") && action == 1) {
			Toast.makeText(mContext, TipMessSingle.two_codenil, Toast.LENGTH_LONG).show();
			return;
		}
		if (uphone == null || uphone.equals("")) {
			Toast.makeText(mContext, TipMessSingle.two_mobilenil, Toast.LENGTH_LONG).show();
			return;
		}
		// 判断网络连接
		if (!NetworkImpl.isNetworkConnected(getContext())) {
			Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		Map<String, String> tempMap = null;
		// 确认手机是否已经绑定过用户
		if (action == 0) {// 测试是否是验证码获取状态
			tempMap = ObvifenBaseInfo.getInstance().buildgetFindPassParamsMainNew(getContext(), uphone, "get_code", "get_phone_bind_account",null);

		} else {// 获取手机绑定的账户状态
			tempMap = ObvifenBaseInfo.getInstance().buildgetFindPassParamsMainNew(getContext(), uphone, "get_phone_bind_account", null, ucode);
		}
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		}
		// A final copy is needed so the anonymous task can read the map and send the same map to
		// the log upload.
		final Map<String, String> regMap = tempMap;
		bindPhoneAsyncTask = new SdkAsyncTask<String>() {
			@Override
			protected String doInBackground() {
				return HttpReq.doResetPassword(regMap);
			}

			@Override
			protected void onPostExecute(String rst) {
				// The waiting dialog is closed first, so every path below, including errors,
				// removes it. It is shown right after execute.
				activityMgr.cancelWaitingDialog();
				if (rst == null)
					rst = "";

				if (QdSdkManager.open_log.equals("1")) {
					QdUploadLogManager.Upload(getContext(), regMap.toString(), rst, "fill_user");
				}
				Log.e("fprst","fprst"+rst.length());

				// 网络状态问题
				if (rst.equals("")) {
					Toast.makeText(mContext, TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// 解析服务器返回的数据
					JSONObject json = new JSONObject(rst);
					int code = json.getInt("code");
					String msg = json.getString("message").trim();
					if (code != 0) {
						String msg_cn = json.getString("msg_cn");
						Toast.makeText(mContext, msg_cn, Toast.LENGTH_LONG).show();
						return;
					}
					JSONObject msgjson = new JSONObject(msg);
					// 获取手机验证码
					if (action == 0) {
						JSONObject messagejson = new JSONObject(msg);
						Log.e("findpasssfindmes", "findpasssfindmes");
						CommMessage.sFindCode = messagejson.getString("code");
						Log.e("findpasssfindcode", "findpasssfindcode");
						Toast.makeText(mContext, "获取成功，验证码有效时间为1小时", Toast.LENGTH_LONG).show();
					}
					// 下一步操作
					else if (action == 1) {
						Log.e("fpmsg_cnaction1","fpmsg_cnaction1");
						CommMessage.sFindPhone = uphone;
						CommMessage.sFindPhoneList = new ArrayList<String>();
						String phonelist = msgjson.getString(uphone);
						Log.e("fpmsg_cnphonelist","fpmsg_cnphonelist"+phonelist);
						JSONObject phonelistjson = new JSONObject(phonelist);
						Iterator<?> iterator = phonelistjson.keys();
						while (iterator.hasNext()) {
							String str = (String) iterator.next();
							CommMessage.sFindPhoneList.add(str);
						}

						activityMgr.NewpopViewFromStack();
						activityMgr.pushViewToStack(new AccountListViewNew(ownerActivity,activityMgr));
					}
					// 设置防止频繁点击
					mSendMess.setEnabled(false);
					// 倒计时处理程序，先停掉上一次的
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						int i = 55;

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = i--;
							handler.sendMessage(msg);
						}
					};
					timer.schedule(timerTask, 0, 1000);
				} catch (JSONException e) {
					Log.d("BindPhone", "Server returns error msg");
					e.printStackTrace();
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
		// The task starts before the waiting dialog is shown; onPostExecute closes that dialog.
		bindPhoneAsyncTask.execute();
		activityMgr.showWaitingDialog();
	}

	/**
	 * One dropdown row; every instance built in this class is marked ACCOUNT_VALID.
	 */
	private class Account {
		String user_name;
		String user_password;
		// 0表示用户名和密码已经不再SDK中存在，1表示正常可用
		int is_valid;

		public Account(String user, String passwd, int isValid) {
			this.user_name = user;
			this.user_password = passwd;
			this.is_valid = isValid;
		}
	}

	/**
	 * Serves acctArray to the popup list; after that list changes, notifyDataSetChanged must be
	 * called to redraw it.
	 */
	public class AccountShowAdatper extends BaseAdapter {

		ArrayList<Account> array;

		public AccountShowAdatper(ArrayList<Account> array) {
			this.array = array;
		}

		public void setAdapterObj(ArrayList<Account> array) {
			this.array = array;
		}
		@Override
		public int getCount() {
			return array.size();
		}
		@Override
		public Object getItem(int position) {
			return array.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final String curUser = array.get(position).user_name;
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_account_list_item"), null);
				holder = new ViewHolder();
				holder.account = (TextView) convertView.findViewById(ResUtil.getId(mContext, "obvifen_account_name"));
				holder.delete = (RelativeLayout) convertView.findViewById(ResUtil.getId(mContext, "obvifen_account_dele"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.account.setText(curUser);
			// Packs name, password and position into the delete button's tag; the click handler
			// splits it on commas, so "tom,abc123,2" gives username tom, password abc123 and
			// savepoint "2". The name and password must contain no commas for the fields to line
			// up.
			String userandpassPP=curUser + "," + array.get(position).user_password + "," + position + "";
			holder.delete.setTag(userandpassPP);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v != null) {
						Object tagobj = v.getTag();
						String userpass = tagobj.toString();
						String username = "";
						String passowrd = "";
						String pointsave = "0";
						String[] sourceStrArray = userpass.split(",");
						for (int i = 0; i < sourceStrArray.length; i++) {
							if (i == 0) {
								username = sourceStrArray[i];
							} else if (i == 1) {
								passowrd = sourceStrArray[i];
							} else if (i == 2) {
								pointsave = sourceStrArray[i];
							}
						}
						staticdeleteusername = username;
						savepoint = pointsave;
						staticusername = username;
						staticpassword = passowrd;

					}
					// The shared statics are set before the dialog opens, because deleteUser reads
					// them rather than taking arguments.
					deleteDialog = new DeleteUserDialog(ownerActivity, 1);
					deleteDialog.show();
					// 当为1的时候是第二个用户。
					if (position==1) {
						currentpostion = 1;
					}else {
						currentpostion = 0;
					}
				}
			});
			return convertView;
		}
	}

	private class ViewHolder {
		TextView account;
		RelativeLayout delete;
	}

	/**
	 * Marks the deleted account invalid in the database and in the local file, then picks the next
	 * password. The popup must already exist, since popupWindowInit creates it.
	 */
	public static void deleteUser(FindPassMain ViewContext) {
		if (ViewContext == null) {
			return;
		}
		if (ViewContext.acctArray != null) {
			// 确定保存点

			AccountHelper.Local_Account accs = new AccountHelper.Local_Account(staticusername, staticpassword, AccountHelper.ACCOUNT_INVALID);
			ViewContext.acctArray.remove(savepoint);
			if (!ViewContext.acctArray.isEmpty()) {
				// With exactly one entry, this clears the login fields and the current name and
				// password, and returns early.
				if (ViewContext.acctArray.size()==1) {
					temppass = "";
					LoginView.editclear();
					ViewContext.dbHelper.setAccountInvalid(staticusername);// 从数据库中清除
					AccountHelper.updateLocalAccounts(accs);// 从本地文件中清除
					ViewContext.popupWindow.dismiss();
					ViewContext.adapter.notifyDataSetChanged();
					CommMessage.currentPassword = "";
					CommMessage.currentUserName = "";
					return;
				}
				// Takes the second row's password, or the first row's when the deleted row was the
				// second. For rows [a, b, c], deleting b gives a's password and deleting c gives
				// b's.
				Account acc = ViewContext.acctArray.get(1);
				if (currentpostion == 1) {
					acc = ViewContext.acctArray.get(0);
				}
				// 保存点
				staticpassword =acc.user_password;
				temppass = acc.user_password;
			}else {
				// 保存点
				staticpassword="";
				temppass="";
			}

			ViewContext.dbHelper.setAccountInvalid(staticusername);// 从数据库中清除
			AccountHelper.updateLocalAccounts(accs);// 从本地文件中清除
			ViewContext.popupWindow.dismiss();
			ViewContext.adapter.notifyDataSetChanged();
			CommMessage.currentPassword = temppass;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Account account = acctArray.get(position);
		String username = account.user_name;
		staticpassword = account.user_password;
		temppass = account.user_password;
		LoginView.chooseCurrentUser = true;
		CommMessage.currentUserName = username;
		CommMessage.currentPassword= staticpassword;
		popupWindow.dismiss();// 隐藏该PopuWindow
	}
}

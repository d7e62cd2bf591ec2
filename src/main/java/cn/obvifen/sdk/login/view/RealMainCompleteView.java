/*
 * Shows a real-name verification form that prefills a stored account's username and password,
 * reads the identity fields real_people_name and real_people_sign, and sends them to the server.
 * The prefilled account comes from the DB list first, then local storage, then an old-SDK record.
 * A dropdown popup merges the first two lists and lets a row be picked or deleted. A confirm tap
 * runs checkoutRealSign first; on code 1000 it runs CommitPeopleMessae, sometimes after a
 * confirmation dialog. Static fields pass the text boxes and the tapped row's data from the
 * adapter's delete handler to the static deleteUser.
 */
package cn.obvifen.sdk.login.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.RealView.TeenagerConfirmDialog;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证完成view
 * */
public class RealMainCompleteView extends BaseView implements
		OnItemClickListener {
	Context mContext;
	IActivityManager activityMgr;
	LayoutInflater inflater;
	DBHelper dbHelper;
	String bind_acount = "";
	String ucode = "";
	private EditText real_people_name;
	private EditText real_people_sign;
	private ImageView eyeImg;
	private ImageView cancle_btn;
	private ImageView acctDownIV;
	/**
	 * Static so the static deleteUser can write to it; each new instance's initView reassigns it,
	 * so the latest instance's box is the one used.
	 */
	private static EditText real_user_name;
	private static EditText real_password;
	private TextView ok_btn;
	ClipboardManager clisign;
	SdkAsyncTask<String> RealSyncTask = null;
	private int width;
	private ArrayList<Account> acctArray = new ArrayList<Account>();
	private ArrayList<DBHelper.SDK_ACCOUNT> db_valid_accts = new ArrayList<DBHelper.SDK_ACCOUNT>();
	ArrayList<AccountHelper.Local_Account> local_valid_accts = new ArrayList<AccountHelper.Local_Account>();
	private RelativeLayout downImgLayout;
	private AccountShowAdatper adapter = null;
	private PopupWindow popupWindow = null;
	private ListView popListView = null;
	/**
	 * staticusername, staticpassword, savepoint and staticdeleteusername are filled from the
	 * delete button's tag in the adapter, then read by deleteUser.
	 */
	public static String staticusername;
	public static String staticpassword;
	public static String savepoint;
	public static String staticdeleteusername;
	private DeleteUserDialog deleteDialog;
	/**
	 * Set to the newest instance in the constructor, giving static code an instance to pass to
	 * deleteUser.
	 */
	public static RealMainCompleteView Viewtext;
	/**
	 * Only tells deleteUser whether the deleted row was at position 1 (value 1) or any other
	 * position (value 0).
	 */
	private static int currentpostion = 0;
	private Activity ownerActivity;
	// 判断第一次提交还是第二次提交
	private boolean isFirstCommit = true;

	@SuppressLint("ServiceCast")
	public RealMainCompleteView(Activity cActivity,
			IActivityManager activityMgr) {
		// The layout and all resource ids are looked up by name through ResUtil, so the layout
		// must define every id that initView and the adapter read.
		super(cActivity.getBaseContext(), ResUtil.getLayoutId(
				cActivity.getBaseContext(), "obvifen_realiden"));
		this.mContext = cActivity.getBaseContext();
		this.activityMgr = activityMgr;
		this.ownerActivity = cActivity;

		this.inflater = LayoutInflater.from(getContext());
		this.dbHelper = DBHelper.getInstance(getContext());
		clisign = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// initView must run before initAccount, which writes into the EditTexts that initView
		// looks up.
		initView();
		savepoint = "0";
		Viewtext = this;
		// Any exception while loading accounts is only printed, so the view is still built, with
		// the boxes possibly left empty.
		try {
			initAccount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the account to prefill. The first entry of the DB's valid accounts wins, then the last
	 * entry of the local list, then the old-SDK record.
	 */
	private void initAccount() {
		// 获得数据库的有效用户
		db_valid_accts = dbHelper.getAllValidAccounts();

		// 拿本地存储的用户
		local_valid_accts = AccountHelper
				.getLocalAccountsAsArrayList(true);

		// 获得老版本是否存在有效帐号
		AccountHelper.Local_Account account = AccountHelper
				.getLastestLoginAccountFromOldSdk();

		if (db_valid_accts.size() > 0) {
			DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
			real_user_name.setText(acc.user_name);
			real_password.setText(acc.user_password);
		} else {
			if (local_valid_accts.size() > 0) {
				AccountHelper.Local_Account temp = local_valid_accts
						.get(local_valid_accts.size() - 1);
				real_user_name.setText(temp.username);
				real_password.setText(temp.password);
			} else {
				// The old-SDK account is used only when both its username and password are
				// non-empty. It is then stamped with the current time, marked valid and written
				// back to local storage, so later calls find it in the local list.
				if (account.username != null && !"".equals(account.username)
						&& account.password != null
						&& !"".equals(account.password)) {
					// 更新保存登录用户信息
					account.last_login_time = System.currentTimeMillis();
					account.isValid = AccountHelper.ACCOUNT_VALID;
					AccountHelper.updateLocalAccounts(account);
					real_user_name.setText(account.username);
					real_password.setText(account.password);
				} else {
					real_user_name.setText("");
					real_password.setText("");
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Refreshes the boxes every time the view is attached, so returning to it shows the
		// current account rather than the one chosen at construction.
		this.postInvalidate();
		updateAccount();
	}

	/**
	 * Works like initAccount but skips the old-SDK fallback, and leaves the boxes unchanged when
	 * no account is found. When LoginView.chooseCurrentUser is set, the
	 * CommMessage.currentRealmain values take priority over both lists.
	 */
	private void updateAccount() {
		db_valid_accts = dbHelper.getAllValidAccounts();
		if (LoginView.chooseCurrentUser) {
			real_user_name.setText(CommMessage.currentRealmainUserName);
			real_password.setText(CommMessage.currentRealmainPassword);
		} else {
			if (db_valid_accts.size() > 0) {
				DBHelper.SDK_ACCOUNT acc = db_valid_accts.get(0);
				real_user_name.setText(acc.user_name);
				real_password.setText(acc.user_password);
			} else {
				// 拿本地存储的用户
				local_valid_accts = AccountHelper
						.getLocalAccountsAsArrayList(true);
				if (local_valid_accts.size() > 0) {
					AccountHelper.Local_Account temp = local_valid_accts
							.get(local_valid_accts.size() - 1);
					real_user_name.setText(temp.username);
					real_password.setText(temp.password);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void initView() {
		real_user_name = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_usernmae_main_line"));
		real_user_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		real_user_name.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		real_password = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_password_main_line"));
		real_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		eyeImg = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_real_eye_img"));
		eyeImg.setSelected(false);
		// The password starts masked, matching eyeImg's unselected state, which the toggle below
		// uses as its flag.
		real_password.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// 切换密码明文/密文显示
		eyeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selected means plain text is showing. Each tap flips the flag, the icon and the
				// input type together.
				if (eyeImg.isSelected()) {
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_off"));
					real_password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeImg.setSelected(true);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(mContext, "obvifen_eye_on"));
					real_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		real_people_name = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_real_main_line"));
		real_people_name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		real_people_sign = (EditText) findViewById(ResUtil.getId(mContext,
				"obvifen_real_main_prople"));
		real_people_sign.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		ok_btn = (TextView) findViewById(ResUtil.getId(mContext,
				"obvifen_real_main_confirm"));
		// This view is the click handler for the confirm, cancel and dropdown controls; onClick
		// tells them apart by id.
		ok_btn.setOnClickListener(this);

		cancle_btn = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_real_main_cancle"));
		cancle_btn.setOnClickListener(this);

		acctDownIV = (ImageView) findViewById(ResUtil.getId(mContext,
				"obvifen_login_down"));
		acctDownIV.setOnClickListener(this);

		downImgLayout = (RelativeLayout) findViewById(ResUtil.getId(mContext,
				"usernamelayout"));
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		if (vid == ResUtil.getId(mContext, "obvifen_real_main_confirm")) {
			doBindCodeRequest();
		} else if (vid == ResUtil.getId(mContext, "obvifen_real_main_cancle")) {
			activityMgr.NewpopViewFromStack();
		} else if (vid == ResUtil.getId(mContext, "obvifen_login_down")) {
			// The account list is rebuilt before each toggle. A tap closes the popup if it is open
			// or the list is empty, and otherwise drops it below the username row.
			popupWindowInit();
			if (popupWindow.isShowing() || 0 == acctArray.size()) {
				popupWindow.dismiss();
			} else {
				RelativeLayout view = (RelativeLayout) findViewById(ResUtil.getId(mContext, "usernamelayout"));
				popupWindow.showAsDropDown(view, 0, -2);
			}
		}
	}

	/**
	 * Merges the DB accounts and the local accounts into acctArray, DB entries first, and skips
	 * local entries whose username already appears in the DB list. For example, DB [a, b] and
	 * local [b, c] give [a, b, c]. The username row is made clickable only when either list has
	 * entries.
	 */
	private void popupWindowInit() {
		// getWidth returns 0 before layout. The width is only used when the popup is first
		// created, so later size changes do not reach an existing popup.
		width = findViewById(ResUtil.getId(mContext, "layout")).getWidth();
		acctArray.clear();

		db_valid_accts = dbHelper.getAllValidAccounts();
		local_valid_accts = AccountHelper
				.getLocalAccountsAsArrayList(true);

		boolean flag = false;
		if (db_valid_accts.size() > 0) {
			flag = true;
			downImgLayout.setClickable(true);
			for (int index = 0; index < db_valid_accts.size(); index++) {
				SDK_ACCOUNT obj = db_valid_accts.get(index);
				acctArray.add(new Account(obj.user_name, obj.user_password,
						AccountHelper.ACCOUNT_VALID));
			}
		} else {
			flag = false;
			downImgLayout.setClickable(false);
		}

		if (local_valid_accts.size() > 0) {
			downImgLayout.setClickable(true);

			for (int index = 0; index < local_valid_accts.size(); index++) {
				Local_Account obj = local_valid_accts.get(index);
				int db_index;
				for (db_index = 0; db_index < db_valid_accts.size(); db_index++) {
					SDK_ACCOUNT db_obj = db_valid_accts.get(db_index);
					if (db_obj.user_name.equals(obj.username)) {
						break;
					}
				}
				if (db_index == db_valid_accts.size()) {
					acctArray.add(new Account(obj.username, obj.password,
							AccountHelper.ACCOUNT_VALID));
				}
			}
		} else {
			if (!flag) {
				downImgLayout.setClickable(false);
			}
		}

		// The adapter keeps a reference to acctArray. Because the same list is cleared and
		// refilled here, the adapter sees the new rows without a new adapter.
		if (adapter == null) {
			adapter = new AccountShowAdatper(acctArray);
		} else {
			adapter.setAdapterObj(acctArray);
		}

		if (popListView == null) {
			popListView = new ListView(mContext);
		}

		popListView.setDivider(getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_img_line")));
		popListView.setDividerHeight(1);
		popListView.setCacheColorHint(0xffefeee8);
		popListView.setOnItemClickListener(this);
		popListView.setAdapter(adapter);
		// The popup is created once and reused. The settings below are applied again on every
		// call.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popListView, width,
					LayoutParams.WRAP_CONTENT, true);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				ResUtil.getDrawableId(mContext, "obvifen_input_down")));

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Does the first submission step. It builds the check parameters, returns with a toast if the
	 * builder gives null, and otherwise runs the HTTP request in the background and shows the
	 * waiting dialog.
	 */
	public void checkoutRealSign(String username, String password,
			String peoplename, String peoplesign) {
		String resource = "register";
		Map<String, String> checktempMap = null;
		checktempMap = ObvifenBaseInfo.getInstance().checkouRealParams(
				mContext, peoplename, peoplesign, username, password, resource);
		if (checktempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		} else {
			final Map<String, String> regMap = checktempMap;
			SdkAsyncTask<String> CheckoutAsync = new SdkAsyncTask<String>() {
				protected String doInBackground() {
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onPostExecute(String rst) {
					// The waiting dialog is cancelled first, so it closes on every result path:
					// network error, server error or bad JSON.
					activityMgr.cancelWaitingDialog();
					if (rst == null) {
						rst = "";
					}

					if (null != rst && !rst.equals("")) {
						JSONObject json;
						try {
							json = new JSONObject(rst);
							int code = json.getInt("code");

							if (code == 1000) {
								String cmCert = "";
								cmCert = json.optString("idcard_status");
								// This is cleared before the idcard_status branch. If the user
								// dismisses the confirmation dialog with the negative button, it is
								// set again, so the next confirm tap checks again.
								isFirstCommit = false;
								// When idcard_status is "2", the commit waits for the user's
								// choice in TeenagerConfirmDialog. The positive button commits;
								// the negative button only re-arms the check. Any other status
								// commits at once.
								if (cmCert.equals("2")) {
									final TeenagerConfirmDialog.Builder builder = new TeenagerConfirmDialog.Builder(
											ownerActivity);
									builder.setNegativeButton(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int arg1) {
													dialog.dismiss();
													isFirstCommit = true;
												}
											});
									builder.setPositiveButton(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int arg1) {
													dialog.dismiss();
													CommitPeopleMessae(username,
															password,
															peoplename,
															peoplesign);
												}
											});
									// The dialog is created and shown through the owner activity's
									// UI thread.
									ownerActivity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											builder.create().show();
										}
									});

								} else {
									CommitPeopleMessae(username, password,
											peoplename, peoplesign);
								}
							} else {
								// Any code other than 1000 shows the server's msg_cn text. A
								// missing msg_cn throws JSONException, which is only logged.
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Log.d("BindPhone",
									"registed phone returns error msg");
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr,
								Toast.LENGTH_LONG).show();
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

			CheckoutAsync.execute();
			activityMgr.showWaitingDialog();

		}

	}

	/**
	 * Does the final submission with the parameters from getRealRequestMap. On code 1000 it shows
	 * a success toast and pops this view off the activity manager's stack; otherwise it shows
	 * msg_cn. Unlike checkoutRealSign, it opens no waiting dialog.
	 */
	public void CommitPeopleMessae(String username, String password,
			String peoplename, String peoplesign) {
		String resource = "register";
		Map<String, String> tempMap = null;
		tempMap = ObvifenBaseInfo.getInstance().getRealRequestMap(mContext,
				peoplename, peoplesign, username, password, resource);
		if (tempMap == null) {
			Toast.makeText(mContext, "传入参数有误...", Toast.LENGTH_SHORT).show();
			return;
		} else {
			final Map<String, String> regMap = tempMap;
			RealSyncTask = new SdkAsyncTask<String>() {
				protected String doInBackground() {
					return HttpReq.doRealRequest(regMap);
				}

				@Override
				protected void onPostExecute(String rst) {
					Log.e("test", String.valueOf(rst));
					if (rst == null) {
						rst = "";
					}

					if (null != rst && !rst.equals("")) {
						JSONObject json;
						try {
							json = new JSONObject(rst);
							int code = json.getInt("code");

							if (code == 1000) {
								String cmCert = "";
								cmCert = json.optString("cm");
								Toast.makeText(mContext, "实名认证成功",
										Toast.LENGTH_LONG).show();
								activityMgr.NewpopViewFromStack();

							} else {
								String msg_cn = json.getString("msg_cn");
								Toast.makeText(mContext, msg_cn,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Log.d("BindPhone",
									"registed phone returns error msg");
							e.printStackTrace();
						}
					} else {
						Toast.makeText(mContext, TipMessSingle.ten_networkerr,
								Toast.LENGTH_LONG).show();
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

			RealSyncTask.execute();
		}
	}

	/**
	 * Checks the trimmed inputs in a fixed order (username, password, name, then the second
	 * identity field) and toasts only the first empty one. It then checks connectivity before
	 * sending anything.
	 */
	public void doBindCodeRequest() {
		String uname = real_user_name.getText().toString().trim();
		String upassword = real_password.getText().toString().trim();
		String peoplename = real_people_name.getText().toString().trim();
		String peoplesign = real_people_sign.getText().toString().trim();
		String resource = "register";

		if (uname == null || uname.equals("")) {
			Toast.makeText(mContext, TipMessSingle.one_usernil,
					Toast.LENGTH_LONG).show();
		} else if (upassword == null || upassword.equals("")) {
			Toast.makeText(mContext, TipMessSingle.one_passnil,
					Toast.LENGTH_LONG).show();
		} else if (peoplename == null || peoplename.equals("")) {
			Toast.makeText(mContext, TipMessSingle.six_namenil,
					Toast.LENGTH_LONG).show();
		} else if (peoplesign == null || peoplesign.equals("")) {
			Toast.makeText(mContext, TipMessSingle.six_numbernil,
					Toast.LENGTH_LONG).show();
		} else {
			if (!NetworkImpl.isNetworkConnected(getContext())) {
				Toast.makeText(mContext, TipMessSingle.ten_networkerr,
						Toast.LENGTH_LONG).show();
			} else {
				// The first valid submission goes through checkoutRealSign. Once a check returns
				// code 1000, isFirstCommit stays false (unless a minor's confirmation is declined), so
				// later taps skip the check and call CommitPeopleMessae directly.
				if (isFirstCommit) {
					checkoutRealSign(uname, upassword, peoplename, peoplesign);
				} else {
					CommitPeopleMessae(uname, upassword, peoplename, peoplesign);
				}
			}
		}
	}

	public class AccountShowAdatper extends BaseAdapter {
		ArrayList<Account> array;

		public AccountShowAdatper(ArrayList<Account> array) {
			this.array = array;
		}

		/**
		 * Replaces the backing list reference; callers must follow it with a list refresh for the
		 * ListView to redraw.
		 */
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e("position", position + "");
			ViewHolder holder;

			String curUser = array.get(position).user_name;
			// Row views are recycled. The holder saved in the tag avoids repeated findViewById
			// calls, so every per-row value must be set again below, even on a reused view.
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_account_list_item"), null);

				holder = new ViewHolder();
				holder.account = (TextView) convertView.findViewById(ResUtil.getId(mContext,"obvifen_account_name"));
				holder.delete = (RelativeLayout) convertView.findViewById(ResUtil.getId(mContext,"obvifen_account_dele"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.account.setText(curUser);
			// The tag has the form "<user>,<password>,<position>", for example "abc,pw,2". The
			// delete handler reads it back by splitting on commas.
			String userandpassPP = curUser + "," + array.get(position).user_password + "," + position + "";
			holder.delete.setTag(userandpassPP);

			// The delete tap copies the tag's parts into the static fields by split index (0 user,
			// 1 password, 2 position), then opens DeleteUserDialog. pointsave stays "0" if the tag
			// has fewer than three parts.
			holder.delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v != null) {
						String userpass = v.getTag().toString();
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
					deleteDialog = new DeleteUserDialog(ownerActivity,
							3);
					deleteDialog.show();
					// Records only whether the tapped row was position 1. deleteUser uses it to
					// choose which remaining row refills the boxes.
					if (position == 1) {
						currentpostion = 1;
					} else {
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
	 * is_valid is always given ACCOUNT_VALID when rows are built in popupWindowInit.
	 */
	private class Account {
		String user_name;
		String user_password;
		int is_valid;

		public Account(String user, String pass, int isValid) {
			user_name = user;
			user_password = pass;
			is_valid = isValid;
		}
	}

	/**
	 * Fills the boxes with the picked row and sets LoginView.chooseCurrentUser. While that flag
	 * stays set, updateAccount fills from CommMessage.currentRealmain values instead of the
	 * account lists; this method writes CommMessage.currentUserName and currentPassword.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Account account = acctArray.get(position);
		String username = account.user_name;
		String password = account.user_password;

		real_user_name.setText(username);
		real_password.setText(password);
		LoginView.chooseCurrentUser = true;
		CommMessage.currentUserName = username;
		CommMessage.currentPassword = password;
		popupWindow.dismiss();
	}

	/**
	 * Acts on the row last tapped for deletion, using the static fields filled by the adapter's
	 * delete handler. It marks that username invalid in the DB and in local storage, closes the
	 * popup and refreshes the list.
	 */
	public static void deleteUser(RealMainCompleteView ViewContext) {
		if (ViewContext == null) {
			return;
		}
		if (ViewContext.acctArray != null) {
			Local_Account accs = new Local_Account(staticusername,
					staticpassword, AccountHelper.ACCOUNT_INVALID);
			ViewContext.acctArray.remove(savepoint);
			// The boxes change only when the deleted account is the one now in the username box.
			if (real_user_name.getText().toString().trim()
					.equals(accs.username)) {
				if (!ViewContext.acctArray.isEmpty()) {
					// With a single row left, the boxes, LoginView's fields and the CommMessage
					// current values are all cleared, and the method returns early after
					// invalidating the account.
					if (ViewContext.acctArray.size() == 1) {
						real_user_name.setText("");
						real_password.setText("");
						LoginView.editclear();
						ViewContext.dbHelper.setAccountInvalid(staticusername);
						AccountHelper.updateLocalAccounts(accs);
						ViewContext.popupWindow.dismiss();
						ViewContext.adapter.notifyDataSetChanged();
						CommMessage.currentPassword = "";
						CommMessage.currentUserName = "";
						return;
					}
					// Picks a replacement: index 1, or index 0 if the deleted row was at position
					// 1. For example, with rows [a, b, c], deleting a (row 0) fills b, and
					// deleting b (row 1) fills a.
					Account acc = ViewContext.acctArray.get(1);
					if (currentpostion == 1) {
						acc = ViewContext.acctArray.get(0);
					}
					String username = acc.user_name;
					String passString = acc.user_password;
					real_user_name.setText(username);
					real_password.setText(passString);
				} else {
					real_user_name.setText("");
					real_password.setText("");
				}
			}
			ViewContext.dbHelper.setAccountInvalid(staticusername);
			AccountHelper.updateLocalAccounts(accs);
			ViewContext.popupWindow.dismiss();
			ViewContext.adapter.notifyDataSetChanged();
			// CommMessage is synced to whatever the boxes show after the deletion, which may be
			// unchanged, a replacement account or empty.
			CommMessage.currentUserName = real_user_name.getText().toString();
			CommMessage.currentPassword = real_password.getText().toString();
		}
	}

}

/*
 * Keeps the saved login accounts in an encrypted file on external storage,
 * Android/data/code/obvifen/CAS.DAT. updateLocalAccounts reads the whole list through
 * getLocalAccountsAsArrayList(false), merges one account into it, sorts it and rewrites the file
 * from scratch, so the file holds the full list after each update. Records are plain text,
 * user:password:valid:time, joined by commas and encrypted with SE before writing. Reading
 * decrypts and splits them the same way. getLastestLoginAccountFromOldSdk reads an older store
 * through DevUtil and does not touch this file.
 */
package cn.obvifen.sdk.login.utils;

import android.os.Environment;
import android.util.Pair;

import cn.obvifen.sdk.common.utils.DevUtil;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.SE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AccountHelper {

	/*the flag of account is valid */
	public static int ACCOUNT_VALID		= 1;
	
	/*the flag of account is invalid */
	public static int ACCOUNT_INVALID	= 0;
	
	/**
	 * 从旧版SDK的账号文件中读取最近登录的账号密码，读不到时返回空账号
	 * @return
	 */
	public static Local_Account getLastestLoginAccountFromOldSdk() {
		Pair<String, String> ac = DevUtil.getAccountFromSDcard_old();
		
		Local_Account acct = new Local_Account();
		
		// A null pair yields an account with empty username and password, which isEmpty() reports
		// as true; isValid stays at its default of 1.
		if(ac!=null) {
			acct.username	= ac.first;
			acct.password	= ac.second;
			
			Logger.print_red("getAccount(...) - ", "Account from old account file");
		}
		
		return acct;
	}

	/**
	 * 更新或新增账户信息，并按登录时间升序加密写入CAS.DAT，最近登录的账户放于最后
	 * @param lacct
	 */
	public static void updateLocalAccounts(final Local_Account lacct) {
		// Without mounted external storage nothing is read or written, and the change is dropped
		// silently.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Logger.print_red("Sd Card is not present");

			return;
		}
		
		//the username is stored in lower case
		String username		= lacct.username.toLowerCase();
		String password		= lacct.password;
		int		isValid			= lacct.isValid;
		long	last_login_time	= lacct.last_login_time;

		// Loads every stored account, invalid ones included, so rewriting the file does not lose
		// them.
		ArrayList<Local_Account> accts = getLocalAccountsAsArrayList(false);

		boolean isAccountPresents	= false;
		
		for (int i = 0; i < accts.size(); i++) {
			Local_Account temp = accts.get(i);
			
			// Stored names are lower case, so "Player01" updates the entry "player01" rather than
			// adding a second one. Password and validity are always overwritten, while a time of 0
			// keeps the stored login time.
			if (temp.username.equalsIgnoreCase(username)) {
				//update account info
				temp.isValid = isValid;
				temp.password = password;
				
				if (last_login_time!=0) 
					temp.last_login_time = last_login_time;
				
				isAccountPresents = true;
				break;
			}
		}

		// New accounts are appended with the lower-cased name; a time of 0 sorts them first.
		if (!isAccountPresents) {
			accts.add(new Local_Account(username, password, isValid, last_login_time));
		}
		
		//sort
		Collections.sort(accts);

		// The list was just sorted by compareTo, ascending by last_login_time, so times 300, 100,
		// 200 are written as 100, 200, 300 and the latest login ends up last; equal times keep
		// their list order.
		try {
			File file	= new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/code/obvifen/CAS.DAT");

			File parent	= file.getParentFile();
			
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// The file is deleted and recreated so the new content fully replaces the old bytes.
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			FileOutputStream writer = new FileOutputStream(file);
			String content			= "";

			// Builds e.g. "abc123:pw1:1:100,xyz789:pw2:0:200": fields are joined by colons and
			// records by commas, with no comma after the last record. A null password becomes the
			// text "null", which the reader turns back into an empty string.
			for (int j = 0; j < accts.size(); j++) {
				Local_Account acct = accts.get(j);
				
				if(j==accts.size()-1) {
					content += (acct.username + ":" + acct.password + ":" + acct.isValid + ":" + acct.last_login_time);
				} else {
					content += (acct.username + ":" + acct.password + ":" + acct.isValid + ":" + acct.last_login_time + ",");
				}
			}

			Logger.print_red("updateLocalAccounts(...) accounts= " + accts.size());

			byte[] plain_bytes		= content.getBytes("utf-8");
			byte[] encrypted_bytes	= SE.getInstance().encrypt(plain_bytes);
			
			writer.write(encrypted_bytes);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			// Any I/O or encryption failure is only logged, and the caller gets no signal.
			Logger.print_red(e.getLocalizedMessage());
		}
	}

	/**
	 * 解密CAS.DAT中保存的账户，以数组List的形式返回
	 * @param valid_only
	 * @return
	 */
	public static ArrayList<Local_Account> getLocalAccountsAsArrayList(boolean valid_only) {
		// Returns an empty list when storage is not mounted or the file is missing or empty. With
		// valid_only, only entries whose valid field equals ACCOUNT_VALID are kept.
		ArrayList<Local_Account> accounts	= new ArrayList<Local_Account>();

		// Check for SD card
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))	
			return accounts;

		// Local device storage
		File f	= new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/code/obvifen/CAS.DAT");
		
		if (!f.exists()) {
			return accounts;
		}

		int flength	= (int) f.length(); 
		if (flength==0) {
			return accounts;
		} else {
			// The buffer is 10 bytes larger than the file and is filled by one read; only the n
			// bytes actually read are decrypted.
			byte[] encrypted_bytes	= new byte[flength + 10];
			
			try {
				FileInputStream reader	= new FileInputStream(f);
				int n					= reader.read(encrypted_bytes, 0, encrypted_bytes.length);
				String[] Acct_Array		=	null;
				
				if (n!=-1) {
					byte[] plain_bytes	= SE.getInstance().decrypt(encrypted_bytes, 0, n);
					String temp_accts	=	new String(plain_bytes, "utf-8");
					
					if (temp_accts!=null && !"".equals(temp_accts)) {
						Acct_Array = temp_accts.split(",");
						
						if (Acct_Array!=null && Acct_Array.length>0) {
							for (int i=0; i<Acct_Array.length; i++) {
								String temp	= Acct_Array[i];
								String[] act = temp.split(":");
								
								Local_Account acct = new Local_Account();
								acct.username	= act[0];
								acct.password	= act[1];
								
								// Maps the text "null", written when the password was null, back
								// to an empty password.
								if(acct.password.trim().equals("null")) {
									acct.password = "";
								}
								
								acct.isValid	= Integer.parseInt(act[2]);
								acct.last_login_time	= Long.parseLong(act[3]);
								
								if(valid_only) {
									if(acct.isValid==ACCOUNT_VALID) {
										accounts.add(acct);
										Logger.print_red("getLocalAccountsAsArrayList(valid) - username="+acct.username);
									}
								} else {
									accounts.add(acct);
									Logger.print_red("getLocalAccountsAsArrayList(all) - username="+acct.username);
								}
								
							}
						}
					}
				}
				reader.close();
			}catch (Exception e) {
				// A decrypt or parse error stops parsing, but accounts added before it are still
				// returned.
				e.printStackTrace();
			}
		}

		return accounts;
	}

	/**
	 * Local_Account实现了Comparable，Collections.sort时按last_login_time升序排列
	 * 
	 */
	public static class Local_Account implements Comparable<Local_Account> {
		public String username		= "";
		public String password		= "";
		
		public int isValid			= 1;		//ACCOUNT_VALID or ACCOUNT_INVALID
		public long last_login_time	= 0;		//login time, used for sorting

		public Local_Account() {
			
		}
		
		public Local_Account(String u, String p) {
			// Each constructor with arguments lower-cases the name. The no-argument one leaves the
			// fields empty, valid, with time 0.
			this.username	= u.toLowerCase();
			this.password	= p;
		}
		
		public Local_Account(String u, String p, int v) {
			this.username	= u.toLowerCase();
			this.password	= p;
			this.isValid	= v;
		}
		
		public Local_Account(String u, String p, int v, long t) {
			this.username		= u.toLowerCase();
			this.password		= p;
			this.isValid		= v;
			this.last_login_time	= t;
		}
		
		public String toString() {
			return "username="+username+",password="+password+",valid="+isValid+",last_login_time="+last_login_time;
		}
		
		//用于排序
		@Override
		public int compareTo(Local_Account another) {
			// Orders by last_login_time only, returning -1, 0 or 1, which makes Collections.sort
			// put older logins first.
			return this.last_login_time<another.last_login_time?-1:this.last_login_time==another.last_login_time?0:1;
		}
		
		public boolean isEmpty() {
			// True when either field is the empty string.
			return "".equals(username) || "".equals(password);
		}
	}
}

/*
 * Keeps SDK login state in one SQLite database: a table of saved accounts, plus tables for a
 * mobile sign and its time, an Android ID, and an IMEI with its time. A single shared instance
 * comes from getInstance, and the read and update methods for the sign, Android ID and IMEI
 * address only the row whose _id is 1. Account rows store the lower-cased user name and the
 * password after SE.DO_ENCRYPT_BASE64, applied in SDK_ACCOUNT.toContenValues. Every lookup by name
 * lower-cases and transforms the name the same way, so the WHERE clause matches the stored text.
 * Most write methods catch and print exceptions rather than throw them.
 */
package cn.obvifen.sdk.login.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.SE;

import java.util.ArrayList;

/**
 * Extends SQLiteOpenHelper so the framework opens the database named by CMGE_DB and calls onCreate
 * or onUpgrade by comparing against DB_VERSION.
 */
public class DBHelper extends SQLiteOpenHelper

{

	static private final String CMGE_DB = "Obvifen_sdk";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which here
	 * just reruns onCreate.
	 */
	static private final int DB_VERSION = 29;

	/**
	 * Account table; its column names below are shared by onCreate, SDK_ACCOUNT.toContenValues and
	 * buildSdkAccountFromCursor, so renaming one means changing all three and the stored schema.
	 */
	static public final String TABLE_NAME = "native"; 
	 

	static public final String USERID = "user_id";
	static public final String USERNAME = "user_name";
	static public final String PASSWORD = "user_password";
	static public final String VALID = "is_valid";
	static public final String AUTOLOGIN = "auto_login";
	static public final String LASTLOGINTIME = "last_login_time";

	/**
	 * Created on the first getInstance call; later calls ignore the Context they pass.
	 */
	private static DBHelper mInstance = null;
	
	
	/**
	 * Sign table; insetMobileSign gives its row the same _id as the matching time row in
	 * Mac_timetable.
	 */
	static public final String Table_Sign ="only_mobile_table_new";
	static public final String NumberSig="_id";
	static public final String Imkey="mobile_sign";
	

	static public final String Mac_timetable = "mac_create_time";
	static public final String timekey = "ctime";
	
	
	
	static public final String AndroidId_Table = "only_androidid_table";
    static public final String ANumberSig="_id";
	static public final String AkeySig="android_id";
	
	static public final String Imei_table = "imei_table";
	static public final String imeikey = "imei";
	static public final String ctimekey = "ctime";
	
	
	static public final String ServerKey_table = "serverkey_table";
    static public final String sOnlyServerKey = "only_server_key";
  
	public DBHelper(Context context)

	{

		super(context, CMGE_DB, null, DB_VERSION);

	}

	@Override

	public void onCreate(SQLiteDatabase db)

	{

		// Only this table uses autoincrement; the other tables take their _id from the caller or
		// from SQLite's rowid.
		String sql_create_db = "create table if not exists "
				+ TABLE_NAME
				+ " ( _id integer primary key autoincrement , "
				+ USERID
				+ " varchar(100),"

				+ USERNAME
				+ " varchar(100),"

				+ PASSWORD
				+ " varchar(100),"

				+ VALID
				+ " integer, "

				+ AUTOLOGIN
				+ " integer, "

				+ LASTLOGINTIME
				+ " integer" + ");";

		db.execSQL(sql_create_db);
		
		
		
		// "if not exists" lets onUpgrade rerun this method without dropping rows that are already
		// saved.
		String sql_create_signtable = "create table if not exists  "
				+  Table_Sign
				+ "  (  _id integer primary key , "
				+  Imkey
				+  " varchar(100) "
				+ ");";

		db.execSQL(sql_create_signtable);
		
		String mac_ctime_table = "create table if not exists  "
				+  Mac_timetable
				+ "  (  _id integer primary key , "
				+  timekey
				+  " varchar(100) "
				+ ");";
		
		db.execSQL(mac_ctime_table);
		
		
		
	
		
		String sql_create_androidtable = "create table if not exists  "
				+  AndroidId_Table
				+ "  (  _id integer primary key , "
				+  AkeySig
				+  " varchar(100) "
				+ ");";

		db.execSQL(sql_create_androidtable);
		
		
		// The IMEI value and its time share one row here, unlike the mobile sign, whose time is
		// kept in Mac_timetable.
		String sql_imei_tabel = "create table if not exists  "
				+  Imei_table
				+ "  (  _id integer primary key , "
				+  imeikey
				+  " varchar(100) ,"
				+ ctimekey
				+  " varchar(100)"
				+ ");";

		db.execSQL(sql_imei_tabel);
		

	}
	/**
	 * True when the table holds any row at all, not specifically the row with _id 1 that getdbimei
	 * reads.
	 */
	public boolean isvalidimei(){
		SQLiteDatabase db = getWritableDatabase();
		
		Cursor cs = db.query(Imei_table, null, null, null, null, null, null);
		if (cs.getCount() < 1) {
			return false;
		}
		else
		{
		return true;
		}
	
	}
	/**
	 * Returns an empty string when row _id 1 is missing, and also when reading the column throws,
	 * since imei is still empty at that point.
	 */
	public String getdbimei (){
		 String imei = "";
		SQLiteDatabase db = getWritableDatabase();
		 
		Cursor cs = db.query(Imei_table,  
				null, "_id=?", 
				new String[] { "1" }, null, null, null);
		
		try {
			if (cs != null && cs.moveToFirst()) {
				
			
				imei = cs.getString(cs
						.getColumnIndex(imeikey));
  
			}
			else{
				return "";
			}
			
		 
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	 return imei;
		
	}
	
	/**
	 * Only changes row _id 1, so it writes nothing until such a row exists, for example from
	 * imsertImei. An empty or null value returns early, but a null time is stored as NULL.
	 */
	public void updatedbimei (String imeibyte,String time)
	{
		if (imeibyte == null || imeibyte.equals("")) {
		return ;
        }
           
		int rows = 0;
        ContentValues value = new ContentValues();
        value.put(imeikey, imeibyte);
        value.put(ctimekey, time);
        try {
			rows = getWritableDatabase().update(Imei_table, value, "_id=?", new String[]{"1"});
			if (rows > 0) 
				Logger.print_red("DBHelper.updatedbimei(...)", "update a record");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public String getimeiCtime (){
		String time =  "";
		SQLiteDatabase db = getWritableDatabase();
		 
		Cursor ccs = db.query(Imei_table,  
				null, "_id=?", 
				new String[] { "1" }, null, null, null);

		try {
			if (ccs != null && ccs.moveToFirst()) {
			
				time = ccs.getString(ccs
						.getColumnIndex(ctimekey));
				
			}else
			{
				return "";
			}
			
		 
		
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	 return time;
	}
	
	/**
	 * No _id is supplied, so SQLite assigns one. It is 1 only when the table was empty, and that
	 * is the row that getdbimei and updatedbimei address.
	 */
	public void imsertImei (int signnumber, String imiebyte,String time)
	{
		
        if (imiebyte == null || imiebyte.equals("")) {
		return ;
        }
	
       if (time == null || time.equals("")) {
		return ;
        }
       
        ContentValues value = new ContentValues(); 
        value.put(imeikey, imiebyte);
        value.put(ctimekey, time);
        long id = -1;
        try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the id check is
			// the failure test here.
			id = getWritableDatabase().insert(Imei_table, null, value);
			if (id > 0)
				Logger.e("DBHelper", "DBHelper.imsertImei() - " + value.toString());

		} catch (Exception e) {
			e.printStackTrace(); 
		}
		
		
		
	}
	
	/**
	 * True when the sign table has any row, regardless of its _id.
	 */
	public boolean isvaildSing(){
		
		
		SQLiteDatabase db = getWritableDatabase();
		 
		Cursor cs = db.query(Table_Sign, null, null, null, null, null, null);
		if (cs.getCount() < 1) 
			
		
			return false;
		return true;
		
		
	}
	
	
	/**
	 * Stores the sign under _id signnumber and, only if that insert returned a positive id, stores
	 * time in Mac_timetable under the same _id. With signnumber 1, both rows become visible to
	 * getMobileSign and getMacCtime. Reusing an existing _id breaks the primary key, so insert
	 * returns -1 and the method returns before the time row.
	 */
	public void insetMobileSign(int signnumber, String mobilesign,String time)
	{
		
        if (mobilesign == null || mobilesign.equals("")) {
		return ;
        }
		
       if (time == null || time.equals("")) {
		return ;
        }
        
        ContentValues value = new ContentValues(); 
        value.put(Imkey, mobilesign);
        value.put(NumberSig, signnumber);
        
        long id = -1;
        try {
			id = getWritableDatabase().insert(Table_Sign, null, value);
			if (id <= 0)
				return;
			Logger.e("DBHelper", "DBHelper.insetMobileSign() - " + value.toString());
		
		
			
			int ctrows = 0;
	        ContentValues ctvalue = new ContentValues();
	        ctvalue.put(timekey, time);
	        ctvalue.put(NumberSig, signnumber);
	        // The result is not checked, so a failed time insert still leaves the sign row in
	        // place.
	        getWritableDatabase().insert(Mac_timetable, null, ctvalue);
	    
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
		  
		}
		
		
		
	}
	


	/**
	 * Same pattern as getdbimei: an empty string when row _id 1 is absent or the read throws.
	 */
	public String getMobileSign (){
		 String mobilesign = "";
		SQLiteDatabase db = getWritableDatabase();
		 
		Cursor cs = db.query(Table_Sign,  
				null, "_id=?", 
				new String[] { "1" }, null, null, null);
		
		try {
			if (cs != null && cs.moveToFirst()) {
				
			
				mobilesign = cs.getString(cs
						.getColumnIndex(Imkey));
  
			}
			else{
				return "";
			}
			
		 
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	 return mobilesign;
		
	}
	public String getMacCtime (){
		 String time =  "";
		SQLiteDatabase db = getWritableDatabase();
		 
		Cursor ccs = db.query(Mac_timetable,  
				null, "_id=?", 
				new String[] { "1" }, null, null, null);
		
		try {
			if (ccs != null && ccs.moveToFirst()) {
			
				time = ccs.getString(ccs
						.getColumnIndex(timekey));
				
			}else
			{
				return "";
			}
			
		 
		
			
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		
	 return time;
		
	}
	
	/**
	 * Both arguments must be non-empty. The time row in Mac_timetable is updated only when the
	 * sign update changed a row, which keeps the pair in step.
	 */
	public void updateMobilesign (String sign,String time)
	{
		if (sign == null || sign.equals("")) {
		return ;
        }
           
		if (time == null || time.equals("")) {
		return ;
        }
		int rows = 0;
        ContentValues value = new ContentValues();
        value.put(Imkey, sign);
        try {
			rows = getWritableDatabase().update(Table_Sign, value, "_id=?", new String[]{"1"});
			if (rows > 0) {
				Logger.print_red("DBHelper.updateMobilesign(...)", "update a record");
				int ctrows = 0;
		        ContentValues ctvalue = new ContentValues();
		        ctvalue.put(timekey, time);
				ctrows = getWritableDatabase().update(Mac_timetable, ctvalue, "_id=?", new String[]{"1"});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * True when the table has any row, not just row _id 1.
	 */
	public boolean isvaildAndroidId()
	{
	
	   
	    SQLiteDatabase db = getWritableDatabase();
			 
			Cursor cs = db.query(AndroidId_Table, null, null, null, null, null, null);
			if (cs.getCount() < 1) 
				
			
				return false;
			return true;
			
			
		}
	
	/**
	 * Returns true only for a positive row id. An empty id, a duplicate number or an exception all
	 * give false.
	 */
	public boolean insertAndroidId(int number, String androidid){
	    if (androidid == null || androidid.equals("")) {
		return false;
	    }
	    
	  
	    ContentValues value = new ContentValues(); 
	    value.put(AkeySig, androidid);
	    value.put(ANumberSig, number);
       
	    long id = -1;
	    try {
			id = getWritableDatabase().insert(AndroidId_Table, null, value);
			if (id > 0) {
				Logger.e("DBHelper", "DBHelper.insetAndroidId() - " + value.toString());
			 return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	    
	    
	}
      
public String getAndroidid (){
    String androidid  = "";
		SQLiteDatabase db = getWritableDatabase();
		 
		 Cursor cs = db.query(AndroidId_Table,  
				null, "_id=?", 
				new String[] { "1" }, null, null, null);
		
		try {
			if (cs != null && cs.moveToFirst()) {
				
			
				androidid = cs.getString(cs
						.getColumnIndex(AkeySig));
  
			}
			else{
				return "";
			}
			
		 
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
	 return androidid;
		
	}



/**
 * True only when row _id 1 existed and was changed; empty input, no such row, or an exception
 * gives false.
 */
public boolean updateAndroid(String androidid)
	    {
		  if (androidid == null || androidid.equals("")) {
		      return false;
		     }
		  int rows = 0;
		   ContentValues value = new ContentValues();
		   value.put(AkeySig, androidid);
		       try {
		   rows = getWritableDatabase().update(AndroidId_Table, value, "_id=?", new String[]{"1"});
		   if (rows > 0) {
		    Logger.print_red("DBHelper.updateAndroid(...)", "update a record");
		    
		    return true;
		    }
		    return false;
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  return false;
	    }

	/**
	 * synchronized so that two threads cannot both see null and build two helpers on the same
	 * database.
	 */
	public static synchronized DBHelper getInstance(Context context)
	{

		if (mInstance == null)
		{
			mInstance = new DBHelper(context);
		}

		return mInstance;

	}

	@Override

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

	{

		// Because every statement in onCreate uses "if not exists", this only adds missing tables.
		// Existing tables keep their rows and their columns unchanged.
		onCreate(db);
	}

	public synchronized ArrayList<SDK_ACCOUNT> getAllAccounts()

	{

		ArrayList<SDK_ACCOUNT> accts = new ArrayList<SDK_ACCOUNT>();

		SQLiteDatabase db = getWritableDatabase();

		// Newest login first, so index 0 holds the account with the largest last_login_time.
		Cursor cs = db.query(TABLE_NAME, null, null, null, null, null,

		LASTLOGINTIME + " desc");

		if (cs.moveToFirst())

		{

			while (!cs.isAfterLast())

			{
				// buildSdkAccountFromCursor reads the current row without moving the cursor; the
				// moveToNext below does the advancing.
				SDK_ACCOUNT temp = SDK_ACCOUNT.buildSdkAccountFromCursor(cs);
				if (temp != null) {
					Logger.print_red("DBHelper.getAllAccounts() - ", temp.toString());

					accts.add(temp);
				}

				cs.moveToNext();

			}

		}

		cs.close();

		return accts;

	}

	/**
	 * Sets is_valid to 0 instead of deleting, so getAllValidAccounts skips the row while
	 * getAllAccounts still returns it. Returns the number of rows changed, or -1 for an empty name
	 * or an error. For example, "Alice" is lower-cased to "alice" and so matches a row saved from
	 * "ALICE".
	 */
	public synchronized int setAccountInvalid(String username)
	{
		if (username == null || "".equals(username))
		{

			return -1;

		}
		int result = -1;
		try {
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());
			ContentValues cvalue = new ContentValues();

			cvalue.put(VALID, 0);

			SQLiteDatabase db = getWritableDatabase();

			result = db.update(TABLE_NAME, cvalue, USERNAME + "=?", new String[] { encrypted_user_name });
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public synchronized ArrayList<SDK_ACCOUNT> getAllValidAccounts()
	{
		ArrayList<SDK_ACCOUNT> accts = new ArrayList<SDK_ACCOUNT>();

		SQLiteDatabase db = getWritableDatabase();

		// Only rows with is_valid=1, in the same newest-first order as getAllAccounts.
		Cursor cs = db.query(TABLE_NAME, null, VALID + "=1", null, null, null,

		LASTLOGINTIME + " desc");

		if (cs.moveToFirst())
		{

			while (!cs.isAfterLast())

			{
				SDK_ACCOUNT temp = SDK_ACCOUNT.buildSdkAccountFromCursor(cs);
				if (temp != null) {
					accts.add(temp);
				}

				cs.moveToNext();

			}

		}

		cs.close();

		return accts;
	}

	/**
	 * Returns null for a null or empty name. When no row matches, it returns a default SDK_ACCOUNT
	 * instead, so absence shows up as an empty user_name, not as null.
	 */
	public synchronized SDK_ACCOUNT getAccountByName(String username)

	{
		SDK_ACCOUNT account = new SDK_ACCOUNT();

		if (username == null || "".equals(username))

		{

			return null;

		}

		String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());

		SQLiteDatabase db = getWritableDatabase();

		Cursor cs = db.query(TABLE_NAME, null, USERNAME + "=?", 
				new String[] { encrypted_user_name }, null, null, null);

		if (cs != null && cs.moveToFirst()) {

			account.auto_login = cs.getInt(cs
					.getColumnIndex(AUTOLOGIN));
			account.is_valid = cs.getInt(cs
					.getColumnIndex(VALID));
			account.last_login_time = cs.getLong(cs
					.getColumnIndex(LASTLOGINTIME));
			account.user_id = cs.getString(cs
					.getColumnIndex(USERID));
			// The stored name was lower-cased on write, so a name saved as "Bob" comes back as
			// "bob".
			account.user_name = SE.DO_DECRYPT_BASE64(cs.getString(cs
					.getColumnIndex(USERNAME)));
			account.user_password = SE.DO_DECRYPT_BASE64(cs.getString(cs
					.getColumnIndex(PASSWORD)));

		}

		return account;
	}

	/**
	 * Both branches run the same name lookup. With an empty password the account is matched by
	 * name alone; otherwise isEmpty is checked first, and it holds here only when the name is
	 * empty.
	 */
	@SuppressLint("DefaultLocale")
	public synchronized boolean isAccountPresent(SDK_ACCOUNT acct) {

		if ("".equals(acct.user_password)) {
			String lowStr = acct.user_name.toLowerCase();

			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);

			SQLiteDatabase db = getWritableDatabase();

			Cursor cs = db.query(TABLE_NAME, null, USERNAME + "=?",

					new String[] { encrypted_user_name }, null, null, null);

			if (cs.getCount() < 1) {
				cs.close();
				return false;
			}

			cs.close();

			return true;
		} else {
			if (acct == null || acct.isEmpty()) {
				return false;
			}

			// 双重防护,防止出现大小写bug
			String lowStr = acct.user_name.toLowerCase();

			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);

			SQLiteDatabase db = getWritableDatabase();

			Cursor cs = db.query(TABLE_NAME, null, USERNAME + "=?",

					new String[] { encrypted_user_name }, null, null, null);

			if (cs.getCount() < 1) {
				Logger.e("ssssss", "false");
				cs.close();
				return false;
			}
			Logger.e("ssssss", "true");
			cs.close();

			return true;
		}
	}

	/**
	 * Returns the new row id, or -1 when the account is null, the name or password is empty, or
	 * the insert fails. The name column has no unique constraint, so inserting the same name twice
	 * adds two rows.
	 */
	public synchronized long insertNewAccount(SDK_ACCOUNT acct)
	{

		// 账户信息为空，什么都不干

		if (acct == null || acct.isEmpty()) {
			return -1;
		}

		// 插入新的账户信息

		long id = -1;

		try {
			id = getWritableDatabase().insert(TABLE_NAME, null, acct.toContenValues());
			if (id > 0)
				Logger.e("DBHelper", "DBHelper.insertNewAccount() - " + acct.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;

	}

	/**
	 * Returns the number of rows updated, or -1 for a null account or when the update throws.
	 */
	public synchronized int updateAccount(SDK_ACCOUNT acct)
	{

		if (acct == null)
			return -1;

		// isEmpty branch: if a row for the name exists and the given password is empty, the stored
		// password is decoded into acct, modifying the caller's object, so the update does not
		// overwrite it with a transformed empty string. Example: acct {name "Bob", password ""}
		// with a saved "bob" row keeps the old password. With no saved row, 0 is returned.
		if (acct.isEmpty())

		{
			String lowStr = acct.user_name.toLowerCase();
			String encrypted_user_name = SE.DO_ENCRYPT_BASE64(lowStr);

			Log.e("isaccmovetofirst", "isaccmovetofirst" + lowStr);

			SQLiteDatabase db = getWritableDatabase();

			Cursor cs = db.query(TABLE_NAME, null, USERNAME + "=?", 

					new String[] { encrypted_user_name }, null, null, null);

			// an empty password keeps the stored one
			if (cs.moveToFirst() && "".equals(acct.user_password)) {

				// This literal equals PASSWORD, the column name used everywhere else.
				int oldpassPosition = cs.getColumnIndex("user_password");

				String oldpass = cs.getString(oldpassPosition);

				oldpass = SE.DO_DECRYPT_BASE64(oldpass);
				Log.e("oldpass", "oldpass");

				acct.user_password = oldpass;

			}

			int rows = 0;

			try {

				rows = getWritableDatabase().update(TABLE_NAME, acct.toContenValues(), USERNAME + "=?",
						new String[] { encrypted_user_name });

				if (rows > 0)
					Logger.print_red("DBHelper.updateAccount(...)", "update a record");

			} catch (Exception e) {

				e.printStackTrace();
				return -1;

			}

			return rows;

		}

		// A full account overwrites every column, including last_login_time, which toContenValues
		// sets to the current time when the field is 0.
		String encrypted_user_name = SE.DO_ENCRYPT_BASE64(acct.user_name.toLowerCase());

		// 更新账户信息

		int rows = 0;

		try {
			rows = getWritableDatabase().update(TABLE_NAME, acct.toContenValues(), USERNAME + "=?",
					new String[] { encrypted_user_name });

			if (rows > 0)
				Logger.print_red("DBHelper.updateAccount(...)", "update a record");

		} catch (Exception e) {

			e.printStackTrace();
			return -1;
		}
		return rows;

	}

	/**
	 * True only when at least one row was removed. Unlike the insert and update methods,
	 * exceptions from delete are not caught here.
	 */
	public synchronized boolean deleteAccountByUsername(String username)
	{
		if (username == null || "".equals(username)) 
			return false;
		//双重防护,防止出现大小写bug
		String encrypted_user_name = SE.DO_ENCRYPT_BASE64(username.toLowerCase());
		SQLiteDatabase db = getWritableDatabase();
		return 0 < db.delete(TABLE_NAME, USERNAME + "=?", 
				new String[] {encrypted_user_name});
	}

	/**
	 * False when the table was already empty, even though the call succeeded.
	 */
	public synchronized boolean deleteAllAccounts()
	{
		SQLiteDatabase db = getWritableDatabase();
		return 0 < db.delete(TABLE_NAME, null, null);
	}

	/**
	 * Holds account fields before the SE transform. toContenValues applies SE.DO_ENCRYPT_BASE64 on
	 * write, and buildSdkAccountFromCursor applies SE.DO_DECRYPT_BASE64 on read. Defaults make a
	 * new account valid and auto-login.
	 */
	public static class SDK_ACCOUNT
	{
		public String user_id = "";
		public String user_name = "";
		public String user_password = "";
		public int is_valid = 1;
		public int auto_login = 1;
		public long last_login_time = 0;

		public ContentValues toContenValues()
		{
			ContentValues value = new ContentValues();

			value.put(USERID, user_id);
			// Lower-casing the name here, together with lower-casing in every lookup, makes name
			// matching case-insensitive. The password is not lower-cased.
			value.put(USERNAME, SE.DO_ENCRYPT_BASE64(user_name.toLowerCase()));
			value.put(PASSWORD, SE.DO_ENCRYPT_BASE64(user_password));
			value.put(VALID, is_valid);
			value.put(AUTOLOGIN, auto_login);

			// 0 means unset, so each save of such an account stamps the current milliseconds and
			// moves it to the front of getAllAccounts.
			if (last_login_time == 0)
			{
				value.put(LASTLOGINTIME, System.currentTimeMillis());
			} else
			{
				value.put(LASTLOGINTIME, last_login_time);
			}

			return value;
		}

		/**
		 * Returns null for a null cursor or one past its last row; otherwise it reads the current
		 * row without moving the cursor.
		 */
		public static SDK_ACCOUNT buildSdkAccountFromCursor(Cursor cursor)
		{
			SDK_ACCOUNT acct = null;

			if (cursor != null && !cursor.isAfterLast())
			{
				acct = new SDK_ACCOUNT();

				acct.user_id = cursor.getString(cursor
						.getColumnIndex(USERID));

				acct.user_name = SE.DO_DECRYPT_BASE64(cursor.getString(cursor
						.getColumnIndex(USERNAME)));

				acct.user_password = SE.DO_DECRYPT_BASE64(cursor.getString(cursor
						.getColumnIndex(PASSWORD)));

				// A password that reads back as the text "null", with surrounding spaces ignored,
				// becomes empty, so the account then counts as isEmpty.
				if(acct.user_password.trim().equals("null")){
					acct.user_password = "";
				}

				acct.is_valid = cursor.getInt(cursor
						.getColumnIndex(VALID));

				acct.auto_login = cursor.getInt(cursor
						.getColumnIndex(AUTOLOGIN));

				acct.last_login_time = cursor.getLong(cursor
						.getColumnIndex(LASTLOGINTIME));
			}

			return acct;
		}

		@Override
		public String toString()
		{
			// The password is masked so the string can be logged, as getAllAccounts and
			// insertNewAccount do.
			return "user_id=" + user_id + " "

			+ "user_name=" + user_name + " "

			+ "user_password=" + "***" + " "

			+ "auto_login=" + auto_login + " "

			+ "is_valid=" + is_valid + " "

			+ "last_login_time=" + last_login_time + "\n";
		}
		
		/**
		 * True when either the name or the password is an empty string; a null field does not
		 * count as empty here.
		 */
		public boolean isEmpty(){
			return ("".equals(user_name) || "".equals(user_password));
		}
	}
}

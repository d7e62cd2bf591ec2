package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Pair;

import cn.obvifen.sdk.entity.ContactsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DevUtil {

	private final static String PROJECT_ID = "projectID";
	private final static String IMSI = "imsi";
	private final static String KEY = "OLD_ENCODE_KEY_PLACEHOLDER";

	/**
	 * 获取设备的IMSI，可能为空
	 */
	public static String getIMSI(Context ctx ) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = tm.getSubscriberId();
		String imsiPath = "";
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			imsiPath = Environment.getExternalStorageDirectory() + "/Android/data/code/NDQ.DAT";
		}
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File n_file = new File(imsiPath);
			if(n_file.exists() && n_file.length()>0){
				String temp = getContentFromFile(imsiPath);
				if(temp!=null){
					imsi = temp;
					Logger.print_red("Get imsi From sdcard new file -> imsi = "+imsi);
					saveContentToXML(ctx,IMSI,imsi);
					return imsi;
				}
			}

			//读不到新的，尝试读取老的sd卡文件
			String oldimsi = getIMSIFromFile_old();
			if(oldimsi!=null && !oldimsi.equals("")){
				imsi = oldimsi;
				saveContentToXML(ctx,IMSI,imsi);
				saveContentToFile(imsi, imsiPath);
				Logger.print_red("Get imsi From Acme old file -> imsi = "+imsi);
				return imsi;
			}
		}

		//读不到文件，尝试读取新的 xml imsi
		String temp = getContentFromXML(ctx, IMSI);

		if( temp!=null && !"".equals(temp)) {
			Logger.print_red("Get imsi From new xml file -> imsi = "+imsi);
			imsi = temp;
		}
		else {
			String oldimsi = getIMSIFromXML_old(ctx);
			if(oldimsi!=null && !"".equals(oldimsi)){
				imsi = oldimsi;
				saveContentToXML(ctx,IMSI,imsi);
				Logger.print_red("Get imsi From Acme old xml file -> imsi = " + imsi);
			}else{
				if(imsi != null && !"".equals(imsi)){
					saveContentToXML(ctx, IMSI, imsi);
				}
			}
		}

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			if(imsi!=null&&!"".equals(imsi)) saveContentToFile(imsi, imsiPath);
		}
		return imsi;
	}


	/**
	 * 保存从服务器获取到的imsi
	 */
	public static void saveFirstIMSIFromServer(String imsi){
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			String imsiPath = Environment.getExternalStorageDirectory() + "/Android/data/code/NDQ.DAT";
			if(imsi!=null&&!"".equals(imsi)) saveContentToFile(imsi, imsiPath);
		}
	}

	/**
	 * 解密文件提取项目ID
	 */
	public static String D(byte[] ebytes, int offset, int len){
		String key = "AES_KEY_16_BYTES"; 
		String pid = ""; 
		byte[] pbytes = null;
		if(ebytes != null && ebytes.length > 0){
			try{

				byte[] raw = key.getBytes(("ASCII"));  
				SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");  
				Cipher decrypt = Cipher.getInstance("AES");  
				decrypt.init(Cipher.DECRYPT_MODE, skeySpec);  

				pbytes = decrypt.doFinal(ebytes, offset, len);  
				
				String pt = new String(pbytes,"utf-8");
				if(pt!=null && !"".equals(pt)){
					pid = pt;
				}else{
					pid = "";
				}
			}catch(Exception e){
				e.printStackTrace();
				pid = "";
			}
			return pid;
		}
		return "";
	}

	/**
	 * 从asset的文件中获取projectId
	 */
	public static String getProjectIdFromAssetsFile(Context ctx){
		String project_id = "";
		InputStream is = null;
		try{

			is = ctx.getAssets().open("cpid.t");  

			if(is == null){
				return project_id;
			}else{
				byte[] ebytes = new byte[2048];
				int count = is.read(ebytes);
				if(count > 0){
					project_id = D(ebytes, 0, count);
					if(project_id==null || "".equals(project_id)){
						project_id = "";
					}
					is.close();
				}else{
					return "";
				}
				Logger.print_red("Find Project Id in Assets File = "+project_id);
				return project_id;
			}

		}catch(Exception e){
			project_id = "";
			e.printStackTrace();
			return project_id;
		}
	}

	/**
	 * 从Mainifest文件中获取projectid
	 */
	public static String getProjectIdFromManifestFile(Context ctx){
		String project_id = "";
		PackageManager pm = ctx.getPackageManager();
		Bundle metaData = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA);
			metaData = appInfo.metaData;
			project_id = metaData.getString("PROJECT_ID");//读mainfist中的PROJECTID
			if(project_id==null || "".equals(project_id)){
				project_id = ""+metaData.getInt("PROJECT_ID");
			}
			Logger.print_red("Find Project Id in Manifest File = "+project_id);
		}catch (Exception e) {
			Logger.print_red("metadata exception");
			project_id = "";
		}
		return project_id;
	}

	public static String getProjectId(Context ctx){
		String project_id = "";
		String cpid = "";
		//打包好的cpid文件，自定义为cpid
		cpid = getProjectIdFromAssetsFile(ctx);
		if(cpid == null || "".equals(cpid)){
			cpid = getProjectIdFromManifestFile(ctx);
			if(cpid != null && !"".equals(cpid)) project_id = cpid;
		}else{
			project_id = cpid;//获取到的来自assets的文件中的pid
		}


		String projectIdPath = "";

		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			projectIdPath = Environment.getExternalStorageDirectory() + "/Android/data/code/"+ctx.getPackageName()+"/NDID.DAT";
		}

		//优先从SDCard中读文件
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			File n_file = new File(projectIdPath);
			if(n_file.exists() && n_file.length()>0){
				String temp = null;
				if((temp = getContentFromFile(projectIdPath)) != null){
					project_id = temp;
					Logger.print_red("Get Project Id From new sdcard File - project id = "+project_id);
					saveContentToXML(ctx, PROJECT_ID, project_id);
					return project_id;
				}
			}

			String old_projectid = getDouIdFromFile_old(ctx);
			if(old_projectid != null && !old_projectid.equals("")){
				project_id = "-"+old_projectid.trim();
				Logger.print_red("Get Project Id From Acme old sdcard File -> project id = "+project_id);
				saveContentToXML(ctx, PROJECT_ID, project_id);//兼容下在xml里面放一下
				saveContentToFile(project_id, projectIdPath);
				return project_id;
			}
		}

		//sdcard没文件,从XML里面读取ProjectId
		String temp = getContentFromXML(ctx, PROJECT_ID);

		if (temp!=null && !"".equals(temp)) {
			project_id = temp;
			Logger.print_red("Get Project Id From new XML File -> project id = "+project_id);
		}else{
			String old_projectid = getDouIdFromXML_old(ctx);

			if(old_projectid != null && !"".equals(old_projectid)){
				project_id = "-"+old_projectid.trim();
				Logger.print_red("Get Project Id From old XML File -> project id = "+project_id);
			}

			saveContentToXML(ctx, PROJECT_ID, project_id);
		}
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			saveContentToFile(project_id, projectIdPath);
		}
		return project_id;
	}

	public static String getContentFromFile(String fpath){
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			return null;
		}

		File f = new File(fpath);
		if(f==null || !f.exists()){
			return null;
		}

		byte[] encrypted_bytes = new byte[2048];
		String content = null;
		try {
			FileInputStream reader = new FileInputStream(f);
			int n = reader.read(encrypted_bytes, 0, encrypted_bytes.length);
			if(n!=-1 && n>0){
                byte[] plain_bytes = SE.getInstance().decrypt(encrypted_bytes, 0, n);
                content = new String(plain_bytes, "utf-8");
            }
            reader.close();
		} catch (Exception e) {
			Logger.print_red("getContentFromFile(...) - ", e.getLocalizedMessage());
			return null;
		}

		return content;
	}

    /**
     * 保存用户手机通讯录信息
     */
    public static void saveContactsInfo(Context cxt,ContactsInfo info){
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            String savePath = Environment.getExternalStorageDirectory() + "/Android/data/code/"+cxt.getPackageName()+"/PQE.DAT";
            DevUtil.saveContentToFile(info.toString(),savePath);
            Logger.print_red("save contacts info - "+info.toString());
        }
    }

    /**
     * 获取用户手机通讯录信息
     */
    public static ContactsInfo getContactsInfo(Context cxt){
        ContactsInfo info = new ContactsInfo();
        Logger.print_red("getting contacts info");
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            String savePath = Environment.getExternalStorageDirectory() + "/Android/data/code/"+cxt.getPackageName()+"/PQE.DAT";
            String content = DevUtil.getContentFromFile(savePath);
            if(content != null && !"".equals(content)){
                info = ContactsInfo.parse(content);
            }
        }
        Logger.print_red("get contacts info - "+info.toString());
        return info;
    }


	public static boolean saveContentToFile(String content, String fpath){

		if( StringUtils.isEmpty(content) ) return false;
		File file = new File(fpath);
		try {

			byte[] plain_bytes = content.getBytes("utf-8");
			byte[] encrypted_bytes = SE.getInstance().encrypt(plain_bytes);

			if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				return false;
			}

			FileOutputStream writer = null;
			File parent = file.getParentFile();
			if(!parent.exists()) {
				parent.mkdirs();
			}
			if (file.exists()) {
			 file.delete();
			}
			file.createNewFile();

			writer = new FileOutputStream(file);
			writer.write(encrypted_bytes);
			writer.flush();
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if(file != null && file.exists())
				file.delete();
			return false;
		}
	}

	public static void saveContentToXML(Context ctx, String key, String content){
		if( StringUtils.isEmpty(content) ) return;
		SharedPreferences prefs = ctx.getSharedPreferences("ndq", Context.MODE_PRIVATE);
		try {
			byte[] plain_bytes = content.getBytes("utf-8");
			byte[] encrypted_bytes = SE.getInstance().encrypt(plain_bytes);
			prefs.edit().putString(key, Base64.encodeToString(encrypted_bytes, Base64.DEFAULT)).commit();
		} catch (Exception e) {
			Logger.print_red("saveContentToXML(...) - ", e.getLocalizedMessage());
		}
	}

	public static String getContentFromXML(Context ctx, String key){
		String content = null;
		SharedPreferences prefs = ctx.getSharedPreferences("ndq", Context.MODE_PRIVATE);
		content = prefs.getString(key, null);
		try {
			if(content != null){
				byte[] encrypted_bytes = Base64.decode(content, Base64.DEFAULT);
                byte[] plain_bytes = SE.getInstance().decrypt(encrypted_bytes, 0, encrypted_bytes.length);
                content = new String(plain_bytes, "utf-8");
			}
		} catch (Exception e) {
			Logger.print_red("getContentFromXML(...) - ", e.getLocalizedMessage());
		}
		return content;
	}


	//************************************* 以下都是读取老的sdcard中的文件内容 *********************************

	private final static Pattern PATTERN  = Pattern.compile("\\d+");
	private final static String XML_DOUWAN_DQ = "dq"; //xml name to save dq
	private final static String KEY_DOU_ID = "di"; //save doid to xml
	private final static String XML_IMSI = "dq";
	private final static String KEY_IMSI = "i";
	private final static String IMSI_FILE = "/Android/data/code/DQ.DAT";
	public final static String OLD_ACCOUNT_PASSWORD_FILE = "/Android/data/code/obvifen/ZM.DAT";


	/*******************
	 * 老编码方式的方法，读取老sdcard中的文件，兼容新改之前的状态
	 *********************************************************/
	/**
	 * 先进行utf-8编码，再逐字节加上密钥字节，以%分隔拼接
	 */
	public static  String encode_old(String src){
		try {
			byte[] data = src.getBytes("utf-8");
			byte[] keys = KEY.getBytes();
			StringBuilder sb = new StringBuilder();

			for(int i=0,n=data.length;i<n;i++){
				int n2 =(data[i] & 0x000000FF) + (keys[i%keys.length] & 0x000000FF);
				sb.append("%"+n2);//加一个%，用于分段
			}
			
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return src;
	}
	
	
	/**
	 * 对于入参，取出其中的数字，逐个减去密钥字节，再按utf-8转换为string
	 */
	public static String decode_old(String src){
		if( src==null || src.length() == 0 ) return src;
		Matcher m = PATTERN.matcher(src);
		List<Integer> list = new ArrayList<Integer>();
		while(m.find()){
			try{
				String group = m.group();
				list.add(Integer.valueOf(group));
			}catch(Exception e){
				e.printStackTrace();
				return src;
			}
		}
		
		if( list.size()>0 ){
			try {

				byte[] data = new byte[list.size()];
				byte[] keys = KEY.getBytes();
				for(int i=0;i<data.length;i++){
					data[i] = (byte) (list.get(i) - (keys[i%keys.length] & 0x000000FF ));
				}
				return new String(data,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return src;
	}


	/**
	 * 帐号从SD老文件中获取
	 */
	public static Pair<String,String> getAccountFromSDcard_old(){

		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){

			File dir = new File(Environment.getExternalStorageDirectory(), OLD_ACCOUNT_PASSWORD_FILE.substring(0, OLD_ACCOUNT_PASSWORD_FILE.lastIndexOf("/")));
			File file = new File(dir, OLD_ACCOUNT_PASSWORD_FILE.substring(OLD_ACCOUNT_PASSWORD_FILE.lastIndexOf("/") + 1, OLD_ACCOUNT_PASSWORD_FILE.length()));

			if(!file.exists()) return null;

			InputStream in = null;
			try{
				in = new FileInputStream(file);

				int length = (int) file.length();
				if(length == 0) return null;
				byte[] buf = new byte[length];
				in.read(buf);

				String data = new String(buf);
				String decodeData = DevUtil.decode_old(data);
				String[] split = decodeData.split("\\|\\|");

				if (split != null && split.length == 2 ) {
					return new Pair<String, String>(split[0], split[1]);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		return null;
	}
	
	/**
	 * 从sdcard老文件获取dou_id值
	 */
	public static String getDouIdFromFile_old(Context ctx ){

		String douId = null;
		File file = null;
		
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){

			file = new File(Environment.getExternalStorageDirectory(), "/Android/data/code/"+ctx.getPackageName()+"/DID.DAT");

			if(file!=null && file.exists()){
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String temp = null;
					if((temp = reader.readLine()) != null){
						douId = decode_old(temp);
					}
				} catch (Exception e) {
					Logger.print_red(" getDouIdFromFile(...) - ", e.getLocalizedMessage());
				}finally{
					if(reader!=null){
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return douId;
	}
	
	
	/**
	 * 从xml获取dou_id值
	 */
	public static String getDouIdFromXML_old(Context ctx){
		String douId = null;
		SharedPreferences prefs = ctx.getSharedPreferences(XML_DOUWAN_DQ, Context.MODE_PRIVATE);
		String tmp = prefs.getString(KEY_DOU_ID, null);
		if(tmp != null && !"".equals(tmp)){
			douId = decode_old(tmp);
		}
		return douId;
	}
	
	
	/**
	 * 从文件获取imsi值
	 */
	public static String getIMSIFromFile_old(){
		File file = null;
		String imsi = null;
		
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			
			file = new File(Environment.getExternalStorageDirectory(), IMSI_FILE);
			
			if(file!=null && file.exists()){
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String temp = null;
					if((temp = reader.readLine()) != null){
						imsi = decode_old(temp);
					}
				} catch (Exception e) {
					Logger.print_red(" getIMSIFromFile(...) - ", e.getLocalizedMessage());
				}finally{
					if(reader!=null){
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		return imsi;
	}
	
	/**
	 * 从xml获取imsi值
	 */
	public static String getIMSIFromXML_old(Context ctx){
		String imsi = null;
		SharedPreferences prefs = ctx.getSharedPreferences(XML_IMSI, Context.MODE_PRIVATE);
		String temp = prefs.getString(KEY_IMSI, null);
		
		if(temp!=null || !"".equals(temp)){
			imsi = decode_old(temp);
		}
		
		return imsi;
	}

	/**
	 * MD5加密，得32位小写
	 */
	public static String md5Encode(String s) {
		if( s == null && "".equals(s) ){
			return "";
		}
		try {
			MessageDigest md5 = MessageDigest
					.getInstance("MD5");
			byte[] digest = md5.digest(s.getBytes("utf-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				if ((b & 0xff) < 0x10) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static long ts = 0;
	public static boolean canGoing(){
		long cts = System.currentTimeMillis();
		Logger.print_red("ts="+ts+",cts="+cts);
		if(cts-ts > 2000){
			ts = cts;
			return true;
		}
		return false;
	}

}

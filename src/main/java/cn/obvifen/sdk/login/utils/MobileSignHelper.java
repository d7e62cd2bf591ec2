/*
 * Keeps a small string-to-string map stored as one JSON object in a file under external storage,
 * named by CommMessage.getMacFile(). Every write goes through updattKV, which reads the whole
 * file, sets one key and writes the whole file back. Every read goes through getdattKC, which
 * reads and parses the whole file again. The named helpers only fix the key, such as "devicemac"
 * with "macctime" or "deviceimei" with "imeictime", so a value and its time are stored by two
 * separate rewrites.
 */
package cn.obvifen.sdk.login.utils;

import android.os.Environment;
import android.util.Log;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.utils.CommMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import org.json.JSONObject;

public class MobileSignHelper {
    
    public static void updateKeyValue(String key,String value){
        updattKV(key,value);
    }
    
    public static String getValueForKey(String key){
        return getdattKC(key);
    }
    
    public static void uodateSVNversion(String value){
    	updattKV("svn_version", value);
    }
    
    
    public static void updateMobileSign(String loadmac , String ctime){
    	updattKV("devicemac", loadmac);
    	updattKV("macctime", ctime);
    }
    
    public static void updateMobileimei(String imei, String ctime){
    	updattKV("deviceimei", imei);
    	updattKV("imeictime", ctime);
    }
    
    public static String getMobileSigntext(){
    	return getdattKC("devicemac");
    }
    
    public static String getMobileSignctime(){
    	return getdattKC("macctime");
    }
    
    public static String getImeitext(){
    	return getdattKC("deviceimei");
    }
    
    public static String getImeictime(){
    	return getdattKC("imeictime");
    }
    
    /**
     * Returns "" in four cases: the file does not exist, reading fails, parsing fails, or the key
     * is absent. In the last case getString throws, and the catch keeps the initial value.
     */
    public static String getdattKC(String key){
    	String value = "";
    	String filename = CommMessage.getMacFile();
        // The name is joined by plain string concatenation, so it must begin with a path separator
        // to land inside the storage directory.
        File filesign = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+filename);
        if(!filesign.exists()){
        	return value;
        }
        BufferedReader br;
        try {
			br = new BufferedReader(new FileReader(filesign));

			String temp = null;	//一行一行读取
            StringBuffer sb = new StringBuffer();
            temp = br.readLine();
            // updattKV writes the object on a single line, so joining the lines without separators
            // rebuilds the same text.
            while(temp != null){
                sb.append(temp);
                temp = br.readLine();
            }
            br.close();
            
            JSONObject filejson = new JSONObject(sb.toString());
            value = filejson.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return value;
    }
    
    /**
     * Does nothing when storage is not mounted or either argument is null. I/O and JSON failures
     * are logged, not thrown.
     */
    public static void updattKV(String key, String value){
    	if (!Environment.MEDIA_MOUNTED.equals(
	    			Environment.getExternalStorageState())) {
	    		
	    		Logger.print_red("Sd Card is not present");
	    		return;
    		}
	    	if(key==null||value==null){
	    		return;
	    	}
	        try {
	        	
	        	String filename = CommMessage.getMacFile();
                File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()+filename);
                File parent = file.getParentFile();
    			// A failed mkdirs is only logged; createNewFile then throws, and the catch below
    			// logs it.
    			if (!parent.exists()) {
    				boolean isok = parent.mkdirs();
    				Log.e("create", "parent.mkdirs() = "+isok);
    			}
    			boolean isok = true;
                if(!file.exists()){
                	isok = file.createNewFile();
	            }
                if(!isok){
                	return;
                }
		        String filemess = "";            
		        BufferedReader br;
				br = new BufferedReader(new FileReader(file));
                String temp = null;	//一行一行读取
                StringBuffer sb = new StringBuffer();
                temp = br.readLine();
                while(temp != null){
                    sb.append(temp);
                    temp = br.readLine();
                }
                br.close();
                filemess = sb.toString();
    	        // A freshly created file is empty and is treated as an empty object, so the first
    	        // write gives e.g. {"macctime":"t"}. A later put with an existing key replaces
    	        // that key's value.
    	        if(filemess == null || filemess.equals("")){
    	        	filemess = "{}";
    	        }
                JSONObject filejson = new JSONObject(filemess);
                filejson.put(key, value);
                // Opening the stream truncates the file, so the whole updated object is written
                // back as UTF-8.
                FileOutputStream writer = new FileOutputStream(file);
                StringBuffer putStrinf = new StringBuffer();
                putStrinf.append(filejson.toString());
                writer.write(putStrinf.toString().getBytes("utf-8"));
                writer.close();
			} catch (Exception e) {
				Logger.print_red(e.getLocalizedMessage());
			}
    }
}

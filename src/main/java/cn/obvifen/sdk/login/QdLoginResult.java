/*
 * Holds the user identity a login hands to QdLoginCallback, with a signature computed at
 * construction and a JSON text from toString.
 */
package cn.obvifen.sdk.login;

import cn.obvifen.sdk.common.utils.Md5;

import org.json.JSONObject;

public class QdLoginResult {
	public String userId;
	public String userName;
	public String sign;
	public String time;
	public String token;
	public String isbind;
	public String ormustbind;
	
	/**
	 * Parameter order puts token before time. sign is the MD5 of userName, token and userId joined
	 * without separators, and it is not recomputed if the fields change later.
	 */
	public QdLoginResult(String userId,String userName,String token,String time,String isbind,String ormustbind){
		this.userId=userId;
		this.userName=userName;
		this.time=time;
		this.token=token;
		this.isbind=isbind;
		this.ormustbind=ormustbind;
		this.sign=Md5.md5Digest(userName+token+userId);
	}
	
    
	/**
	 * Only uid, username, token and time are escaped by JSONObject.quote; the other three are
	 * wrapped in plain quotes, so a null value appears as the text null.
	 */
	public String toString(){
		return "{\"loginResult\":{"
				+"\"uid\":"+JSONObject.quote(userId)
				+",\"username\":"+JSONObject.quote(userName)
				+",\"token\":"+JSONObject.quote(token)
				+",\"time\":"+JSONObject.quote(time)
				+",\"isbind\":\""+isbind+"\""
				+", \"sign\":\""+sign+"\""
				+",\"ormustbind\":\""+ormustbind+"\""+"}"+"}";
	}
	
}

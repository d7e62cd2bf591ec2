/*
 * Builds the JSON bodies for login-side requests from device objects created once in the
 * constructor. All bodies carry the device base and run data; they differ only in what else they
 * add. The one-key body adds the DevExt object, the user-validation and verification-code bodies
 * add the current session, and the login body adds a "UserLogin" object. The context reaches the
 * constructor through the static cxt, which getInstance sets before it first touches the holder.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.entity.DevBase;
import cn.obvifen.sdk.entity.DevExt;
import cn.obvifen.sdk.entity.DevRun;
import cn.obvifen.sdk.entity.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该工厂单例用来创建各请求的json
 *
 */
public class RequestJsonFactory {
	/**
	 * Static so that getInstance can set it before the holder runs the constructor. Once non-null
	 * it is never replaced.
	 */
	private static Context cxt;
	
	private DevBase devBase = null;
	private DevRun devRun;
	private DevExt devExt;
	
	/**
	 * The instance is built once, on the first call, with the context getInstance was given.
	 */
	private static class RequestJsonFactoryHolder{
		private static RequestJsonFactory instance = new RequestJsonFactory(cxt);
	}
	
	/***
	 * 构造函数分别将DevBase、DevRun 、DevExt对象初始化
	 */
	private RequestJsonFactory(Context context){
		cxt = context;
		devBase =  new DevBase(cxt);
		devRun = new DevRun();
		devExt = new DevExt(cxt);
	}

	/***
	 * 返回一个单例对象
	 * @return
	 */
	public static RequestJsonFactory getInstance(Context c){
		if (cxt == null) {
			cxt = c;
		}
		return RequestJsonFactoryHolder.instance;
	}
	
	/**
	 * 获取一键注册账号请求的json
	 */
	public JSONObject getGeneratedAccountRequestJSON() {
		JSONObject json = null;
		try {
			// Assigned before any put, so on a JSONException the caller gets the keys added so
			// far, never null.
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 获取账号登陆请求的json
	 * @param username
	 * @param password
	 * @param login_type 登陆方式
	 * @param vcode 为空时不放入请求
	 * @return
	 */
	public JSONObject getLoginRequestJSON(String username, String password, int login_type, String vcode) {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			
			JSONObject acctJson = new JSONObject();
			// Short keys a to d hold the username, password, login type and code; the type is
			// stored as a number.
			acctJson.put("a", username);
			acctJson.put("b", password);
			acctJson.put("c", login_type);
			// A code made only of whitespace is left out too, e.g. "  " adds no d key.
			if (vcode != null && !vcode.trim().equals("")) {
				acctJson.put("d", vcode);
			}
			
			json.put("UserLogin", acctJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 一键游戏接口请求的json
	 */
	public JSONObject getOneKeyGameRequestJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			// Only this body includes the DevExt object built in the constructor.
			json.put(devExt.getShortName(), devExt.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 获取校验游戏身份请求的json
	 * @return
	 */
	public JSONObject getValidUserRequestJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			// Read at each call, so the body reflects the session that is current when it is
			// built.
			json.put("Session", Session.getLastSessionAsJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	

	/**
	 * Gives the same keys as getValidUserRequestJSON: device base, device run and the current
	 * session.
	 */
	public JSONObject getAccountVerifyJSON() {
		JSONObject json = null;
		json = new JSONObject();
		try {
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", Session.getLastSessionAsJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}

/*
 * Holds one shared set of login and binding switches. calculForSign stores its six inputs in the
 * *_flag fields and derives the result_* fields that callers read afterwards, and clearSwitch
 * restores every field to its starting value. Several results are only ever moved one way by
 * calculForSign, so clearSwitch must run before a new calculation for those results to reflect
 * only the new inputs.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Log;

public class LoginSwitchManage {

	public int need_bind_flag = 0;
	public int already_bind_flag = 0;
	public String cm_flag = "0";
	public int authenticate_flag = 0;
	public int change_real_flag = 0;
	public int bind_equal_real_flag = 0;
	
	/**
	 * Derived outputs; the starting values here are the same ones clearSwitch restores.
	 */
	public int result_need_bind = 0;
	public boolean result_already_bind = false;
	public boolean resule_change_to_bind = true;
	public int result_ccbind_cancle_sing = 0;
	public int result_authenticate = 0;
	public boolean result_must_ccreal = false;
	public boolean result_bind_equal_real = false;
	public boolean result_change_to_real = true; 
	

	private LoginSwitchManage() {

	}

	private static class LoginSwitchManageHolder {
		private static LoginSwitchManage instance = new LoginSwitchManage();
	}

	public static LoginSwitchManage getInstance() {
		return LoginSwitchManageHolder.instance;
	}
	
	
	/**
	 * @param need_bind   		1-需要绑定
	 * @param already_bind		1-已经绑定过
	 * @param cm				1-ccb移动版下载，不需要绑定 2-ccb暂无移动版下载，不需要绑定
	 * @param authenticate  	1-独立 ccb,独立用户中心选择切换表登陆, 2-built in ccb,独立用户中心不选择切换表登陆
	 * @param change			0-已经切换，不需要切换 1-没有切换，需要切换
	 * @param bind_equal_real	1-绑定账号和使用的账号一致
	 */
	public void calculForSign(int need_bind, int already_bind,
			String cm, int authenticate, int change, int bind_equal_real) {

		// The raw inputs are stored first; the results below are derived only from the parameters,
		// not from these fields.
		already_bind_flag = already_bind;
		need_bind_flag = need_bind;
		cm_flag = cm;
		authenticate_flag = authenticate;
		change_real_flag = change;
		bind_equal_real_flag = bind_equal_real;
		
	
		//默认值的设置
		result_need_bind = need_bind;
		result_authenticate = authenticate;
		result_already_bind = (already_bind == 1) ? true : false;

	
		//显示已经绑定
		if (already_bind == 1) {		
			// Already bound overrides need_bind, so result_need_bind is 0 whatever was passed.
			result_need_bind = 0;
			resule_change_to_bind = false;				
		} 
		
		
		// 1-独立ccb,独立用户中心选择切换表登陆
		// 显示弱实名登陆过，需要切换到实名登陆
		if (authenticate == 1 && change == 1) {
			// result_ccbind_cancle_sing becomes 1 for authenticate 1 with change 1, and 2 for
			// authenticate 1 or 2 with change 0; otherwise it keeps its previous value.
			result_ccbind_cancle_sing = 1;
			result_must_ccreal = true;
		} else if ((authenticate == 1 || authenticate == 2) && change == 0) {
			
			//1-独立ccb,独立用户中心选择切换表登陆 :显示弱实名登陆和实名登陆进行切换
			//2-built in ccb,独立用户中心不选择切换表登陆 :显示实名登陆
			result_ccbind_cancle_sing = 2;
		}		
		
        

		// 1-ccb移动版下载，不需要绑定 2-ccb暂无移动版下载，不需要绑定
		if (cm.equals("1") || cm.equals("2")) {
			// cm "1" or "2" forces 0 ahead of the other branches, and cm must not be null. Trace:
			// need_bind 1, cm "0", authenticate 1, change 1 gives 3.
			result_authenticate = 0;
		} else if ((need_bind == 1 || need_bind == 2) && change == 1) {
			
			//需要绑定且需要切换表，切换到实名
			result_authenticate = 3;
		}

		// 未绑定过,需要切换表
		else if (need_bind == 0 && authenticate != 0 && change == 1) {
			
			// need_bind 0 with any non-zero authenticate and change 1 also gives 3, for example
			// authenticate 2.
			result_authenticate = 3;
		}
		
	
		//这个参数表示绑定账号和使用的账号是一致的
		if (bind_equal_real == 1) {
			result_bind_equal_real = true;
		}
		
		//只有需要切换到实名时才保留切换实名制登录
		if (result_authenticate != 3) {
			// Any result other than 3 switches this off, while a result of 3 leaves the previous
			// value in place.
			result_change_to_real = false;
		}
		
		// Logged directly through Log, so it is not controlled by Logger's DEBUG switch.
		Log.e("result_authenticate", "result_authenticate:" + result_authenticate);
		Log.e("result_need_bind", "result_need_bind:" + result_need_bind);
		Log.e("result_ccbind_cancle_sing", "result_ccbind_cancle_sing:" + result_ccbind_cancle_sing);
		Log.e("result_already_bind", "result_already_bind:" + result_already_bind);

	}

	/**
	 * Restores every field, including the one-way results, to its initial value.
	 */
	public void clearSwitch() {
		
	     need_bind_flag = 0;
	     already_bind_flag = 0;
	    cm_flag = "0";
	     authenticate_flag = 0;
	     change_real_flag = 0;
	     bind_equal_real_flag = 0;
		
	     result_need_bind = 0;
	     result_already_bind = false;
	     resule_change_to_bind = true;
	     result_ccbind_cancle_sing = 0;
	     result_authenticate = 0;
	     result_must_ccreal = false;
	     result_bind_equal_real = false;
	     result_change_to_real = true; 
		
	}

}

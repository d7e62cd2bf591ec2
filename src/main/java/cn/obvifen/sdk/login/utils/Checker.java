/*
 * Validates user input for login and registration forms. The String checks return IS_OK on
 * success. Otherwise they return a localized error message looked up by resource name through
 * ResUtil and ResourceUtil, with separate messages for empty and malformed input. checkPUsername
 * and checkPPeopleSign return a boolean instead.
 */
package cn.obvifen.sdk.login.utils;

import android.content.Context;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.ResourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Checker {
	public static String IS_OK = "OK";

	public static String checkUsername(String usr, Context cxt) {
		String result = "";

		if (usr != null && !usr.equals("")) {
			// Accepts 6 to 20 ASCII letters or digits: "abc123" passes, but "abc" and "abc_123"
			// fail.
			if (usr.matches("[a-zA-Z0-9]{6,20}")) {
				result = IS_OK;
			} else {
				result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_username_cons_error"));
			}
		} else {
			result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_username_empty_error"));
		}

		return result;
	}

	public static String checkPassword(String pass, Context cxt) {
		String result = "";

		if (pass != null && !pass.equals("")) {
			// Same character set as usernames, but 6 to 32 long.
			if(pass.matches("[a-zA-Z0-9]{6,32}")) {
				result = IS_OK;
			} else {
				result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_password_cons_error"));
			}
		} else {
			result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_password_empty_error"));
		}

		return result;
	}

	public static String checkPhoneNumber(String phonenumber, Context cxt) {
		String result = "";

		if (phonenumber != null && !phonenumber.equals("")) {
			// Only digits are required, with no length limit; the empty case is caught by the
			// outer check.
			if (phonenumber.matches("[0-9]*")) {
				result = IS_OK;
			} else {
				result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_input_phone_error"));
			}
		} else {
			result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_input_phone_null"));
		}

		return result;
	}

	public static boolean checkPUsername(String usernmae) {
		boolean state = true;

		if (usernmae != null && !usernmae.equals("")) {
			// Accepts 1 to 32 characters of any kind; null and empty give false.
			if (usernmae.length() > 0 && usernmae.length() < 33) {
				state = true;
			} else {
				state = false;
			}
		} else {
			state = false;
		}

		return state;
	}

	public static boolean checkPPeopleSign(String sign) {
		boolean state = true;

		if (sign != null && !sign.equals("")) {
			// Accepts 1 to 18 characters of any kind.
			if (sign.length() > 0 && sign.length() < 19) {
				state = true;
			} else {
				state = false;
			}
		} else {
			state = false;
		}

		return state;
	}

	public static String checkVerifyCode(String vcode, Context cxt) {
		String result = "";

		// Any non-empty code passes; its content is not checked here.
		if (vcode != null && !vcode.equals("")) {
			result = IS_OK;
		} else {
			result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_input_vcode_null"));
		}

		return result;
	}
	
	public static String CheckEmail(String email, Context cxt) {
		String result = "";

		if (email != null && !email.equals("")) {
			String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(emailRegex);
		    Matcher matcher = pattern.matcher(email);
		    if(matcher.matches()) {
		    	result = IS_OK;
		    } else {
		    	result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_input_email_error"));
		    }
		    
		} else {
			result = ResourceUtil.getStringFromRes(cxt, ResUtil.getStringId(cxt, "obvifen_input_email_null"));
		}

		return result;
	}
	
}

/*
 * Receives each call from the AIR runtime, stores its context and activity, and reads the JSON
 * string argument as an action name plus a parameter map. It then routes the call to one of the
 * hooks that a subclass implements. The String a hook returns becomes the call's result; a null
 * return, an unknown action or any exception gives a null FREObject. Subclasses send later results
 * back to AIR through disPatchEventWithParams, which works only after call has run at least once
 * and stored the context.
 */
package com.adobe.air;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;

/**
 * Base class for the Java side of the AIR native extension; every SDK call enters through here.
 * The JSON argument is parsed into an "action" and its "params", and the matching SDK method is called.
 * Return values are handed back to AIR with FREObject.newObject.
 */

public abstract class BaseFunction implements FREFunction {
	private static final String TAG = "BaseFunction";
	/**
	 * Set again on every call; disPatchEventWithParams reads it, so no event can be sent before
	 * the first call.
	 */
	protected FREContext mFREContext;
	/**
	 * Set again on every call; the toast helpers use its application context.
	 */
	protected Activity mActivity;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		mFREContext = context;
		mActivity = context.getActivity();

		try {
			// An empty args array throws here and, like every failure below, ends in the catch, so
			// the caller gets null.
			String receiveJson = args[0] == null ? null : args[0].getAsString();
			Log.d(TAG, "call: json params is:" + receiveJson);
			HashMap<String, Object> lMap = new Hashon().fromJson(receiveJson);
			if (lMap != null && lMap.containsKey("action")) {
				String mAction = (String) lMap.get("action");
				// A missing "params" key leaves this null, and it is passed on unchanged; a value
				// that is not a map makes the cast throw and ends in the catch.
				HashMap mParams = (HashMap) lMap.get("params");
				Log.d(TAG, "call: after json parse, action is:" + mAction + " ,params is :" + mParams);
				String sdkReturnData = null;

				if ("pay_function_init".equals(mAction)) {
					sdkReturnData = this.sdkInitializeWithParams(mParams);
				}
				else if ("pay_function_login".equals(mAction)) {
					sdkReturnData = this.sdkLogin(mParams);
				}
				else if ("pay_function_logout".equals(mAction)) {
					sdkReturnData = this.sdkLogout(mParams);
				}
				else if ("pay_function_set_role_data".equals(mAction)) {
					sdkReturnData = this.sdkSetRoleWithParams(mParams);
				}
				else if ("pay_function_create_role".equals(mAction)) {
					sdkReturnData = this.sdkCreateRole(mParams);
				}
				else if ("pay_function_pay".equals(mAction)) {
					sdkReturnData = this.sdkPayWithParams(mParams);
				}
				else if ("showToast".equals(mAction)) {
					sdkReturnData = this.showToast(mParams);
				}
				else if ("pay_function_exit".equals(mAction)) {
					sdkReturnData = this.sdkExitGame(mParams);
				}
				else if ("open_kefu".equals(mAction)) {
					sdkReturnData = this.openTempSession(mParams);
				}
				else if ("open_tiwen".equals(mAction)) {
					sdkReturnData = this.openQuestion(mParams);
				}
				else if ("open_svip".equals(mAction)) {
					sdkReturnData = this.openSVIP(mParams);
				}
				else if ("open_renzheng".equals(mAction)) {
					sdkReturnData = this.openRenZheng(mParams);
				}
				else {
					Log.e(TAG, "unkonw action, please check!, action is " + mAction);
				}

				// Hooks that have nothing to report return null, so AIR receives null rather than
				// an empty string.
				if (sdkReturnData != null) {
					result = FREObject.newObject(sdkReturnData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	protected abstract String sdkInitializeWithParams(HashMap<String, Object> params);

	protected abstract String sdkLogin(HashMap<String, Object> params);

	protected abstract String sdkLogout(HashMap<String, Object> params);

	protected abstract String sdkSetRoleWithParams(HashMap<String, Object> params);

	protected abstract String sdkCreateRole(HashMap<String, Object> params);

	protected abstract String sdkPayWithParams(HashMap<String, Object> params);

	protected String showToast(HashMap<String, Object> params) {
		// With no params map, params.get throws; when this is reached through call, the catch
		// there absorbs it.
		Toast.makeText(mActivity.getApplicationContext(), (String) params.get("msg"), Toast.LENGTH_LONG).show();
		return null;
	}

	protected String showToast(String msg) {
		Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		return null;
	}

	protected abstract String openTempSession(HashMap<String, Object> params);

	protected abstract String openQuestion(HashMap<String, Object> params);

	protected abstract String openSVIP(HashMap<String, Object> params);

	protected abstract String openRenZheng(HashMap<String, Object> params);

	protected abstract String sdkExitGame(HashMap<String, Object> params);

	public void disPatchEventWithParams(String actionCode, HashMap params) {
		// A null context means call has never run, and a null or empty code would carry no event
		// name, so both are skipped.
		if (mFREContext != null && actionCode != null && !actionCode.isEmpty()) {
			// The map is turned into a string by Hashon.fromHashMap and sent as the event level;
			// the dispatch is asynchronous, so this returns before AIR handles the event.
			mFREContext.dispatchStatusEventAsync(actionCode, new Hashon().fromHashMap(params));
			Log.e(TAG, "dispatch event , actioncode is :" + actionCode + " ," + params.toString());
		}
	}
}

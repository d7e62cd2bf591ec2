/*
 * Entry point AIR calls to obtain a context; any contextType yields the same shared
 * DorraTroContext singleton.
 */
package com.dorratro.extension;

import android.util.Log;

import com.adobe.air.BaseExtension;
import com.adobe.fre.FREContext;

public class DorraTroExtension extends BaseExtension {
	private static final String TAG = "DorraTroExtension";
	@Override
	public FREContext createContext(String contextType) {
		Log.d(TAG, "enter createContext:");
		return DorraTroContext.getInstance();
	}
}

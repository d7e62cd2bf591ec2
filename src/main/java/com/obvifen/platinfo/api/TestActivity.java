/*
 * Activity that only inflates the layout named "test_activity", found by name through ResUtil when
 * it is created.
 */
package com.obvifen.platinfo.api;

import android.app.Activity;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.ResUtil;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "test_activity"));
	}
}

/*
 * Shows a custom toast from the obvifen_loginsuctoast layout near the top of the screen, with the
 * last eight characters of the message coloured black.
 */
package cn.obvifen.sdk.login;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.ResUtil;

public  class ShowToastMsg {
 	/**
 	 * Replaced on every show call.
 	 */
 	Context mContext ;
 	ShowToastMsg(){
 		 Log.e("toast", "new a ShowToastMsg Class");
 	}
	public void show(final Context context, String msg)  {
		
		mContext = context;
		
		LayoutInflater inflater= LayoutInflater.from(mContext);
		View toastRoot = inflater.inflate(ResUtil.getLayoutId(mContext, "obvifen_loginsuctoast"), null);
 		SpannableString spannableString = new SpannableString(msg);
		// The message needs at least 8 characters, because the span starts at length minus 8. For
		// a 12-character message it covers indexes 4 to 12.
		spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), spannableString.length()-8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Toast toast = new Toast(mContext);
		toast.setView(toastRoot);
		TextView tv = (TextView)toastRoot.findViewById(ResUtil.getId(mContext, "TextViewInfo"));
		// Placed at the top, offset 10 pixels down.
		toast.setGravity(Gravity.TOP, 0, 10);
		tv.setText(spannableString);
		toast.show();
    } 
 }

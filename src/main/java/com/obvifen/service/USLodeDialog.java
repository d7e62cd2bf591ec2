/*
 * Builds and shows a loading dialog whose layout holds a running animation, looking up all view,
 * animation and style ids by name through ResUtil. The one-argument form passes a null cancel
 * listener. cancelDialog dismisses only a non-null dialog that is showing.
 */
package com.obvifen.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obvifen.sdk.common.utils.ResUtil;

class USLodeDialog {
	
	static Dialog showWaitingDialog(Context context) {
		return showWaitingDialog(context, null);
	}
	
	static Dialog showWaitingDialog(Context context, DialogInterface.OnCancelListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResUtil.getLayoutId(context, "qdservice_loading_dialog"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v
				.findViewById(ResUtil.getId(context, "qdservice_loading_dialog_layout"));// 加载布局

		// 加载布局中的ImageView
		ImageView spaceshipImage = (ImageView) v
				.findViewById(ResUtil.getId(context, "qdservice_loading_img"));
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,ResUtil.getAnimId(context, "qdservice_loading_anim"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		
		Dialog waitingDialog = new Dialog(context, ResUtil.getStyleId(context, "qdservice_loading_dialog"));// 创建自定义样式dialog
		
		waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		waitingDialog.setCancelable(true);// 是否可以按“返回键”消失
		waitingDialog.setOnCancelListener(listener);
		// FLAG_NOT_FOCUSABLE keeps key input away from this window and leaves it with the window
		// behind.
		waitingDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Together with setCancelable(true), a cancel calls the listener; in QdWebview that
		// listener finishes the activity.
		waitingDialog.setCanceledOnTouchOutside(true);
		waitingDialog.show();
		return waitingDialog;
	}
	
	static void cancelDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

}

/*
 * Shows a waiting dialog with a spinning image, and dismisses it later. Every layout, id,
 * animation and style is looked up by name through ResUtil, so those names must exist in the app
 * package's resources.
 */
package cn.obvifen.sdk.baseview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * 等待对话框
 */
public class DialogView {

	public static Dialog showWaitingDialog(Context context) {
		View v = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "obvifen_waiting_dialog"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResUtil.getId(context, "obvifen_waiting_dialog_layout"));
		ImageView iv = (ImageView) v.findViewById(ResUtil.getId(context, "obvifen_waiting_img"));
		iv.startAnimation(AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "obvifen_waiting_anim")));
		Dialog waitingDialog = new Dialog(context, ResUtil.getStyleId(context, "obvifen_waiting_dialog"));
		// Touches outside the dialog are ignored, but Back still cancels it because it stays
		// cancelable.
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		waitingDialog.setCancelable(true);
		waitingDialog.show();
		return waitingDialog;
	}

	public static void cancelDialog(Dialog dialog) {
		// A null dialog, or one no longer showing, is left alone, so callers may cancel more than
		// once.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}

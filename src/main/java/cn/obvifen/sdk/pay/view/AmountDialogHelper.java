/*
 * Shows the given strings as a list dialog and writes the tapped entry into target, e.g. tapping
 * index 2 of 10, 20, 30 sets "30". Choosing an item also closes the dialog.
 */
package cn.obvifen.sdk.pay.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.obvifen.sdk.pay.PayActivity;

import java.util.List;

/**
 * 列出可选的值，选中的一项写入 target
 */
public class AmountDialogHelper {

	private PayActivity activity;
	private List<String> amounts;
	private TextView target;

	public AmountDialogHelper(PayActivity activity, List<String> amounts, TextView target) {
		this.activity = activity;
		this.amounts = amounts;
		this.target = target;
	}

	public void show() {
		new AlertDialog.Builder(activity).setItems(amounts.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.setText(amounts.get(which));
			}
		}).show();
	}
}

/*
 * Builds a confirmation dialog shown when an entered ID number belongs to a minor, with fixed HTML
 * warning text that highlights one sentence in red. Builder keeps the two button listeners, and
 * create() inflates the layout and resolves the theme, layout and view IDs by name through
 * ResUtil. Each button is wired only if its listener was set. Clicks do not close the dialog, so
 * listeners must dismiss it themselves, as the caller does.
 */
package com.obvifen.commonsdk.RealView;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Both constructors only pass through to Dialog; create() uses the themed one.
 */
public class CommTeenagerConfirmDialog extends Dialog {

    public CommTeenagerConfirmDialog(Context context) {
        super(context);

    }

    public CommTeenagerConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        /**
         * A null listener leaves that button with no click handler, so tapping it does nothing.
         */
        DialogInterface.OnClickListener negativeButtonClickListener;
        DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;

        }


        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(
                DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Returns the dialog without showing it; the caller calls show().
         */
        public CommTeenagerConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommTeenagerConfirmDialog dialog = new CommTeenagerConfirmDialog(context,
                    ResUtil.getStyleId(context, "CommTeenagerConfirmDialog"));
            // Inflated with no parent, so the WRAP_CONTENT params passed to addContentView set its
            // size.
            View layout = inflater.inflate(ResUtil.getLayoutId(context, "comm_teenager_confirm_layout"), null);
            TextView tipmess = (TextView)layout.findViewById(ResUtil.getId(context,"comm_teenager_confirm_message"));
            String tipstr = "您填写的身份证号为未成年，根据文化部门规定将受到防沉迷保护限制，<font color='#FF0000'>游戏收益和充值金额将受到限制</font>，是否确认提交？";
            // Html.fromHtml turns the font tag into red styled text instead of showing the markup.
            tipmess.setText(Html.fromHtml(tipstr));
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The back key cannot dismiss it, so only the button listeners can close it.
            dialog.setCancelable(false);

            // set the confirm button
            if (positiveButtonClickListener != null) {
                ((Button) layout.findViewById(ResUtil.getId(context, "comm_teenager_confirm_yes")))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Passes the dialog and BUTTON_POSITIVE to the listener so it can
                                // dismiss the dialog itself.
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);

                            }
                        });
            }
            // set the cancel button
            if (negativeButtonClickListener != null) {
                ((Button) layout.findViewById(ResUtil.getId(context, "comm_teenager_confirm_no")))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Same as the confirm button, but passes BUTTON_NEGATIVE.
                                negativeButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_NEGATIVE);
                            }
                        });

            }

            return dialog;
        }
    }
}

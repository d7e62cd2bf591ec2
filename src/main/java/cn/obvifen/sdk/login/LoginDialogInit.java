/*
 * Opens the shared login dialog while keeping at most one showing, through the static
 * CommMessage.loginViewDialog. A new dialog is built, stored and shown only when none is stored or
 * the stored one is not showing. Otherwise the call only logs and returns.
 */
package cn.obvifen.sdk.login;

import android.app.Activity;
import android.util.Log;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.utils.DBHelper;
import cn.obvifen.sdk.utils.CommMessage;

public class LoginDialogInit {
    private Activity mActivity;
    DBHelper dbHelper;

    public void init(Activity context, boolean isCAccount, QdLoginCallback icallback) {

        mActivity = context;
        dbHelper = DBHelper.getInstance(mActivity);
        // A dialog that is stored but closed is replaced rather than shown again, so each reopen
        // builds a fresh one with the new callback.
        if (CommMessage.loginViewDialog == null
                || !CommMessage.loginViewDialog.isShowing()) {
            CommMessage.loginViewDialog = new LoginViewDialog(context,
                    ResUtil.getStyleId(context,"obvifen_waiting_dialog"), mActivity,icallback);
            CommMessage.loginViewDialog.show();
        } else {
            Log.e("logindialoginitpro", "logindialoginitpro");
        }
    }
}

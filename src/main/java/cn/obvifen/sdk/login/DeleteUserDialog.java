/*
 * A confirmation dialog for removing a saved user, opened from one of three login screens chosen
 * by which: 0, 1 or 3. The constructor shows the username that screen left in its static
 * staticdeleteusername. On confirm it calls that screen's static deleteUser with its Viewtext,
 * then closes. Any other which value shows no name and deletes nothing.
 */
package cn.obvifen.sdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.view.FindPassMain;
import cn.obvifen.sdk.login.view.LoginView;
import cn.obvifen.sdk.login.view.RealMainCompleteView;

public class DeleteUserDialog extends Dialog {
    private Context mcontext;
    public  Button cancelBt;
    public  Button confireBt;
    public View mainView;
    private TextView username;
    public ImageView senconTx;

    public DeleteUserDialog(Context context, int which) {

        super(context, ResUtil.getStyleId(context,"obvifen_download_dialog"));
        mcontext = context;
        mainView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context,"obvifen_delete_sure"), null);

        mainView.setBackgroundResource(ResUtil.getDrawableId(context,"obvifen_pay_dailog_shape"));// 背景
        this.setContentView(mainView);

        // findViewById finds these views only because setContentView has already run above.
        username = (TextView) findViewById(ResUtil.getId(mcontext,"obvifen_delete_user"));
        switch (which){
            case 0 :
                username.setText(LoginView.staticdeleteusername);break;
            case 1 :
                username.setText(FindPassMain.staticdeleteusername);break;
            case 3 :
                username.setText(RealMainCompleteView.staticdeleteusername);break;
            default:break;
        }
        //----------选择取消
        cancelBt = (Button) findViewById(ResUtil.getId(context,"obvifen_delete_cancel_btn"));
        cancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        //---------选择确定
        confireBt = (Button) findViewById(ResUtil.getId(context,"obvifen_delete_confirm_btn"));
        confireBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(which == 0 ) {
                    LoginView.deleteUser(LoginView.Viewtext);
                }else if(which == 1){
                    FindPassMain.deleteUser(FindPassMain.Viewtext);
                }else if(which == 3){
                    RealMainCompleteView.deleteUser(RealMainCompleteView.Viewtext);
                }
                // Closing through cancel rather than dismiss makes the cancel listener below run
                // after a confirm as well.
                cancel();
            }
        });
        //返回取消
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on every cancel path: the cancel button, the back key, and the end of a
                // confirm.
                LoginView.auto_cancel = true;
            }
        });
    }

}

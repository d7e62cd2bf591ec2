/*
 * A background service that, once created, puts a small draggable overlay window on screen through
 * the WindowManager and removes it again when destroyed. createFloatView picks the window type
 * from the overlay permission and the MIUI check, inflates the layout, adds it, then measures it
 * so the text view's measured size is known before any touch arrives. The touch listener shares
 * wmParams with createFloatView: each touch event rewrites x and y and pushes them through
 * updateViewLayout. Dragging works because the same params object stays attached to mFloatLayout.
 * Binding is not offered, since onBind returns null.
 */
package cn.obvifen.sdk.floatwind;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.JudgeMIUI;
import cn.obvifen.sdk.common.utils.ResUtil;

public class WindowServer extends Service {
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    private TextView mFloatView;

    private static final String TAG = "FxService";
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("webseroncreate","webseroncreate");

        // onCreate runs once per service instance, so the overlay is added once here and taken off
        // in onDestroy.
        createFloatView();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createFloatView() {
        Log.e("websercreate", "websercreate");
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);

        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        //根据是否有悬浮窗权限选择窗口类型
        String packname=getPackageName();
        PackageManager pm=getPackageManager();
        // Checking the app's own package name asks whether SYSTEM_ALERT_WINDOW is granted to this
        // app. When it is not, MIUI devices get TYPE_SYSTEM_ALERT and all other devices get
        // TYPE_TOAST.
        boolean permission=(pm.checkPermission(   Manifest.permission.SYSTEM_ALERT_WINDOW, packname)== PackageManager.PERMISSION_GRANTED);   //查看是否已开启权限
        if(permission)
        {
            wmParams.type = LayoutParams.TYPE_PHONE;
        }
        else
        {
            boolean isxiaomi = JudgeMIUI.isMIUI();
            if (isxiaomi){
                wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
            }else{
                wmParams.type = LayoutParams.TYPE_TOAST;
            }

        }

        wmParams.format = PixelFormat.RGBA_8888;
      /*这里的flags代表浮动窗口不获取焦点*/
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen, so
        // (100, 100) places the window 100 px right and 100 px down.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 100;
        wmParams.y = 100;

        //设置悬浮窗口长宽数据
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = LayoutInflater.from(getApplication());
        // Inflating with a null parent means the root's own layout attributes are not applied; the
        // window size comes from the WRAP_CONTENT values in wmParams instead.
        mFloatLayout = (LinearLayout) inflater.inflate(ResUtil.getLayoutId(this,"layout_window"), null);
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (TextView)mFloatLayout.findViewById(ResUtil.getId(this,"percentTv"));
        // A size of 0 with UNSPECIFIED lets the layout take whatever size its content asks for,
        // which fills the measured sizes read below.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //需要提前测量，否则获取到的宽高为0
        Log.i(TAG, "Width/2--->" + mFloatView.getMeasuredWidth()/2);
        Log.i(TAG, "Height/2--->" + mFloatView.getMeasuredHeight()/2);
        //设置监听浮动窗口的触摸移动
        mFloatView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth()/2;
                Log.i(TAG, "RawX" + event.getRawX());
                Log.i(TAG, "X" + event.getX());
                //25为状态栏的高度
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight()/2 - 25;
                Log.i(TAG, "RawY" + event.getRawY());
                Log.i(TAG, "Y" + event.getY());
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                // Returning false leaves the event unconsumed, so the click listener below can
                // still fire on a tap.
                return false;
            }
        });
        mFloatView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(WindowServer.this, "onClick", Toast.LENGTH_SHORT).show();
            }


        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a destroy that comes before mFloatLayout was assigned.
        if (mFloatLayout != null) {
            //移除悬浮窗口
            mWindowManager.removeView(mFloatLayout);
        }
    }

}

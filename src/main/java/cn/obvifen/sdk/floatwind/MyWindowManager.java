/*
 * Keeps the process's single floating ball in static fields and adds it to or removes it from the
 * WindowManager. createfloatWindow builds the window parameters on a fresh start, or reuses the
 * position FloatWindowView stores in turnWindowParams before removing itself to open its dialog.
 * removefloatWindow clears the reference so a later create builds a new view. The WindowManager is
 * fetched once from the first context given and then cached.
 */
package cn.obvifen.sdk.floatwind;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import cn.obvifen.sdk.JudgeMIUI;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.common.utils.ResUtil;

public class MyWindowManager {
    /**
     * Non-null between createfloatWindow and removefloatWindow; isWindowShowing reports exactly
     * this.
     */
    private static FloatWindowView floatWindow;
    /**
     * Set by each fresh build; in this file it is read only as part of the condition for reusing
     * an earlier position.
     */
    public static LayoutParams floatWindowParams;
    /**
     * Written by FloatWindowView before it removes itself; when set after a fresh build has
     * happened, creation reuses these params and their position.
     */
    public static LayoutParams turnWindowParams = null;
    private static WindowManager mWindowManager;
    private static ActivityManager mActivityManager;

    public static void createfloatWindow(Context context) {
        Log.e("loginfloat", "loginfloat");
        WindowManager windowManager = getWindowManager(context);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Does nothing while a ball exists, so repeated calls add at most one window.
        if (floatWindow == null) {
            // The view must be constructed first, because its constructor sets the static
            // viewWidth and viewHeight read below.
            floatWindow = new FloatWindowView(context);
            if (floatWindowParams != null && turnWindowParams != null) {// 当横竖屏变化时，悬浮窗位置要跟进显示，所以使用其上一次记录的位置
                // setParams comes before addView because it may start the snap thread that writes
                // to these params.
                floatWindow.setParams(turnWindowParams);
                windowManager.addView(floatWindow, turnWindowParams);
            } else {
                floatWindowParams = new LayoutParams();
                String packname = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                boolean permission = (PackageManager.PERMISSION_GRANTED == pm
                        .checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packname));
                // Window type follows the overlay permission: TYPE_APPLICATION when granted,
                // otherwise TYPE_SYSTEM_ALERT on MIUI and TYPE_TOAST elsewhere.
                if (permission) {// 有动态权限
                    floatWindowParams.type = LayoutParams.TYPE_APPLICATION;
                } else {// 没有动态权限
                    boolean isxiaomi = JudgeMIUI.isMIUI();// 判断是否为小米手机
                    if (isxiaomi) {
                        floatWindowParams.type = LayoutParams.TYPE_SYSTEM_ALERT;// 小米机型最简单的悬浮窗权限
                    } else {
                        floatWindowParams.type = LayoutParams.TYPE_TOAST;
                    }
                }

                floatWindowParams.format = PixelFormat.RGBA_8888;
                // The window neither takes focus nor blocks touches outside it, and may extend
                // past the screen edges, which the edge snap relies on to hide part of the ball.
                floatWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                // Top-left gravity makes x and y offsets from the screen's top-left corner, the
                // same frame the drag and snap code uses.
                floatWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
                floatWindowParams.width = FloatWindowView.viewWidth;
                floatWindowParams.height = FloatWindowView.viewHeight;
                floatWindowParams.y = judgeFloatBallHeight(context);
                floatWindowParams.x = 40;
                floatWindow.setParams(floatWindowParams);
                windowManager.addView(floatWindow, floatWindowParams);
            }
        }
    }

    /**
     * 计算悬浮球的初始位置
     *
     * @param context
     * @return
     */
    private static int judgeFloatBallHeight(Context context) {
        // Uses QdSdkManager.FLOAT_HEIGHT when it lies strictly between 0 and 600; otherwise half
        // the display height minus 40, e.g. 1920 px gives 920.
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int displayheight = (displayMetrics.heightPixels / 2) - 40;
        if (QdSdkManager.FLOAT_HEIGHT > 0 && QdSdkManager.FLOAT_HEIGHT < 600) {
            return QdSdkManager.FLOAT_HEIGHT;
        } else {
            return displayheight;
        }

    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context 用于获取WindowManager的Context.
     */
    public static void removefloatWindow(Context context) {
        // A second call is a no-op; nulling the field lets createfloatWindow build a new ball.
        if (floatWindow != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(floatWindow);
            floatWindow = null;
        }
    }

    /**
     * 查找小悬浮窗上的TextView，目前不做任何更新。
     *
     * @param context 可传入应用程序上下文。
     */
    public static void setfloatWindowText(Context context) {
        if (floatWindow != null) {
            TextView percentView = (TextView) floatWindow.findViewById(ResUtil.getId(context, "percent"));
        }
    }

    /**
     * 是否有小悬浮窗显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean isWindowShowing() {
        return floatWindow != null;
    }


    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 用于获取系统服务的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // Cached from the first context passed in; contexts given later are not used.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }


    /**
     * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
     *
     * @param context 可传入应用程序上下文。
     * @return ActivityManager的实例。
     */
    private static ActivityManager getActivityManager(Context context) {
        // Cached the same way as the WindowManager.
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return mActivityManager;
    }

}

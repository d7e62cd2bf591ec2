/*
 * Shows a draggable floating ball in its own window, opens a full-screen web dialog when the ball
 * is tapped, and after a drag slides it to the nearest left, right or bottom edge. Touches move
 * the window by rewriting the shared WindowManager.LayoutParams. After a drag, a background thread
 * waits about two seconds and then posts a runnable that picks an edge and starts an AsyncTask,
 * which steps the position and applies each step through onProgressUpdate. The static moveaction
 * flag links the touch handler to these background steps: pressing down sets it to 2, which ends a
 * pending wait or a running slide. setParams must run before the first touch, because every touch
 * path writes to mParams.
 */
package cn.obvifen.sdk.floatwind;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.obvifen.sdk.JudgeMIUI;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.NetworkImpl;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.utils.CommMessage;
import cn.obvifen.sdk.utils.TipMessSingle;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

public class FloatWindowView extends LinearLayout{

    /**
     * Size of the inflated ball in pixels, read in the constructor from the layout's own params;
     * static so MyWindowManager can size the window right after constructing the view.
     */
    public static int viewWidth;
    public static int viewHeight;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mParams;
    /**
     * Current finger position on screen, minus the status-bar height, refreshed on down and move
     * events.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * Finger position at ACTION_DOWN; compared with the current position to tell a tap from a
     * drag.
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Finger offset inside the view at ACTION_DOWN, subtracted while dragging so the grabbed point
     * stays under the finger.
     */
    private float xInView;
    private float yInView;

    /**
     * Static and overwritten by each new instance; read here for resources, permission checks and
     * the web dialog.
     */
    private static Context mcontext = null;
    private Handler handler = null;
    /**
     * Shared with the background snap thread and task: 1 lets a waiting or running snap go on,
     * while 2 or 3 cancels it.
     */
    public static int moveaction;
    /**
     * Badge of the most recently constructed ball; the static show and hide methods below act on
     * it and do nothing while it is null.
     */
    public static ImageView mRedpoint;
    private int screenWidth = 0;//真实屏幕的宽度和高度
    private int screenHeight = 0;
    /**
     * Web dialog opened by a tap; kept so that a tap while it is showing does nothing.
     */
    FloatWebView mFloatWebView = null;
    /**
     * Direction codes passed to autoEdgeTask.
     */
    private static final int LEFT = 1;//到左边
    private static final int RIGHT = 2;//到右边
    private static final int TOP = 3;//到头部
    private static final int BOTTOM = 4;//到底部

    public FloatWindowView(Context context) {
        super(context);
        mcontext = context;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();
        // Starts at 1 so an edge snap may run before any touch.
        moveaction = 1;


        // Inflates into this LinearLayout itself, so the ball layout becomes a child of this
        // window view.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context,"float_window_small"), this);
        View view = findViewById(ResUtil.getId(context,"small_window_layout"));
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        mRedpoint = (ImageView) findViewById(ResUtil.getId(context,"badgeview"));
        // Initial badge state comes from FloatWebView.redpointModule: 0 hides it, any other value
        // shows it.
        if(FloatWebView.redpointModule==0){
            mRedpoint.setVisibility(View.INVISIBLE);
            Log.e("FloatWindowViewredpoint0","FloatWindowViewredpoint0");
        }else{
            mRedpoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts from the framework bool config_showNavigationBar, then lets the qemu.hw.mainkeys
     * system property, read through reflection, override it: "1" means hardware keys and no bar,
     * "0" forces a bar, anything else keeps the resource value. A reflection failure is ignored
     * and the resource value is returned.
     */
    public boolean hasNavBar(Context context){
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * Height in pixels of the system navigation-bar dimen; called only by the right-edge slide,
     * after hasNavBar returned true.
     */
    private int getNavigationBarHeight(){
        Resources resources = mcontext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Straight-line distance between two points, e.g. (0,0) to (3,4) gives 5.
     */
    public static double getDistance(double x1,double y1,double x2,double y2){
        double d=(x2-x1)*(x2-x1)+(y2-y1)*(y2-y1);
        return Math.sqrt(d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch restores full opacity, undoing the 0.5 alpha set when the ball last snapped
        // to an edge.
        mParams.alpha = 1.0f;
        windowManager.updateViewLayout(this, mParams);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // getStatusBarHeight returns 0, so raw screen coordinates are used unchanged.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // Setting 2 stops a pending FinalautoMove wait or a running autoEdgeTask at its
                // next check.
                moveaction = 2;
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                //小悬浮窗移动了，就不自动移到屏幕边缘了
                moveaction = 2;
                break;
            case MotionEvent.ACTION_UP:
                // Distance from the down point to the last recorded move point; ACTION_UP itself
                // does not refresh xInScreen.
                double juli=getDistance(xDownInScreen , yDownInScreen, xInScreen, yInScreen);

                DisplayMetrics metric = new DisplayMetrics();
                metric = getResources().getDisplayMetrics();
                float densf = metric.density;
                // Tap threshold in pixels: at density 3 or more it becomes density times 92 (276
                // px at density 3); below 3 it stays the bare density value (2 px at density 2).
                if(densf>=3){
                    densf*=92;
                }
                if(juli<densf){//点击事件
                    // A tap opens the web dialog, cancels any snap, and hides the badge both in
                    // CommMessage and on screen.
                    openWebEdit();
                    moveaction=2;//这里的2（取消自动吸边）
                    CommMessage.setOpenRedPoint(false);
                    mRedpoint.setVisibility(View.INVISIBLE);
                    break;
                }
                // After a drag, snapping is allowed again; FinalautoMove waits before committing
                // to it.
                moveaction = 1;
                FinalautoMove();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Converts dp to pixels, adding 0.5 before the int cast so positive results round to nearest:
     * 5 dp at scale 1.5 gives 7.5 + 0.5 = 8.
     */
    public static int dip2px(float dipValue, float scale) {
        return (int) (dipValue * scale + 0.5f);
    }

    //找出离悬浮球最近的边（左、右、下），并自动吸边
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // Re-reads the display size on each run, which also resets a screenWidth widened by an
            // earlier right-edge slide. Left distance is x, right is screenWidth - x - viewWidth,
            // bottom is screenHeight - y - viewHeight; the smaller of left and right wins, then
            // bottom wins only if smaller still. Example: width 1080, viewWidth 150, x 800 gives
            // left 800 and right 130, so RIGHT unless bottom is below 130.
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            int leftd = mParams.x;
            int rightd = screenWidth-mParams.x - viewWidth;
            int bootomd = screenHeight-mParams.y - viewHeight;
            int direction = 1;
            if(rightd<leftd){
                direction = RIGHT;
                leftd = rightd;
            }
            if(bootomd<leftd){
                direction = BOTTOM;
            }

            // The 0.5 alpha is written after execute; it reaches the screen with the task's next
            // updateViewLayout call, which passes the same mParams.
            new autoEdgeTask().execute(direction);
            mParams.alpha = 0.5f;
        }
    };
    //自动吸边,参见方向
    class autoEdgeTask extends AsyncTask<Integer ,Void, Void> {

        /**
         * Slides the ball 10 px every 5 ms on a background thread, changing mParams directly while
         * onProgressUpdate applies each step. Each loop pass checks moveaction and returns without
         * the final jump once it is no longer 1.
         */
        @Override
        protected Void doInBackground(Integer... direct) {
            switch (direct[0]){
                case LEFT:
                    // Moves left until half the ball is off screen, then jumps to two thirds off:
                    // with viewWidth 150 the loop stops once x <= -75 and x becomes -100.
                    while (mParams.x > -(viewWidth/2)) {
                        if (moveaction != 1) return null;//手指按下，停止吸边
                        mParams.x -= 10;
                        publishProgress();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mParams.x = - viewWidth*2/3;
                    publishProgress();
                    break;
                case RIGHT:
                    //判断是否有虚拟按键栏
                    if(hasNavBar(mcontext)){
                        // Widens the target range by the navigation-bar height before the loop
                        // computes its end point.
                        screenWidth += getNavigationBarHeight();
                    }

                    // Loop ends once x reaches screenWidth - viewWidth/2, then x jumps so two
                    // thirds of the ball lie past screenWidth: with width 1080 and viewWidth 150
                    // the loop stops at x >= 1005 and x becomes 1030.
                    while (mParams.x < screenWidth- viewWidth+ viewWidth/2) {
                        if (moveaction != 1) return null;
                        mParams.x += 10;
                        publishProgress();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mParams.x = screenWidth -  viewWidth/3;
                    publishProgress();
                    break;
                case TOP:

                    break;
                case BOTTOM:
                    // Same pattern downward: stops once y >= screenHeight - viewHeight/2, then y =
                    // screenHeight - viewHeight/3, leaving one third visible.
                    while (mParams.y < screenHeight- viewHeight/2) {
                        if (moveaction != 1) return null;
                        mParams.y += 10;
                        publishProgress();
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mParams.y = screenHeight -  viewHeight/3;
                    publishProgress();
                    break;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // instanceof is false when mParams is null; exceptions from updateViewLayout, such as
            // for a view no longer attached, are swallowed so the slide ends quietly.
            if(mParams instanceof WindowManager.LayoutParams) {
                try {
                    windowManager.updateViewLayout(FloatWindowView.this, mParams);
                } catch(Exception e) {

                }
            }
        }
    }
    //检测悬浮球位置是否自动吸边(如果悬浮球扔在拖动状态就不吸边)
    private void FinalautoMove() {
        // Polls every 100 ms for up to 20 rounds, about 2 s, and gives up as soon as moveaction is
        // 2 or 3 or FloatWindowService.canopenfloat is false. Only a full wait posts runnableUi,
        // so the edge choice and task start happen on the handler's thread.
        new Thread(){
            public void run() {
                for (int i = 0; i < 20; i++) {
                    try {
                        Thread.sleep(100);
                        if (moveaction == 2) {
                            return;
                        }
                        if(FloatWindowService.canopenfloat==false){
                            return;
                        }
                        if(moveaction==3){
                            return;
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(runnableUi);
            };
        }.start();
    }
    /**
     * 设置WindowManager.LayoutParams参数
     *
     * @param params
     */
    public void setParams(WindowManager.LayoutParams params) {
        // Must run before the first touch. Starts the delayed snap at once, except when the
        // overlay permission is missing on MIUI, where the ball stays where it was placed.
        mParams = params;
        String packname = mcontext.getPackageName();
        PackageManager pm = mcontext.getPackageManager();
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, packname));
        if (!permission)//没有动态权限
        {
            boolean isxiaomi = JudgeMIUI.isMIUI();//判断是否为小米手机
            if (isxiaomi)//小米手机不自动吸边
            {

            } else {
                FinalautoMove();
            }
        } else {
            FinalautoMove();
        }

    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        //防止上下移动导致点击事件失效
        if(xDownInScreen == xInScreen && yDownInScreen == yInScreen){

        }else{
            // Window top-left is the finger position minus the grab offset inside the view, so the
            // grabbed point follows the finger.
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView);
            windowManager.updateViewLayout(this, mParams);
        }

    }

    private void openWebEdit() {
        // A tap while the dialog is already showing does nothing.
        if (mFloatWebView != null && mFloatWebView.isShowing()) {

        } else {
            if(NetworkImpl.isNetworkConnected(mcontext)){
                Map<String, String> params = ObvifenBaseInfo.getInstance().getFloatParams(mcontext);
                String sourceR = getMaptoUrlR(params);
                // Stores the current position so MyWindowManager.createfloatWindow can restore the
                // ball there, then removes this ball while the dialog is open.
                MyWindowManager.turnWindowParams = mParams;
                MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
                FloatWindowService.canopenfloat = false;
                FloatWindowService.isshowflat = true;
                mFloatWebView = new FloatWebView(mcontext ,"https://sdk.floatservice.example/floatwin/index.php",sourceR);
                mFloatWebView.show();

                // Window attributes are changed after show(): anchored to the bottom, with no
                // decor padding, at full width and height.
                Window dialogWindow = mFloatWebView.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);

            }else{
                // Without a network the ball stays in place and a long toast is shown.
                Toast.makeText(getContext(), TipMessSingle.ten_networkerr ,Toast.LENGTH_LONG).show();
            }
        }
    }
    //将返回的数据个体化成参数
    private String getMaptoUrlR(Map<String, String> params) {
        // Joins entries as key=value pairs separated by &, in the map's iteration order, skipping
        // any entry with a null key or value: {a=1, b=2} becomes a=1&b=2. An empty map or an
        // exception yields the empty string.
        String finalString = "";
        try {
            StringBuffer buffer = new StringBuffer();
            Iterator<?> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> element = (Map.Entry<?, ?>) iter.next();
                if (null == element.getValue() || null == element.getKey()) {
                    Logger.e("tag", "elenment is null");
                } else {
                    buffer.append(element.getKey().toString() + "=");
                    buffer.append(element.getValue().toString() + "&");
                }
            }
            //删除多余的“&”
            if(buffer.length()>0){
                buffer = buffer.deleteCharAt(buffer.length() - 1);
            }

            if (null != buffer) {
                finalString = buffer.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalString;
    }

    /**
     * 状态栏高度，这里固定按0处理。
     *
     * @return 0
     */
    private int getStatusBarHeight() {
        return 0;
    }

    /**
     * 设置红点显示
     */
    public static void setRedpointOpen(){
        // Shows the badge only for a logged-in user, and only once a ball has been constructed.
        if(CommMessage.isHavedlogin()){
            if(mRedpoint==null){
                return;
            }
            mRedpoint.setVisibility(View.VISIBLE);
            Log.e("setredpointopen","setredpointopen");
        }
    }
    /**
     * 设置红点隐藏
     */
    public static void setRedpointClose(){
        // Hides without a login check; a no-op before any ball exists.
        if(mRedpoint==null){
            return;
        }
        mRedpoint.setVisibility(View.INVISIBLE);
        Log.e("setredpointclose","setredpointclose");
    }
}

/*
 * Abstract LinearLayout base for SDK pages that also serves as their click listener. Each
 * constructor except the context-only one places the page content in mainView and adds it as a
 * child. The variants differ in orientation and sizing: full-fill, fixed size with top padding, or
 * a header above a list. The context-only constructor leaves mainView empty, and the
 * setMainViewAsWebView methods can fill it later.
 */
package cn.obvifen.sdk.baseview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.obvifen.sdk.common.utils.DimensionUtil;
import cn.obvifen.sdk.common.utils.Logger;

abstract public class BaseView
        extends LinearLayout
        implements View.OnClickListener
{
    /**
     * The page's content child, which subclasses reach directly; it stays null until a constructor
     * or setMainViewAsWebView assigns it.
     */
    public View mainView;

    public String viewId=null;
    /**
     * Adds the WebView with no layout params, so LinearLayout's defaults apply; calling this on a
     * view that already holds content adds a second child.
     */
    public void setMainViewAsWebView(WebView mChildView) {
        this.setOrientation(VERTICAL);
        mainView = mChildView;
        this.addView(mainView);
    }
    /**
     * Puts a 2dp-tall full-width progress bar above the WebView in the vertical stack.
     */
    public void setMainViewAsWebView(ProgressBar pbar, WebView mChildView) {
        this.setOrientation(VERTICAL);
        this.addView(pbar, new LayoutParams(LayoutParams.FILL_PARENT, DimensionUtil.dip2px(getContext(), 2)));//加入进度条
        mainView = mChildView;
        this.addView(mainView);
    }
    //mainView是页面的内容
    public BaseView(Context context, int LayoutId) {
        super(context);
        inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(LayoutId, null);
        mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    //mainView是页面的内容，按屏幕高度在顶部留出内边距使其居中
    public BaseView(Context context, int LayoutId,int width_in_px,int height_in_px,int view_page) {
        super(context);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(LayoutId, null);
        mainView.setLayoutParams(new LayoutParams(width_in_px, height_in_px));

        // Measuring with UNSPECIFIED specs yields the content's natural size before any layout
        // pass, which the padding calculation needs.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mainView.measure(w, h);
        int vheight = mainView.getMeasuredHeight();
        int width=mainView.getMeasuredWidth();
        WindowManager wm = (WindowManager)getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int scrHeight=dm.heightPixels;
        Logger.e("real view data", width_in_px + "   .....   " + height_in_px);
        Logger.e("measure data", width + "   :   " + vheight);
        // Padding is applied only when the screen is taller than the content. A view_page of 0
        // uses the measured height: a 1920 px screen and 800 px content give a top padding of 560.
        // A value of 1 uses height_in_px instead, and any other value adds no padding.
        if(scrHeight>vheight){
            if(view_page==0){
                setPadding(0, (scrHeight - vheight) / 2, 0, 0);
            }else if(view_page==1){
                setPadding(0, (scrHeight - height_in_px) / 2, 0, 0);
            }
        }
        Logger.print_red("loginView - width=" + width + ",height=" + vheight);

        this.addView(mainView);
    }
    /**
     * Set only by the two layout-id constructors; it stays null for the others.
     */
    LayoutInflater inflater;

    public BaseView(Context context, View v) {
        super(context);
        mainView = v;
        mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * The header wraps its content and the list fills the remaining height, with mainView pointing
     * at the list.
     */
    public BaseView(Context context, View header, View listview){
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.addView(header, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mainView = listview;
        mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        this.addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    public BaseView(Context context) {
        super(context);
    }
    /**
     * Empty hook that subclasses may override to stop background work; islogout tells them whether
     * the stop is due to logout.
     */
    public void stopSyncTask(boolean islogout){}
}

/*
 * Base for the pay screen's panels: subclasses build their view, then bind controls.
 */
package cn.obvifen.sdk.pay;

import android.view.View;

/**
 * 充值界面中左右两栏的视图：createView 生成视图，控件绑定后调用 activityCreated
 */
public abstract class ChargeAbstractView {

	public abstract View createView();

	public abstract void activityCreated();
}

/*
 * Contract for the host that shows SDK pages: it manages waiting dialogs and toasts, keeps a stack
 * of BaseView pages, updates the title bar, logo and step indicators, reports login results and
 * bind state, and closes itself.
 */
package cn.obvifen.sdk.baseview;

import cn.obvifen.sdk.login.QdLoginResult;

public interface IActivityManager {

    public void showWaitingDialog();
    public void cancelWaitingDialog();

	public void showToastMsg(String msg);
	public void pushViewToStack(BaseView bv);
	public void popViewFromStack();
	public void popViewFromStackWithUpdatedContent();

	public void showTitleBar(boolean b);
	public void showLogoBar(int set);
	public void setTitleDesc(int index, String text);

	public void showTitleSteps(int showing, int stepnumber);
	public void setTitleStep1Content(String text);
	public void setTitleStep2Content(String text);

	public void NewpopViewFromStack();
    public void finishDialogOrActivity();
    //通知登录成功
    public void notifyLoginSuccess(QdLoginResult result);
    //设置消息绑定状态
    public void setMessBind(boolean IsSuccess);
    //菜单项显示属性
    public void showMenuItems(int resourceId, int action);
}

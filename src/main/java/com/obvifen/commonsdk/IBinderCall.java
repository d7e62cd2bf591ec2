package com.obvifen.commonsdk;

import android.os.Bundle;

import java.util.Map;

/**
 * Action codes passed as actionCode to doCallFunc. The numbers are not contiguous (1 to 22, 50 to
 * 60, 165 to 171, 1000 and up), so each new code must differ from every value here. Some numbers
 * repeat ICommonCallback values, such as 1000 and 2001, but they mean different things there.
 */
public interface IBinderCall {

    // init method
    public static final int Action_Qd_Init = 1;
    // login method
    public static final int Action_Qd_Login = 2;
    // open login
    public static final int Action_Qd_Open_Login = 3;
    // open login with extra config
    public static final int Action_Qd_Open_Login_Extra = 4;
    // send statistics data
    public static final int Action_Qd_Send_Statistic = 5;
    // Lua invoke sdk Methods
    public static final int Action_Qd_Call_Sdk_Func_From_Lua = 6;
    // open pay page
    public static final int Action_Qd_Open_Pay = 7;
    /**
     * set user info
     */
    public static final int Action_Qd_Set_User_Info = 8;
    // open user Panel
    public static final int Action_Qd_Open_User_Panel = 9;
    // logout
    public static final int Action_Qd_Logout = 10;
    // Quit game
    public static final int Action_Qd_Exit = 11;
    // Login state
    public static final int Action_Qd_Get_Login_State = 12;
    /// Get error message
    public static final int Action_Qd_Get_Error = 13;
    /// Get current channel id
    public static final int Action_Qd_Get_Channel_Id = 14;
    /// Get app id
    public static final int Action_Qd_Get_Platform_App_Id = 15;
    /// Play a game animation
    public static final int Action_Qd_Play_Animation = 16;
    /// Call sdk to quit game
    public static final int Action_Qd_Do_Sdk_Quit = 17;
    // open common login.
    public static final int Action_Qd_Open_Common_Login = 18;
    /// on mission
    public static final int Action_Qd_On_Mission = 21;
    /// Achieve game coin
    public static final int Action_Qd_On_Achieve_Game_Coin = 22;

    //EveryDay_Sign callback
    public static final int Action_Qd_EveryDay_Sign = 165;

    //FisrtRecharge callback
    public static final int Action_Qd_Fisrt_Recharge = 166;

    //Show VIP Dialog callback
    public static final int Action_Qd_Show_VIPDialog = 167;

    //Fisrt create role callback
    public static final int Action_Qd_Fisrt_Create_Role = 168;


    /**
     * pop qq panel
     */
    //用户评论
    public static final int Action_Qd_Pop_Panel_Comment = 50;
    //邀请好友
    public static final int Action_Qd_Pop_Panel_Refer = 51;
    //进入官网
    public static final int Action_Qd_Pop_Panel_Offical = 52;
    //切换账号
    public static final int Action_Qd_Pop_Panel_Switch_Account = 53;

    //open qq vplus(红钻)
    public static final int Action_Qd_On_Open_Qqvplus = 170;

    //调用qq截屏
    public static final int Action_Qd_Get_Screenshot = 171;

    //用户中心
    public static final int Action_Qd_Pop_Panel_UserCenter = 60;


    // on resume
    public static final int Action_Qd_On_Resume = 1000;
    // on pause
    public static final int Action_Qd_On_Pause = 1001;
    // on Destroy
    public static final int Action_Qd_On_Destroy = 1002;
    // on OnActivity Result
    public static final int Action_Qd_On_Activity_Result = 1003;
    // on Create
    public static final int Action_Qd_On_Create = 1004;
    // on Start
    public static final int Action_Qd_On_Start = 1005;
    // on Stop
    public static final int Action_Qd_On_Stop = 1006;
    // on Reatart
    public static final int Action_Qd_On_Restart = 1007;
    // on NewIntent
    public static final int Action_Qd_On_NewIntent = 1008;
    // on Back Pressed
    public static final int Action_Qd_On_BackPressed = 1009;
    // open alvelia page
    public static final int Action_Qd_On_Alvelia = 1100;

    // Create Role
    public static final int Action_Qd_On_Create_Role = 2001;
    // Level up
    public static final int Action_Qd_On_Level_Up = 2002;
    // Enter Server
    public static final int Action_Qd_On_Enter_Server = 2101;
    /**
     * this function is a statistics. not game info action
     */
    // Load Resource
    public static final int Action_Qd_On_Load_Resource = 3000;
    // Login Game
    public static final int Action_Qd_On_Login_Game = 3001;
    // Select Server
    public static final int Action_Qd_On_Select_Server = 3002;

    // yes of select server
    public static final int Action_Ok_SelectServer = 4001;
    // 检查新防沉迷状态
    public static final int Action_Check_Anti = 4002;
    // 进入实名认证
    public static final int Action_Open_Real_View = 4003;
    // 打开支付限额
    public static final int Action_Open_Pay_Limit = 4004;


    //打开新手指导webview
    public static final int Action_Open_Guide_Webview= 4100;
    //注册离线通知
    public static final int Action_Open_Notification=4101;


    /**
     * Returns the Bundle last given to setActivityInstance, in pair with the setter below.
     */
    public Bundle getActivityInstance();

    /**
     * Stores a Bundle that getActivityInstance hands back later.
     */
    public void setActivityInstance(Bundle bundle);

    /**
     * QCentroSDK passes null for args on every call, and null for finishCallback too. It passes
     * null for tableArgs for actions that carry no data. Implementations must accept null in all
     * three for any action code.
     */
    public void doCallFunc(int actionCode, String[] args, Map<String, Object> tableArgs, Runnable finishCallback);

}

package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * Result codes reported to the game through commonCallFunc. Values 22, 1000 and 2001 also appear
 * in IBinderCall with other meanings, so read a code only together with the interface it came
 * from.
 */
public interface ICommonCallback {

    /* Init Result */
    // init success
    public static final int Do_Init_Success = 100;
    // init fail
    public static final int Do_Init_Fail = 101;

    // Login Success
    public static final int Do_Login_Success = 110;
    // Login Fail
    public static final int Do_Login_Fail = 111;
    // Login Progress Timeout
    public static final int Do_Login_Timeout = 112;
    // Login Cancel
    public static final int Do_Login_Cancel = 113;
    // Maybe representation not support userLogin
    public static final int Do_Login_No_Call = 114;

    // Common login success
    public static final int Do_Common_Login_Success = 115;
    /// register Success
    public static final int Do_Register_Success = 116;

    /// Logout success
    public static final int Do_Logout_Success = 120;
    /// Logout fail
    public static final int Do_Logout_Fail = 121;

    /// Sdk in game
    public static final int Do_Platerform_Enter = 130;
    /// sdk can't supply enter platform
    public static final int Do_Platerform_Fail = 131;

    // Game will pause
    public static final int Do_Game_Pause = 140;
    // Game continue
    public static final int Do_Game_Continue = 141;
    // Game exit no loading
    public static final int Do_Game_Exit = 142;
    // User cancel exit
    public static final int Do_Game_Exit_Cancel = 143;
    // Game exit with UI
    public static final int Do_Game_Exit_Confirm = 144;
    // Anti Addiction
    public static final int Do_Anti_Addiction = 150;
    // Real Name register
    public static final int Do_RealName_Register = 151;

    /// Switch Account
    public static final int Do_Switch_Account_Success = 160;
    /**
     * Pairs with Do_Switch_Account_Success (160), following the success/fail numbering used by
     * init, login and logout.
     */
    public static final int Do_Switch_Account_Fail = 161;

    // Pay Success
    public static final int Do_Pay_Success = 1000;
    // Pay Cancel
    public static final int Do_Pay_Cancel = 1001;
    // Pay Fail
    public static final int Do_Pay_Fail = 1002;
    // Change User
    public static final int Do_Change_User = 1100;
    // Send Alvelia data
    public static final int Do_Send_Alvelia_Data = 1200;

    // Callback of Inform Lua
    public static final int Do_Inform_Lua = 22;

    // Callback of RealFace login
    public static final int Do_Real_Face_Success = 1400;
    // Callback of Select server
    public static final int Do_Can_Select_Server = 2001;
    // Callback of Anti Sign
    public static final int Do_Retuen_Anti_Sign = 5001;

    // Check Game vip status
    public static final int Do_Check_Svip = 5004;

    // Login way
    public static final int Do_9377_Login_Way = 5100;
    // 9038_3 unity notify plugin
    public static final int Do_90383_Unity_Send = 5101;

    /**
     * 调用截图发送qq
     */
    // getScreenShot send qq function
    public static final int Do_Get_Screenshot = 5102;

    /**
     * 写入游戏日志
     */
    public static final int Do_Write_Game_Log = 6000;

    /**
     * Callback of show vipDialog
     */
    public static final int Do_VIP_Dialog = 3200;
    /**
     * The request for this is IBinderCall.Action_Open_Pay_Limit (4004), so the result number
     * cannot be worked out from the request number.
     */
    public static final int Do_Return_Pay_Limit = 4000;

    /**
     * Single entry point for every result, so each implementation has to branch on actionCode. The
     * bundle may carry extra data for that code.
     */
    public void commonCallFunc(int actionCode, int code, String msg, Bundle mybundle);

}

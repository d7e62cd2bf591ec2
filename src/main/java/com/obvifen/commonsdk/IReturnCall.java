/*
 * Declares a call that returns its result as a string, selected by an action code.
 */
package com.obvifen.commonsdk;

import java.util.Map;

public interface IReturnCall {
    // check push open or not
    public static final int IReturnCall_Is_CheckPush_Open = 1;

    public String doReturnFunc(int Action_Code, Map<String, Object> tableArgs, String strResult);
}

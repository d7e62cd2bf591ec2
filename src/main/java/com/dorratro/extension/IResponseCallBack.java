/*
 * Callback for a check's outcome: either a failure message or success data.
 */
package com.dorratro.extension;

public interface IResponseCallBack {
    public void onCheckFailed(String msg);
    public void onCheckSuccess(String data);
}

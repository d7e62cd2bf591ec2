/*
 * Uploads a role event such as create role, level up or pay. It merges user and game fields from
 * ObvifenBaseInfo with server and role values from the caller's Bundle, signs the map when a login
 * key is set, and sends it on a new thread. When the open_log switch is "1", the request and
 * response also go to QdUploadLogManager.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.common.utils.Md5;
import cn.obvifen.sdk.entity.ObvifenBaseInfo;
import cn.obvifen.sdk.login.utils.HttpReq;

import java.util.HashMap;
import java.util.Map;

public class RoleStatis {
    public static String AC_CREATE_ROLE = "create_role";
    public static String AC_ROLE_LEVEL_UP = "role_level_up";
    public static String AC_USER_PAY = "user_pay";
    public static String PAY_COUNT = "count";
    /**
     * Holds only the most recent upload thread; each call replaces it.
     */
    private static Thread thread = null;

    public static void sendStatis(final Context mContext, Bundle bundle, final String action) {
        final Map<String, String> roleParams = ObvifenBaseInfo.getInstance().buildRoleStatisParams(mContext);
        final Map<String, String> Info =   new HashMap<String, String>();
        Info.put("ac", action);
        Info.put("game_id", roleParams.get("game_id"));
        Info.put("channel_id", roleParams.get("channel_id"));
        Info.put("userName", roleParams.get("userName"));
        Info.put("userId", roleParams.get("userId"));
        Info.put("severId", bundle.getString(QdSdkManager.SEVER_ID));
        Info.put("severName", bundle.getString(QdSdkManager.SEVER_NAME));
        Info.put("roleId", bundle.getString(QdSdkManager.ROLE_ID));
        Info.put("roleName", bundle.getString(QdSdkManager.ROLE_NAME));
        Info.put("roleLevel", bundle.getString(QdSdkManager.ROLE_LEVEL));
        // Pay events also carry the current time in milliseconds and the count value from the
        // bundle.
        if (AC_USER_PAY.equals(action)) {
            Info.put("time", System.currentTimeMillis() + "");
            Info.put("count", bundle.getString(PAY_COUNT));
        }
        if (null != ObvifenBaseInfo.login_key && !"".equals(ObvifenBaseInfo.login_key)) {
            // The signature covers every field put so far and is stored as ticket, so a field
            // added after this line would not be signed.
            String keysign = Md5.buildSign(Info, ObvifenBaseInfo.login_key);
            Info.put("ticket", keysign);
        }
        thread = new Thread(new Runnable() {
            public void run() {
                String rst = "";
                rst = HttpReq.doRoleStatisRequest(Info);
                // A null response becomes an empty string, so the log call and the open_log upload
                // below never get null.
                if (rst == null) {
                    rst = "";
                }
                Logger.e("doRoleStatisRequest", rst);
                if(QdSdkManager.open_log.equals("1")) {
                    QdUploadLogManager.Upload(mContext, Info.toString(), rst, action);
                }
                if (null != rst && !rst.equals("")) {
                }


            }
        });
        thread.start();
    }
}

/*
 * Holds a game action type and user, role and server details as public fields with no logic.
 */
package com.obvifen.commonsdk;

public class UserData {
    public GAME_ACTION type;
    public String userId;
    public String userName;
    public String roleLevel; //角色等级
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String roleCTime; //角色创建时间

}

/* Stand-in for the channel login and pay SDK (sign-in and billing can't be had here). */
package com.gzyouai.fengniao.sdk.framework;

public class PoolRoleInfo {
    private String roleID, roleLevel, roleSex, roleName, serverID, serverName, callType, custom;

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleSex(String roleSex) {
        this.roleSex = roleSex;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /** 1 role login, 2 role created, 3 level up. */
    public void setCallType(String callType) {
        this.callType = callType;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getCallType() {
        return callType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getCustom() {
        return custom;
    }

    @Override
    public String toString() {
        return "type=" + callType + " role=" + roleID + "/" + roleName + " lvl=" + roleLevel + " sex=" + roleSex
                + " server=" + serverID + "/" + serverName + " custom=" + custom;
    }
}

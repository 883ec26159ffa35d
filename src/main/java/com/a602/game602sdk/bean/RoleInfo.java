/*
 * A plain mutable holder: the game fills it through the setters and the SDK reads it back through
 * the getters. Nothing is checked or defaulted, so a field that is never set stays null. Every
 * value except submitType is text, so levels, balances and times travel in whatever form the game
 * writes them.
 */
package com.a602.game602sdk.bean;

import com.a602.game602sdk.enumtion.SubmitType;

/** The game's role as reported to the SDK server (HttpUtils.postRoleInfor). */
public class RoleInfo {
    /**
     * One of CREATE_ROLE, LOGIN_GAME or UPLEVEL_ROLE, telling the report why it is sent; it stays
     * null until it is set.
     */
    private SubmitType submitType;
    /**
     * balance, power, roleLevel and vipLevel are strings, so a number such as 1200 is set as
     * "1200".
     */
    private String balance;
    private String balanceID;
    private String balancename;
    /**
     * createTime, uplevelTime and roleTime are text too; the class fixes no unit or format for
     * them.
     */
    private String createTime;
    /**
     * Party, profession, zone and server each come as an id and a name, which are set and read
     * separately.
     */
    private String partyid;
    private String partyName;
    private String power;
    private String professionid;
    private String professionName;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String uplevelTime;
    private String vipLevel;
    /**
     * Zone and server are separate pairs, so a game that has only one of them can leave the other
     * null.
     */
    private String zoneId;
    private String zoneName;
    private String serverId;
    private String serverName;
    private String roleTime;

    public SubmitType getSubmitType() {
        return submitType;
    }

    /**
     * A later call replaces the earlier value; the same holds for every setter.
     */
    public void setSubmitType(SubmitType submitType) {
        this.submitType = submitType;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalanceID() {
        return balanceID;
    }

    public void setBalanceID(String balanceID) {
        this.balanceID = balanceID;
    }

    public String getBalancename() {
        return balancename;
    }

    public void setBalancename(String balancename) {
        this.balancename = balancename;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPartyid() {
        return partyid;
    }

    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getProfessionid() {
        return professionid;
    }

    public void setProfessionid(String professionid) {
        this.professionid = professionid;
    }

    public String getProfessionName() {
        return professionName;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUplevelTime() {
        return uplevelTime;
    }

    public void setUplevelTime(String uplevelTime) {
        this.uplevelTime = uplevelTime;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleTime() {
        return roleTime;
    }

    public void setRoleTime(String roleTime) {
        this.roleTime = roleTime;
    }
}

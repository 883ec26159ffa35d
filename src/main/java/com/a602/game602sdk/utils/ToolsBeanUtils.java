package com.a602.game602sdk.utils;

import com.a602.game602sdk.bean.GameUserBean;
import com.a602.game602sdk.bean.RoleInfo;
import com.a602.game602sdk.bean.Statistic;

/** The SDK's current beans: the start-up report, the signed-in user, the reported role. */
public class ToolsBeanUtils {
    private static ToolsBeanUtils tools;
    private Statistic statistic;
    private RoleInfo roleInfo;
    private GameUserBean gameUserBean;

    private ToolsBeanUtils() {
    }

    public static synchronized ToolsBeanUtils getIntence() {
        if (tools == null) {
            tools = new ToolsBeanUtils();
        }
        return tools;
    }

    /** The action of the SDK's local broadcasts (Game602Sdk.setAction). */
    public String getCastName() {
        return "com.a602.game602sdk.ACTION";
    }

    public Statistic getStatistic() {
        return statistic;
    }

    public void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    /** The signed-in user (null before the first sign-in). */
    public GameUserBean getGameUserBean() {
        return gameUserBean;
    }

    public void setGameUserBean(GameUserBean gameUserBean) {
        this.gameUserBean = gameUserBean;
    }
}

package com.bridavo.authentication.contants;

/**
 * 消息队列的tag配置
 *
 */
public final class MQTagConstants {

    /** 私有化类中默认构造函数 */
    private MQTagConstants() {
    }

    /** 消息队列登陆的tag */
    public static final String USER_LOGIN_DATA = "user_login_data";

    /** 消息队列访问统计的tag */
    public static final String APP_VISIT_DATA = "app_visit_data";

    /** 消息队列登出的tag */
    public static final String USER_LOGOUT = "user_logout";
}

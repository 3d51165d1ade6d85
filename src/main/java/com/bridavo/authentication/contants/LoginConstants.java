/*
 * Holds the string keys used by login: a session attribute name, a forwarded-IP header name,
 * message keys for login, parameter and disabled-user errors, and a header name.
 */
package com.bridavo.authentication.contants;

/**
 * 登陆常量类
 *
 */
public class LoginConstants {

    /**
     * 私有化类中默认构造函数
     */
    private LoginConstants() {
    }

    /**
     * session中存放的用户数据和权限数据key
     */
    public static final String SPRING_SECURITY_CONTEXT = "SPRING_SECURITY_CONTEXT";

    /**
     * ip
     */
    public static final String HTTP_X_FORWARDED_FOR = "X-Forwarded-For";

    /**
     * 登陆失败的国际化key
     */
    public static final String ERR_LOGIN = "error.login";

    /**
     * Message keys resolved like the other error keys. The client_id and client_secret variants
     * name the parameter at fault.
     */
    public static final String ERR_PARAM = "error.param";

    public static final String ERR_PARAM_CLIENT_ID = "error.param.client_id";

    public static final String ERR_PARAM_CLIENT_SECRET = "error.param.client_secret";

    public static final String ERR_USER_DISABLE = "error.user.disable";

    /**
     * 登陆认证header
     */
    public static final String LOGIN_AUTHENTICICATION_HEADER = "login-security-count";
}

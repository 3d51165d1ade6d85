/*
 * Defines Redis key names and templates for login state. Keys ending in a colon are prefixes that
 * callers concatenate with an id. Keys containing %s are String.format templates:
 * LOGIN_DISABLE_USER formatted with "a" and "b" gives login_disable_user_a:b. Two-placeholder
 * templates need two arguments, and passing only one makes String.format throw
 * MissingFormatArgumentException.
 */
package com.bridavo.authentication.contants;

/**
 * redis常量
 */
public class RedisKey {


    private RedisKey() {
    }

    /**
     * sessionId对应的token的key
     */
    public static final String OAUTH_SESSION_PREFIX = "auth_session_token:";

    /**
     * sessionId对应的refreshToken的key
     */
    public static final String OAUTH_SESSION_REFRESH_TOKEN_PREFIX = "auth_session_refresh_token:";

    /** token对应的用户信息key */
    public static final String OAUTH_USER_SESSION = "user_session";

    /**
     * 省平台认证token对应的用户信息key
     */
    public static final String OAUTH_PM_USER_SESSION = "pm_user_session";

    /**
     * 登录失败达到一定次数，禁用账号前缀
     */
    public static final String LOGIN_DISABLE_USER = "login_disable_user_%s:%s";

    /**
     * 在多少分钟恶意登陆的key
     */
    public static final String LOGIN_MALICE_USER = "login_malice_user_%s:%s";

    /**
     * 在多少分钟破译登陆的key（登陆失败达到一定次数，禁用账户的场景）
     */
    public static final String LOGIN_CRACK_USER = "login_crack_user_%s:%s";

    /**
     * 休眠用户登陆key
     */
    public static final String LOGIN_SECURE_SLEEP_USER = "login_secure_sleep_user:%s";

    /**
     * 安全网认证key
     */
    public static final String LOGIN_SECURE_NET = "login_secure_net:%s";

    /**
     * app双向登录认证key
     */
    public static final String LOGIN_SECURE_APP_DOUBLE = "login_secure_app:%s";

    /**
     * app双向登录认证后的key，设置过期时间
     */
    public static final String LOGIN_SECURE_APP_DOUBLE_AUTHENTICATED = "login_secure_app_authenticated_%s:%s";

    /**
     * 查询系统参数key
     */
    public static final String SYSTEM_PARAM = "sys_param:%s";

    /**
     * 多场景认证，客户端轮训结果key
     */
    public static final String LOGIN_AUTHENTICATION_SESSION = "login_authentication_session:%s";

    /**
     * A fixed key with no id part, unlike the templates above.
     */
    public static final String CAS_PARAM = "cas_param";

    /**
     * Prefixes like the session ones: the caller appends an identifier after the colon.
     */
    public static final String PHONE_CAPTCHA = "phone_captcha:";

    public static final String EMAIL_CAPTCHA = "email_captcha:";


}

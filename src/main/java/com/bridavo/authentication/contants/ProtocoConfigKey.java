/*
 * Collects the configuration keys for a third-party login integration. They cover the button,
 * server, login, logout and ticket validation addresses, the two provincial platform login
 * endpoints, the attribute that identifies a user, and proxy host, port and credentials. Most
 * values are lowercase snake-case keys. The user identity key is the uppercase ID_NUMBER.
 */
package com.bridavo.authentication.contants;

/**
 * 第三方对接的配置key
 */
public class ProtocoConfigKey {

    /**
     * Private constructor, so only the static keys are used.
     */
    private ProtocoConfigKey() {
    }

    /**
     * 第三方登录按钮地址
     */
    public static final String CAS_BTN = "cas_btn";

    /**
     * 认证服务器地址
     */
    public static final String CAS_HOST = "cas_host";

    /**
     * 登录跳转地址
     */
    public static final String CAS_LOGIN = "cas_login";

    /**
     * 登出地址
     */
    public static final String CAS_LOGOUT = "cas_logout";

    /**
     * 登录认证地址
     */
    public static final String CAS_SERVICE_VALIDATE = "cas_service_validate";

    /**
     * 省平台PC端登录接口
     */
    public static final String CAS_ZY_PC_LOGIN = "cas_zy_pc_login";

    /**
     * 省平台H5端登录接口
     */
    public static final String CAS_ZY_H5_LOGIN = "cas_zy_h5_login";

    /**
     * 认证用户的唯一标识
     */
    public static final String CAS_USER_IDENTITY = "ID_NUMBER";

    /**
     * 代理IP
     */
    public static final String PROXY_HOST = "proxy_host";

    /**
     * 代理port
     */
    public static final String PROXY_PORT = "proxy_port";

    /**
     * 代理用户名
     */
    public static final String PROXY_USER_NAME = "proxy_user_name";

    /**
     * 代理密码
     */
    public static final String PROXY_PWD = "proxy_pwd";
}

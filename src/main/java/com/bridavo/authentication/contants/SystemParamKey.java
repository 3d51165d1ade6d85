/*
 * Names the system parameters the authentication service reads. They cover login throttling
 * windows and thresholds, sleep count, the third-party button, three authentication scenes and
 * user self-activation. The eight login_malice and login_crack keys match one-to-one the constants
 * of the same names in SystemParamDefaultValue. Each scene has a system-side switch key and a
 * user-side status key ending in _authentication.
 */
package com.bridavo.authentication.contants;

/**
 * 系统参数key
 */
public class SystemParamKey {

    /**
     * Each unit key pairs with the count key of the same prefix.
     */
    public static final String LOGIN_MALICE_UNIT = "login_malice_unit";

    public static final String LOGIN_MALICE_UNIT_COUNT = "login_malice_unit_count";

    public static final String LOGIN_MALICE_DISABLE_UNIT = "login_malice_disable_unit";

    public static final String LOGIN_MALICE_DISABLE_UNIT_COUNT = "login_malice_disable_unit_count";

    public static final String LOGIN_CRACK_UNIT = "login_crack_unit";

    public static final String LOGIN_CRACK_UNIT_COUNT = "login_crack_unit_count";

    public static final String LOGIN_CRACK_DISABLE_UNIT = "login_crack_disable_unit";

    public static final String LOGIN_CRACK_DISABLE_UNIT_COUNT = "login_crack_disable_unit_count";

    /**
     * Neither this key nor THIRD_PROTOCOL_BTN has a constant in SystemParamDefaultValue.
     */
    public static final String SLEEP_COUNT = "sleep_count";

    public static final String THIRD_PROTOCOL_BTN = "third_protocol_btn";

    /**
     * 场景安全网，系统参数key
     */
    public static final String SCENE_SECURE_NET = "scene_secure_net";

    /**
     * 场景app双向认证，系统参数key
     */
    public static final String SCENE_APP_DOUBLE_CHECK = "scene_app_double_check";

    /**
     * 场景休眠用户确认，系统参数key
     */
    public static final String SCENE_SLEEP_USER = "scene_sleep_user";

    /**
     * 场景安全网，用户侧认证状态key
     */
    public static final String SCENE_SECURE_NET_AUTHENTICATION = "scene_secure_net_authentication";

    /**
     * 场景app双向认证，用户侧认证状态key
     */
    public static final String SCENE_APP_DOUBLE_CHECK_AUTHENTICATION = "scene_app_double_check_authentication";

    /**
     * 场景休眠用户确认，用户侧认证状态key
     */
    public static final String SCENE_SLEEP_USER_AUTHENTICATION = "scene_sleep_user_authentication";

    /**
     * 用户方自激活 系统参数key
     */
    public static final String USER_ACTIVE_BTN = "user_active";

    /**
     * Private constructor, so the class only holds constants.
     */
    private SystemParamKey() {
    }

}

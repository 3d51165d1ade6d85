/*
 * Default values for the login throttling parameters named in SystemParamKey, stored as unit and
 * count pairs.
 */
package com.bridavo.authentication.contants;

/**
 * 系统参数默认值
 */
public class SystemParamDefaultValue {

    private SystemParamDefaultValue() {
    }

    /**
     * Each unit constant holds a single-letter code, and the count constant with the matching name
     * holds its number.
     */
    public static final Integer LOGIN_MALICE_UNIT_COUNT_VALUE = 200;

    public static final String LOGIN_MALICE_UNIT_VALUE = "H";

    public static final String LOGIN_MALICE_DISABLE_UNIT_VALUE = "M";

    public static final Integer LOGIN_MALICE_DISABLE_UNIT_COUNT_VALUE = 5;

    public static final String LOGIN_CRACK_UNIT_VALUE = "H";

    public static final Integer LOGIN_CRACK_UNIT_COUNT_VALUE = 5;

    public static final String LOGIN_CRACK_DISABLE_UNIT_VALUE = "M";

    public static final Integer LOGIN_CRACK_DISABLE_UNIT_COUNT_VALUE = 5;
}

/*
 * Maps single-letter or two-letter time-unit codes, as used in configuration values, to enum
 * constants.
 */
package com.bridavo.authentication.enums;

public enum UnitEnum {
    YEAR("Y"),
    /**
     * Uses "MO" so that months are kept apart from MINUTES, which uses "M".
     */
    MONTH("MO"),
    WEEK("W"),
    DAY("D"),
    HOUR("H"),
    MINUTES("M"),
    SECONDS("S"),
    ;

    private String code;

    UnitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Exact, case-sensitive match, so "m" returns null rather than MINUTES.
     */
    public static UnitEnum getByCode(String code) {
        for (UnitEnum v : values()) {
            if (v.getCode().equals(code)) {
                return v;
            }
        }
        return null;
    }

}

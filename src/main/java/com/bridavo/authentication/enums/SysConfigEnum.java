/*
 * Lists system configuration items by six-digit string code, each paired with a Chinese
 * description of what the value means and its allowed values. getByCode maps a stored code back to
 * its constant and returns null when the code is unknown.
 */
package com.bridavo.authentication.enums;

public enum SysConfigEnum {

    CODE_000001("000001", "是否开启审计功能(0-不开启，1-开启)"),
    CODE_000002("000002","手机验证码有效时长"),

    CODE_000003("000003","单位时间内恶意认证次数"),
    CODE_000004("000004","恶意认证单位时间次数的单位(M-次/分钟 H-次/时 D-次/天)"),
    /**
     * Per its description, the value -1 stands for a permanent ban; the unit is given by
     * CODE_000006.
     */
    CODE_000005("000005","恶意认证禁用时长(-1-表示永久)"),
    CODE_000006("000006","恶意认证禁用时长单位(D-天 H-时 M-分 S-秒)"),

    /**
     * Items 000007 to 000010 mirror 000003 to 000006 for a second counter: count, count unit, ban
     * length and ban unit.
     */
    CODE_000007("000007","单位时间内暴力破解次数"),
    CODE_000008("000008","暴力破解单位之间次数的单位(M-次/分钟 H-次/时 D-次/天)"),
    CODE_000009("000009","暴力破解禁用时长(-1-表示永久)"),
    CODE_000010("000010","暴力破解禁用时长单位(D-天 H-时 M-分 S-秒)"),

    CODE_000011("000011","休眠账号判定时长（单位：天）"),

    CODE_000012("000012","是否对接第三方身份认证系统(0-不允许，1-允许)"),

    CODE_000013("000013","是否启用非校园网登录二次认证方式(0-不开启，1-开启)"),
    CODE_000014("000014","是否启用应用二次认证方式(0-不开启，1-开启)"),
    CODE_000015("000015","是否启用休眠账号认证方式(0-不开启，1-开启)"),

    CODE_000016("000016","非校园网登录二次认证方式"),
    CODE_000017("000017","应用二次认证方式"),
    CODE_000018("000018","休眠账号二次认证方式"),
    CODE_000019("000019","是否启用账户账户激活(0-不开启，1-开启)");

    private String code;
    private String name;

    SysConfigEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Matching is exact on the zero-padded string, so "1" does not find CODE_000001 and returns
     * null. A null code also returns null.
     */
    public static SysConfigEnum getByCode(String code) {
        for (SysConfigEnum v : values()) {
            if (v.getCode().equals(code)) {
                return v;
            }
        }
        return  null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}

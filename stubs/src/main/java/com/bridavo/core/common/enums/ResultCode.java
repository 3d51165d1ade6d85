// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.enums;

/**
 * Result codes of the platform's responses: SUCCESS is 200 and FAIL is 500.
 */
public enum ResultCode {
    SUCCESS(200, "成功"),
    FAIL(500, "失败"),
    LOGIN_ERROR(10001, "登录失败"),
    INVALID_GRANT(10002, "用户名或密码错误"),
    INVALID_VERIFICATION_CODE(10003, "授权码无效"),
    INSUFFICIENT_SCOPE(10004, "没有该应用的访问权限"),
    OAUTH2_TOKEN_INVALID(10005, "令牌无效"),
    OAUTH2_TOKEN_EXPIRED(10006, "令牌已过期"),
    SECONDARY_CERTFICATION(10007, "需要二次认证"),
    USER_NOT_ACTIVE(10008, "用户未激活"),
    USER_NOT_EXIST(10009, "用户不存在"),
    CLIENT_NOT_EXIST(10010, "客户端不存在");

    private final Integer code;
    private final String msg;

    ResultCode(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

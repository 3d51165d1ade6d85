// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.response;

import com.bridavo.core.common.enums.ResultCode;

/**
 * Builds ResponseResult bodies.
 */
public final class ResponseResultBuilder {

    private ResponseResultBuilder() {
    }

    public static <T> ResponseResult<T> success(T data) {
        return build(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg(), data);
    }

    public static <T> ResponseResult<T> success(T data, ResultCode resultCode, String sysCode) {
        ResponseResult<T> result = build(resultCode.getCode(), resultCode.getMsg(), data);
        result.setSysCode(sysCode);
        return result;
    }

    public static <T> ResponseResult<T> fail(Integer code, String msg, T data) {
        return build(code, msg, data);
    }

    public static <T> ResponseResult<T> fail(ResultCode resultCode, T data) {
        return build(resultCode.getCode(), resultCode.getMsg(), data);
    }

    public static <T> ResponseResult<T> fail(T data, ResultCode resultCode, String sysCode) {
        ResponseResult<T> result = build(resultCode.getCode(), resultCode.getMsg(), data);
        result.setSysCode(sysCode);
        return result;
    }

    private static <T> ResponseResult<T> build(Integer code, String msg, T data) {
        ResponseResult<T> result = new ResponseResult<>();
        result.setCode(code);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }
}

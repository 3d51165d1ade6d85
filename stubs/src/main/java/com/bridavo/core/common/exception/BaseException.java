// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.exception;

import com.bridavo.core.common.enums.ResultCode;

/**
 * Runtime exception carrying a result code and its message.
 */
public class BaseException extends RuntimeException {
    private final Integer code;
    private final String msg;

    public BaseException(ResultCode resultCode) {
        this(resultCode.getCode(), resultCode.getMsg());
    }

    public BaseException(Integer code, String msg) {
        super(msg);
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

// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.exception;

import com.bridavo.core.common.enums.ResultCode;

/**
 * An expected failure: msg is a message key (or ready text) and args its arguments; the code is
 * FAIL unless given.
 */
public class BusinessException extends BaseException {
    private final Object[] args;

    public BusinessException(String msg) {
        this(ResultCode.FAIL.getCode(), msg, new Object[0]);
    }

    public BusinessException(String msg, Object... args) {
        this(ResultCode.FAIL.getCode(), msg, args);
    }

    public BusinessException(Integer code, String msg) {
        this(code, msg, new Object[0]);
    }

    public BusinessException(Integer code, String msg, Object... args) {
        super(code, msg);
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }
}

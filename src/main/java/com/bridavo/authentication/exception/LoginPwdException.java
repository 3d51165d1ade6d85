/*
 * Business exception for login password errors; it passes every argument unchanged to the
 * BusinessException constructor with the same shape.
 */
package com.bridavo.authentication.exception;

import com.bridavo.core.common.exception.BusinessException;

/**
 * 登录密码异常
 */
public class LoginPwdException extends BusinessException {

  public LoginPwdException(Integer code, String msg) {
    super(code, msg);
  }

  public LoginPwdException(Integer code, String msg, Object... args) {
    super(code, msg, args);
  }

  public LoginPwdException(String msg) {
    super(msg);
  }

  /**
   * A call with only a message picks the single-argument overload, not this varargs one.
   */
  public LoginPwdException(String msg, Object... args) {
    super(msg, args);
  }
}

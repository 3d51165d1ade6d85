/*
 * Signals that an application's second authentication passed, carrying only a message.
 */
package com.bridavo.authentication.exception;

import com.bridavo.core.common.exception.BusinessException;

/**
 * 应用二次认证成功
 */
public class AppCertificationSuccessException extends BusinessException {

  public AppCertificationSuccessException(String msg) {
    super(msg);
  }
}

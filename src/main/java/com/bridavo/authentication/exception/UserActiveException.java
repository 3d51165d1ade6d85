/*
 * Carries a message plus the user data the client needs to activate the account.
 */
package com.bridavo.authentication.exception;

import com.bridavo.core.common.exception.BusinessException;

import java.util.Map;

/**
 * 用户未激活异常，携带激活所需的用户数据
 */
public class UserActiveException extends BusinessException {

  public UserActiveException(String msg, Map<String, Object> data) {
    super(msg, data);
  }
}

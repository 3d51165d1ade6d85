/*
 * Carries a message plus a data map describing how the second authentication must be done.
 */
package com.bridavo.authentication.exception;

import com.bridavo.core.common.exception.BusinessException;

import java.util.Map;

/**
 * 需要二次认证异常，携带场景的认证方式等数据
 */
public class SecondaryCertificationException extends BusinessException {

  public SecondaryCertificationException(String msg, Map<String, Object> data) {
    super(msg, data);
  }
}

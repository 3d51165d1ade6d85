/*
 * Fallback for LogServiceProvider: it logs the failure cause, then returns an implementation whose
 * recordLog returns a fail result with a localized message.
 */
package com.bridavo.authentication.feign.fallback;

import com.bridavo.authentication.feign.LogServiceProvider;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.log.beans.OperateLogRequest;

import feign.hystrix.FallbackFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 日志服务的熔断器
 */
@Component
public class LogServiceFallbackFactory implements FallbackFactory<LogServiceProvider> {

  private static final Logger log = LoggerFactory.getLogger(LogServiceFallbackFactory.class);

  @Autowired
  private LocaleMessage localeMessage;

  @Override
  public LogServiceProvider create(Throwable throwable) {
    // The log runs once per create call, not on each recordLog of the returned object.
    log.warn("fallback reason was:", throwable);
    return new LogServiceProvider() {
      @Override
      public ResponseResult recordLog(OperateLogRequest logRequest) {
        // The log request is dropped and not retried; callers only see the fail status and the
        // message resolved from "feign.log-service.invalid".
        return ResponseResultBuilder.fail(null, ResultCode.FAIL,
                localeMessage.getMessage("feign.log-service.invalid"));
      }
    };

  }
}

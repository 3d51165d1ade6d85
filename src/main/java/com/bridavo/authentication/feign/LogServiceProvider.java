/*
 * Feign client that sends operation logs to the log center service. On failure,
 * LogServiceFallbackFactory supplies the response.
 */
package com.bridavo.authentication.feign;

import com.bridavo.authentication.config.FeignConfig;
import com.bridavo.authentication.feign.fallback.LogServiceFallbackFactory;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.log.beans.OperateLogRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 日志服务的 feign 客户端
 */
@FeignClient(name = "log-center-service", configuration = FeignConfig.class,
    fallbackFactory = LogServiceFallbackFactory.class)
public interface LogServiceProvider {

  /**
   * Sends the request as the POST body. The response is an untyped ResponseResult, so callers get
   * no typed payload back.
   */
  @PostMapping("/operate-logs")
  ResponseResult recordLog(@RequestBody OperateLogRequest logRequest);

}

/*
 * Feign client for the authorization center service. It checks a user's access to an application
 * and lists the application ids in a tenant that need second-factor checks. Each call is an HTTP
 * GET whose arguments go as query parameters.
 */
package com.bridavo.authentication.feign;

import com.bridavo.authentication.config.FeignConfig;
import com.bridavo.authentication.feign.fallback.AuthorizationServiceFallbackFactory;
import com.bridavo.core.common.response.ResponseResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "authorization-center-service", configuration = FeignConfig.class,
    fallbackFactory = AuthorizationServiceFallbackFactory.class)
public interface AuthorizationCenterProvider {


  /**
   * 调用授权中心接口，判断用户的应用权限
   */
  @GetMapping("/user-auth/app")
  ResponseResult userAppAuth(@RequestParam("tenantId") String tenantId,
      @RequestParam("userId") String userId, @RequestParam("clientId") String clientId);


  /**
   * 列举某租户下需要二次认证的应用
   *
   * @param tenantId 租户id
   * @return 需要二次认证的应用id
   */
  @GetMapping("/application/second-certify")
  ResponseResult<List<String>> listSecondCertifyAppIds(@RequestParam("tenantId") String tenantId);


}

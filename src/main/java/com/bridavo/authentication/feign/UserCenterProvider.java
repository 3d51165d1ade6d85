package com.bridavo.authentication.feign;

import com.bridavo.authentication.config.FeignConfig;
import com.bridavo.authentication.feign.fallback.UserCenterFallbackFactory;
import com.bridavo.uc.api.UserCenterApi;

import org.springframework.cloud.openfeign.FeignClient;

/**
 * 用户中心的feign 客户端
 */
@FeignClient(name = "user-center-service", configuration = FeignConfig.class,
    fallbackFactory = UserCenterFallbackFactory.class)
public interface UserCenterProvider extends UserCenterApi {

}

/*
 * Supplies fallback behaviour for AuthorizationCenterProvider. create receives the failure cause
 * and logs it at warn level. It then returns an anonymous implementation whose methods ignore
 * their arguments and return a fail result that holds a localized message.
 */
package com.bridavo.authentication.feign.fallback;

import com.bridavo.authentication.feign.AuthorizationCenterProvider;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import feign.hystrix.FallbackFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AuthorizationServiceFallbackFactory
    implements FallbackFactory<AuthorizationCenterProvider> {

  private static final Logger log =
      LoggerFactory.getLogger(AuthorizationServiceFallbackFactory.class);

  @Autowired
  private LocaleMessage localeMessage;

  @Override
  public AuthorizationCenterProvider create(Throwable throwable) {
    // Passing the throwable as the last argument makes SLF4J log its stack trace; the message has
    // no placeholder.
    log.warn("fallback reason was:", throwable);
    return new AuthorizationCenterProvider() {

      @Override
      public ResponseResult userAppAuth(String tenantId, String userId, String clientId) {
        // The data is null, so callers must check the result status before using any payload.
        return ResponseResultBuilder.fail(null, ResultCode.FAIL,
            localeMessage.getMessage("feign.authorization-center.invalid"));
      }

      @Override
      public ResponseResult<List<String>> listSecondCertifyAppIds(String tenantId) {
        // Returns null data instead of an empty list, so callers that read the list without
        // checking the status will get null.
        return ResponseResultBuilder.fail(null, ResultCode.FAIL,
            localeMessage.getMessage("feign.authorization-center.invalid"));
      }

    };
  }

}

/*
 * Adds user details to each issued OAuth2 access token. It takes the SystemUser from the
 * authentication and copies its tenant, ID, number, name, status, account number and login source
 * into the token's additional information map. Those entries are returned to the client alongside
 * the token value.
 */
package com.bridavo.authentication.oauth2;

import com.bridavo.authentication.entity.SystemUser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.stereotype.Component;

/**
 * Token增强
 */
@Component
public class CustomTokenEnhancer implements TokenEnhancer {
    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {

        // This needs the principal to be a SystemUser and the token to be a
        // DefaultOAuth2AccessToken; otherwise the casts throw ClassCastException.
        SystemUser user = (SystemUser) authentication.getPrincipal();
        // Each key here becomes an extra field name in the token response, and the whole map
        // replaces any additional information already on the token.
        Map<String, Object> additionalInfo = new HashMap<>();

        additionalInfo.put("tenantId",user.getTenantId());
        additionalInfo.put("id",user.getId());
        additionalInfo.put("userNumber",user.getUserNumber());
        additionalInfo.put("userName",user.getUserName());
        additionalInfo.put("userStatus",user.getUserStatus());
        additionalInfo.put("accountNumber" , user.getAccountNumber());
        additionalInfo.put("loginSrc" , user.getLoginSrc());

        ((DefaultOAuth2AccessToken) accessToken).setAdditionalInformation(additionalInfo);
        return accessToken;
    }
}

package com.bridavo.authentication.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

public interface ILoginService {

    /**
     * Overloads take the principal as an Authentication, a string, or a login type plus account.
     */
    void checkScene(HttpServletRequest request, Authentication authentication, Integer type, String tenantId);

    void checkScene(HttpServletRequest request, String authentication, Integer type, String tenantId);

    void checkScene(HttpServletRequest request, String loginType, String account, String tenantId);

    /**
     * Builds an Authentication from an account name, without a password argument.
     */
    Authentication oauth2Account(Integer type, String account, String tenantId, String clientId);

    void oauth2Login(HttpServletRequest request, Integer type, Authentication authentication, String tenantId);

    /**
     * Single variants differ by name only; the signatures match the plain login.
     */
    void oauth2SingleLogin(HttpServletRequest request, Integer type, Authentication authentication, String tenantId);

    /**
     * WithSecure variants add the secure step, which takes the request, user ID and tenant.
     */
    void oauth2SingleLoginWithSecure(HttpServletRequest request, Integer type, Authentication authentication, String tenantId);

    void oauth2AccountLogin(HttpServletRequest request, Integer type, String account, String tenantId, String clientId);

    void oauth2AccountSingleLogin(HttpServletRequest request, Integer type, String account, String tenantId, String clientId);

    void oauth2AccountSingleLoginWithSecure(HttpServletRequest request, Integer type, String account, String tenantId, String clientId);

    /**
     * Third-party logins take no client ID, unlike the account logins.
     */
    void oauth2ThirdLogin(HttpServletRequest request, Integer type, String account, String tenantId);

    void oauth2ThirdSingleLogin(HttpServletRequest request, Integer type, String account, String tenantId);

    void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer type, String account, String tenantId);

    void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer type, Authentication authentication, String tenantId);

    void recordAppVisit(String tenantId, String userId, String clientId);

    /**
     * Takes a user ID and login type, with no request, so it can run outside a web request.
     */
    void singleUserLogin(String tenantId, String userId, Integer loginType, String clientId);

    void secure(HttpServletRequest request, String userId, String tenantId);

    /**
     * Attaches the Authentication to the session of the given request.
     */
    void session(HttpServletRequest request, Authentication authentication);
}

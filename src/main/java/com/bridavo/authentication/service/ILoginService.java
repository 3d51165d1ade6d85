package com.bridavo.authentication.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

public interface ILoginService {

    /**
     * Overloads take the principal as an Authentication or a user ID, or an app ID plus user ID.
     */
    void checkScene(HttpServletRequest request, Authentication authentication, Integer loginSrc, String tenantId);

    void checkScene(HttpServletRequest request, String userId, Integer loginSrc, String tenantId);

    void checkScene(HttpServletRequest request, String appId, String userId, String tenantId);

    /**
     * Builds an Authentication from an account name and its password.
     */
    Authentication oauth2Account(Integer loginSrc, String account, String password, String tenantId);

    void oauth2Login(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId);

    /**
     * Single variants differ by name only; the signatures match the plain login.
     */
    void oauth2SingleLogin(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId);

    /**
     * WithSecure variants add the secure step, which takes the request, user ID and tenant.
     */
    void oauth2SingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId);

    void oauth2AccountLogin(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId);

    void oauth2AccountSingleLogin(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId);

    void oauth2AccountSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId);

    /**
     * Third-party logins take a user ID instead of an account and password.
     */
    void oauth2ThirdLogin(HttpServletRequest request, Integer loginSrc, String userId, String tenantId);

    void oauth2ThirdSingleLogin(HttpServletRequest request, Integer loginSrc, String userId, String tenantId);

    void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, String userId, String tenantId);

    void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId);

    void recordAppVisit(String appId, String userId, String tenantId);

    /**
     * Takes a session ID, user ID and login source, with no request, so it can run outside a web
     * request.
     */
    void singleUserLogin(String sessionId, String userId, Integer loginSrc, String tenantId);

    void secure(HttpServletRequest request, String userId, String tenantId);

    /**
     * Attaches the Authentication to the session of the given request.
     */
    void session(HttpServletRequest request, Authentication authentication);
}

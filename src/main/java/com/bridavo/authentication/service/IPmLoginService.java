package com.bridavo.authentication.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

public interface IPmLoginService {

    /**
     * Unlike ILoginService, no client ID is passed.
     */
    Authentication oauth2Account(Integer type, String account, String tenantId);

    void oauth2AccountLogin(HttpServletRequest request, Integer type, String account, String tenantId);

    void oauth2AccountSingleLogin(HttpServletRequest request, Integer type, String account, String tenantId);

    /**
     * Takes a tenant, user and login type only, no client ID.
     */
    void singleUserLogin(String tenantId, String userId, Integer loginType);

    void session(HttpServletRequest request, Authentication authentication);
}

package com.bridavo.authentication.service;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

public interface IPmLoginService {

    /**
     * Unlike ILoginService, no tenant ID is passed.
     */
    Authentication oauth2Account(Integer loginSrc, String account, String password);

    void oauth2AccountLogin(HttpServletRequest request, Integer loginSrc, String account, String password);

    void oauth2AccountSingleLogin(HttpServletRequest request, Integer loginSrc, String account, String password);

    /**
     * Takes a session ID, user ID and login source only, no tenant ID.
     */
    void singleUserLogin(String sessionId, String userId, Integer loginSrc);

    void session(HttpServletRequest request, Authentication authentication);
}

package com.bridavo.authentication.service;

public interface IClearService {
    void clearSession(String userId);
    /**
     * Overload that clears one login source only.
     */
    void clearSession(String userId, Integer loginSrc);
    void clearSessionToken(String sessionId);
    void clearToken(String token);
    void clearRefreshToken(String refreshToken);
}

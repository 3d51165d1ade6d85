/*
 * Declares the same five session, token and refresh-token clearing signatures as IClearService, as
 * a separate interface.
 */
package com.bridavo.authentication.service;

public interface IPmClearService {
    void clearSession(String userId);
    void clearSession(String userId, Integer loginSrc);
    void clearSessionToken(String sessionId);
    void clearToken(String token);
    void clearRefreshToken(String refreshToken);
}

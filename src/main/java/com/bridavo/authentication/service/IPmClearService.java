package com.bridavo.authentication.service;

public interface IPmClearService {
    void clearSession(String userId);
    /**
     * Same contract as IClearService, but a separate bean.
     */
    void clearSession(String userId, Integer type);
    void clearSessionToken(String userId);
    void clearToken(String userId);
    void clearRefreshToken(String userId);
}

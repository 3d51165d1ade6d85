package com.bridavo.authentication.service;

public interface IClearService {
    void clearSession(String userId);
    /**
     * Overload that also takes a type argument.
     */
    void clearSession(String userId, Integer type);
    void clearSessionToken(String userId);
    void clearToken(String userId);
    void clearRefreshToken(String userId);
}

/*
 * Logs a user out by removing their Redis-backed Spring Session and the OAuth2 tokens tied to it.
 * A Redis hash maps "loginSrc_userId" to a session id. Two Redis sets per session list that
 * session's access and refresh token values. clearSession walks from user to session to tokens,
 * removing each one, then deletes the indexes.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.bridavo.authentication.contants.MQTagConstants;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.enums.LoginSrcEnum;
import com.bridavo.authentication.mq.MQTemplate;
import com.bridavo.authentication.service.IClearService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.session.data.redis.RedisIndexedSessionRepository;
import org.springframework.stereotype.Service;

@Service
public class ClearServiceImpl implements IClearService {

    @Autowired
    private TokenStore tokenStore;

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private RedisIndexedSessionRepository redisIndexedSessionRepository;

    @Autowired
    private MQTemplate mqTemplate;

    @Override
    public void clearSession(String userId) {
        // The clear runs once for each of the three login sources, and each run sends its own
        // logout message, so one call produces three USER_LOGOUT messages.
        clearSession(userId, LoginSrcEnum.PC.getCode());
        clearSession(userId, LoginSrcEnum.PHONE.getCode());
        clearSession(userId, LoginSrcEnum.TERMINAL.getCode());
    }

    @Override
    public void clearSession(String userId, Integer loginSrc) {
        // 从缓存table中，获取sessionId
        Object redisSessionId = redisTemplate.opsForHash().get(RedisKey.OAUTH_USER_SESSION, loginSrc + "_" + userId);
        // 如果sessionId存在，从缓存table中删除用户sessionId索引
        if (redisSessionId != null) {
            redisTemplate.opsForHash().delete(RedisKey.OAUTH_USER_SESSION, loginSrc + "_" + userId);
            clearSessionToken(redisSessionId.toString());
        }
        // The logout message is sent whether or not a session was found for this source.
        mqTemplate.asyncSend(MQTagConstants.USER_LOGOUT, userId);
    }

    @Override
    public void clearSessionToken(String sessionId) {
        // 删除Session
        redisIndexedSessionRepository.deleteById(sessionId);
        // 删除Token
        Set<String> tokens = redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_PREFIX + sessionId);
        // Each token value is removed through the TokenStore before the set that lists it is
        // deleted below; reading the sets must come first, or the token values would be lost.
        if (CollUtil.isNotEmpty(tokens)) {
            tokens.stream().forEach(token -> {
                clearToken(token);
            });
        }
        Set<String> refreshTokens = redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId);
        if (CollUtil.isNotEmpty(refreshTokens)) {
            refreshTokens.stream().forEach(refreshToken -> {
                clearRefreshToken(refreshToken);
            });
        }
        // 清空该用户session->token索引
        redisTemplate.delete(RedisKey.OAUTH_SESSION_PREFIX + sessionId);
        // The refresh-token index is deleted last, after each of its members has been removed from
        // the TokenStore.
        redisTemplate.delete(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId);
    }

    @Override
    public void clearToken(String token) {
        // readAccessToken gives null for a token the store no longer holds, so expired or
        // already-removed tokens are skipped.
        OAuth2AccessToken accessToken = tokenStore.readAccessToken(token);
        if (accessToken != null) {
            tokenStore.removeAccessToken(accessToken);
        }
    }

    @Override
    public void clearRefreshToken(String refreshToken) {
        OAuth2RefreshToken oauth2RefreshToken = tokenStore.readRefreshToken(refreshToken);
        if (oauth2RefreshToken != null) {
            tokenStore.removeRefreshToken(oauth2RefreshToken);
        }
    }
}

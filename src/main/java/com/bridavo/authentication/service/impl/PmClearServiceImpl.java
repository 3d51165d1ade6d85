/*
 * Tears down a PM user's login state kept in Redis. A hash under RedisKey.OAUTH_PM_USER_SESSION
 * maps "loginSrc_userId" to a session ID, and per-session sets list the access and refresh token
 * values issued to that session. Clearing follows the chain downward, user to session to tokens,
 * removing each through the session repository and TokenStore and then dropping the index keys.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.enums.LoginSrcEnum;
import com.bridavo.authentication.mq.MQTemplate;
import com.bridavo.authentication.service.IPmClearService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2RefreshToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.session.data.redis.RedisIndexedSessionRepository;
import org.springframework.stereotype.Service;

/**
 * pm清除类
 */
@Service
public class PmClearServiceImpl implements IPmClearService {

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
        // Clears the PC, PHONE and TERMINAL sources in turn; a source with no recorded session
        // does nothing.
        clearSession(userId, LoginSrcEnum.PC.getCode());
        clearSession(userId, LoginSrcEnum.PHONE.getCode());
        clearSession(userId, LoginSrcEnum.TERMINAL.getCode());
    }

    @Override
    public void clearSession(String userId, Integer loginSrc) {
        // The hash field is the source code and user ID joined by an underscore, e.g. source 1 and
        // user u9 give "1_u9", the same form singleUserLogin writes.
        Object redisSessionId = redisTemplate.opsForHash().get(RedisKey.OAUTH_PM_USER_SESSION, loginSrc + "_" + userId);
        if(redisSessionId != null) {
            redisTemplate.opsForHash().delete(RedisKey.OAUTH_PM_USER_SESSION, loginSrc + "_" + userId);
            clearSessionToken(redisSessionId.toString());
        }
    }

    @Override
    public void clearSessionToken(String sessionId) {
        // Each index set is read and its tokens revoked one by one before the set itself is
        // deleted; a missing or empty set skips its loop.
        redisIndexedSessionRepository.deleteById(sessionId);
        // 遍历Session的Token，并删除
        Set<String> tokens = redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_PREFIX + sessionId);
        if(CollUtil.isNotEmpty(tokens)) {
            tokens.stream()
                    .forEach(token -> {clearToken(token);});
        }
        // 遍历Session的RefreshToken，并删除
        Set<String> refreshTokens = redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId);
        if(CollUtil.isNotEmpty(refreshTokens)) {
            refreshTokens.stream()
                    .forEach(refreshToken -> {clearRefreshToken(refreshToken);});
        }
        redisTemplate.delete(RedisKey.OAUTH_SESSION_PREFIX + sessionId);
        redisTemplate.delete(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId);

    }

    @Override
    public void clearToken(String token) {
        // A token value that is unknown or already removed reads as null and is skipped, so
        // clearing the same token twice is harmless.
        OAuth2AccessToken accessToken = tokenStore.readAccessToken(token);
        if(accessToken != null){
            tokenStore.removeAccessToken(accessToken);
        }
    }

    @Override
    public void clearRefreshToken(String refreshToken) {
        OAuth2RefreshToken oauth2RefreshToken = tokenStore.readRefreshToken(refreshToken);
        if(oauth2RefreshToken != null) {
            tokenStore.removeRefreshToken(oauth2RefreshToken);
        }
    }
}

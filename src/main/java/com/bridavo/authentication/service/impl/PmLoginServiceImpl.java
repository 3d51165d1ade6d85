/*
 * Logs PM administrators in through pmProvider.adminLoginIn and installs the result as the Spring
 * Security authentication. The account flow runs authenticate, then session, which stores the
 * security context in a fresh HTTP session, then loginAfter, which writes the login log. The
 * single-session variant then records that session in the shared Redis hash and, through
 * IPmClearService, clears any other session the user held for the same login source.
 */
package com.bridavo.authentication.service.impl;

import com.bridavo.authentication.contants.LoginConstants;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.entity.SystemUser;
import com.bridavo.authentication.exception.LoginPwdException;
import com.bridavo.authentication.service.ILoginLogService;
import com.bridavo.authentication.service.IPmClearService;
import com.bridavo.authentication.service.IPmLoginService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.utils.Assert;
import com.google.common.collect.Lists;
import com.hzsun.pm.api.PMAdminService;
import com.hzsun.pm.dto.PmAdminDTO;
import com.hzsun.pm.response.BaseResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class PmLoginServiceImpl implements IPmLoginService {
    private static final Logger log = LoggerFactory.getLogger(PmLoginServiceImpl.class);
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private IPmClearService pmClearService;

    @Autowired
    private PMAdminService pmProvider;

    @Autowired
    private ILoginLogService loginLogService;

    /**
     * The context and new session are set up before the login is logged.
     */
    public void oauth2Login(HttpServletRequest request, Integer loginSrc, Authentication authentication) {
        session(request, authentication);
        loginAfter(request, authentication, loginSrc);
    }

    /**
     * oauth2的pm账号登录
     * @param loginSrc
     * @param account
     * @param password
     * @return
     */
    @Override
    public Authentication oauth2Account(Integer loginSrc, String account, String password) {
        return authenticate(loginSrc, account, password);
    }

    /**
     * oauth2的pm账号登录
     * @param loginSrc
     * @param account
     * @param password
     */
    @Override
    public void oauth2AccountLogin(HttpServletRequest request, Integer loginSrc, String account, String password) {
        Authentication authentication = oauth2Account(loginSrc, account, password);
        oauth2Login(request, loginSrc, authentication);
    }

    /**
     * oauth2的pm账号登录（单会话）
     * @param loginSrc
     * @param account
     * @param password
     */
    @Override
    public void oauth2AccountSingleLogin(HttpServletRequest request, Integer loginSrc, String account, String password) {
        oauth2AccountLogin(request, loginSrc, account, password);
        // Runs after the login, so request.getSession() returns the new session and
        // getSessionUserId reads the principal just placed in the security context.
        singleUserLogin(request.getSession().getId(), getSessionUserId(), loginSrc);
    }

    @Override
    public void singleUserLogin(String sessionId, String userId, Integer loginSrc) {
        // Keyed by source and user, so a user holds at most one recorded session per login source;
        // a login from another session evicts the old one, while a repeat from the same session
        // returns without clearing anything.
        Object redisSessionId = redisTemplate.opsForHash().get(RedisKey.OAUTH_PM_USER_SESSION, loginSrc + "_" + userId);
        if(redisSessionId != null) {
            if (sessionId.equals(redisSessionId)) {
                return;
            }
            // Only the previous session and its tokens are cleared; its hash entry is overwritten
            // by the put below, not deleted.
            pmClearService.clearSessionToken(redisSessionId.toString());
        }
        redisTemplate.opsForHash().put(RedisKey.OAUTH_PM_USER_SESSION, loginSrc + "_" + userId, sessionId);
    }

    @Override
    public void session(HttpServletRequest request, Authentication authentication) {
        // The authentication is set before the old session is invalidated and a new one created,
        // so the context stored in the new session already carries it and the user gets a new
        // session ID.
        SecurityContextHolder.getContext().setAuthentication(authentication);
        HttpSession oldSession = request.getSession(false);
        if (oldSession != null) {
            oldSession.invalidate();
        }
        HttpSession session = request.getSession();
        session.setAttribute(LoginConstants.SPRING_SECURITY_CONTEXT, SecurityContextHolder.getContext());
    }

    public void loginAfter(HttpServletRequest request, Authentication authentication, Integer loginSrc) {
        // The client address is the raw value of the header named by
        // LoginConstants.HTTP_X_FORWARDED_FOR, which getHeader returns as null when the header is
        // absent.
        loginLogService.recordUserLogin(request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), authentication, loginSrc);
    }

    /**
     * oauth2的pm用户账号登录
     * @param account
     * @param password
     * @return
     */
    private Authentication authenticate(Integer loginSrc, String account, String password) {
        BaseResponse<PmAdminDTO> userResult = pmProvider.adminLoginIn(account, password);
        // Any non-success code becomes a LoginPwdException carrying INVALID_GRANT and the
        // provider's message.
        if (!ResultCode.SUCCESS.getCode().equals(userResult.getCode())) {
            throw new LoginPwdException(ResultCode.INVALID_GRANT.getCode(), userResult.getMsg());
        }
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(userResult.getCode()), userResult.getMsg());
        // A success reply with no data is rejected with error.user.not.exist.
        Assert.notNull(userResult.getData(), "error.user.not.exist");
        // The token holds a SystemUser built from the PM data, an empty credential string and an
        // empty authority list.
        return new UsernamePasswordAuthenticationToken(buildUser(loginSrc, account, userResult.getData()), "", Lists.newArrayList());
    }

    private String getSessionUserId() {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // Expects the principal to be the SystemUser that authenticate created.
        return ((SystemUser)authentication.getPrincipal()).getId();
    }

    /**
     * The account typed at login becomes the username; id, account number, status and name come
     * from the PM response, and loginSrc is stored on the user.
     */
    private SystemUser buildUser(Integer loginSrc, String account, PmAdminDTO loginUser) {
        SystemUser user = new SystemUser(account, "", Lists.newArrayList());
        user.setId(loginUser.getId());
        user.setAccountNumber(loginUser.getAccountNumber());
        user.setPmStatus(loginUser.getStatus());
        user.setUserName(loginUser.getName());
        user.setLoginSrc(loginSrc);
        return user;
    }
}

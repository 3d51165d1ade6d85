/*
 * Implements the login flow for the authentication service: it checks credentials or a user id
 * against the user center, puts the resulting Authentication into a fresh HTTP session, and
 * applies tenant risk rules stored in Redis. The login entry points are layered: the plain login
 * builds the session and logs the login, the single-login variant also records one session per
 * user and login source, and the secure variant then checks the user against the malicious-user
 * list. Risk checks in checkScene pass or stop a login by throwing exceptions that carry challenge
 * data. A timestamp shared through a per-tenant Redis hash links a challenge to the later request
 * that answers it.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.StrUtil;

import com.bridavo.authentication.contants.LoginConstants;
import com.bridavo.authentication.contants.MQTagConstants;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.entity.SystemUser;
import com.bridavo.authentication.enums.LoginSrcEnum;
import com.bridavo.authentication.enums.LoginTypeEnum;
import com.bridavo.authentication.enums.SecureSceneEnum;
import com.bridavo.authentication.exception.AppCertificationSuccessException;
import com.bridavo.authentication.exception.LoginPwdException;
import com.bridavo.authentication.exception.SecondaryCertificationException;
import com.bridavo.authentication.exception.UserActiveException;
import com.bridavo.authentication.feign.UserCenterProvider;
import com.bridavo.authentication.mq.MQTemplate;
import com.bridavo.authentication.pojo.AppVisitData;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;
import com.bridavo.authentication.service.IClearService;
import com.bridavo.authentication.service.IEmailService;
import com.bridavo.authentication.service.ILoginLogService;
import com.bridavo.authentication.service.ILoginService;
import com.bridavo.authentication.service.IMaliceRecService;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;
import com.bridavo.uc.api.model.LoginUser;
import com.bridavo.uc.api.model.UserSimple;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.net.util.SubnetUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

/**
 * 登录公共类服务实现
 */
@Service
public class LoginServiceImpl implements ILoginService {

    private static final Logger log = LoggerFactory.getLogger(LoginServiceImpl.class);

    @Autowired
    private IMaliceRecService maliceRecService;

    @Autowired
    private MQTemplate mqTemplate;

    /**
     * Holds all login state: per-tenant secure-net and sleep-user sets, double-check app sets,
     * disabled-user flag keys, challenge timestamps, and the user-to-session hash.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private IClearService clearService;

    @Autowired
    private UserCenterProvider userCenterProvider;

    @Autowired
    private ITenantConfigService tenantConfigService;

    @Autowired
    private ILoginLogService loginLogService;

    @Autowired
    private IEmailService emailService;

    @Override
    public void checkScene(HttpServletRequest request, Authentication authentication, Integer loginSrc, String tenantId) {
        // Only PC logins are checked, so other sources skip the scene checks before the principal
        // is cast.
        if (!LoginSrcEnum.PC.getCode().equals(loginSrc)) {
            return;
        }
        // The principal must be a SystemUser, which is what both authenticate paths build.
        checkScene(request, ((SystemUser) authentication.getPrincipal()).getId(), loginSrc, tenantId);
    }

    @Override
    public void checkScene(HttpServletRequest request, String userId, Integer loginSrc, String tenantId) {
        if (!LoginSrcEnum.PC.getCode().equals(loginSrc)) {
            return;
        }

        // An empty header or "1" marks the first pass, which may raise a challenge. Any other
        // value means the client is answering a challenge already issued.
        if (StrUtil.isEmpty(request.getHeader(LoginConstants.LOGIN_AUTHENTICICATION_HEADER))
                || "1".equals(request.getHeader(LoginConstants.LOGIN_AUTHENTICICATION_HEADER))) {
            //敏感操作
            //账号禁用
            Assert.notTrue(isDisableUser(tenantId, userId), LoginConstants.ERR_USER_DISABLE);
            //敏感网段
            if (redisTemplate.hasKey(String.format(RedisKey.LOGIN_SECURE_NET, tenantId))
                    && !isSecureNet(request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), tenantId)) {
                // The thrown exception carries the challenge map, which includes the timestamp
                // stored in Redis that the answering request must echo back.
                throw new SecondaryCertificationException("error.scene.schoolNet", getSceneAuthentication(tenantId, userId, SecureSceneEnum.RISK_SCHOOL_NET));
            }
            //睡眠用户
            String loginSleepUserKey = String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, tenantId);
            // A user stays in the sleep set until loginAfter removes them, so every PC login
            // raises this challenge until a login completes.
            if (redisTemplate.hasKey(loginSleepUserKey) && redisTemplate.opsForSet().isMember(loginSleepUserKey, userId)) {
                throw new SecondaryCertificationException("error.scene.sleepUser", getSceneAuthentication(tenantId, userId, SecureSceneEnum.SLEEP_USER));
            }
        } else {
            //敏感网段认证成功
            String timeStamp=request.getParameter("timeStamp");
            // The stored value is a Long, so it is compared as text. If 1234 was stored, the
            // parameter must be exactly "1234". If no stamp is stored, the comparison fails.
            Assert.isTrue(StrUtil.isNotEmpty(timeStamp)&&timeStamp.equals(StrUtil.toStringOrNull(redisTemplate.opsForHash().get(String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, tenantId), userId))),"error.scene.authentication");
            // Deleting the stamp after a match makes each challenge answerable only once.
            redisTemplate.opsForHash().delete(String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, tenantId), userId);
            //进行敏感应用判断
            String appDoubleKey = String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE, tenantId);
            String appId = request.getParameter("appId");
            // Only apps listed in the tenant's double-check set get a short-lived pass. Without
            // appId, the answered challenge just lets the login continue.
            if (StrUtil.isNotEmpty(appId) && redisTemplate.hasKey(appDoubleKey)
                    && redisTemplate.opsForSet().isMember(appDoubleKey, appId)) {
                //缓存敏感应用授权记录Key
                String authenticatedKey = String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE_AUTHENTICATED, appId,userId);
                redisTemplate.opsForValue().set(authenticatedKey, appId);
                // The pass lasts 10 seconds. The app-level checkScene must run inside that window,
                // or the user is challenged again.
                redisTemplate.expire(authenticatedKey, 10, TimeUnit.SECONDS);
                // Success is signalled by an exception, so callers must catch it and not treat it
                // as an error.
                throw new AppCertificationSuccessException("Success");
            }
        }
    }

    @Override
    public void checkScene(HttpServletRequest request, String appId, String userId, String tenantId) {
        //敏感应用
        String appDoubleKey = String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE, tenantId);
        // Apps not in the double-check set, or tenants without that set, pass with no check.
        if (redisTemplate.hasKey(appDoubleKey) && redisTemplate.opsForSet().isMember(appDoubleKey, appId)) {
            String authenticatedAppKey = String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE_AUTHENTICATED, appId,userId);
            // The key exists only for the 10 seconds set by the answering pass of the
            // request-based checkScene.
            if (redisTemplate.hasKey(authenticatedAppKey)) {
                return;
            }
            throw new SecondaryCertificationException("error.scene.doubleApp", getSceneAuthentication(tenantId, SecureUtil.getUserId(), SecureSceneEnum.APP_DOUBLE_CHECK));
        }
    }

    @Override
    public Authentication oauth2Account(Integer loginSrc, String account, String password, String tenantId) {
        //查询用户身份信息 判断用户是否存在
        return authenticate(loginSrc, account, password, tenantId);
    }

    /**
     * Order matters: loginAfter reads the principal that session has just put in place.
     */
    @Override
    //oauth2登录
    public void oauth2Login(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId) {
        //建立session
        session(request, authentication);
        //登录后续处理
        loginAfter(request, authentication, loginSrc, tenantId);
    }

    @Override
    public void oauth2SingleLogin(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId) {
        //登录
        oauth2Login(request, loginSrc, authentication, tenantId);
        //登录控制
        singleUserLogin(request.getSession().getId(), ((SystemUser) authentication.getPrincipal()).getId(), loginSrc, tenantId);
    }

    @Override
    public void oauth2SingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId) {
        //登录、控制
        oauth2SingleLogin(request, loginSrc, authentication, tenantId);
        //风险控制认定
        secure(request, ((SystemUser) authentication.getPrincipal()).getId(), tenantId);
    }

    @Override
    public void oauth2AccountLogin(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId) {
        //查询用户身份信息 判断用户是否存在
        Authentication authentication = oauth2Account(loginSrc, account, password, tenantId);
        //oauth2登录
        oauth2Login(request, loginSrc, authentication, tenantId);
    }

    /**
     * The user id is read back from the security context that oauth2AccountLogin filled through
     * session.
     */
    @Override
    public void oauth2AccountSingleLogin(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId) {
        //登录
        oauth2AccountLogin(request, loginSrc, account, password, tenantId);
        //登录控制
        singleUserLogin(request.getSession().getId(), getSessionUserId(), loginSrc, tenantId);
    }

    @Override
    public void oauth2AccountSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, String account, String password, String tenantId) {
        //登录、控制
        oauth2AccountSingleLogin(request, loginSrc, account, password, tenantId);
        //风险控制认定
        secure(request, getSessionUserId(), tenantId);
    }

    @Override
    public void oauth2ThirdLogin(HttpServletRequest request, Integer loginSrc, String userId, String tenantId) {
        //查询用户身份信息
        Authentication authentication = authenticate(loginSrc, userId, tenantId);
        //oauth2登录
        oauth2Login(request, loginSrc, authentication, tenantId);
    }

    @Override
    public void oauth2ThirdSingleLogin(HttpServletRequest request, Integer loginSrc, String userId, String tenantId) {
        //第三方登录
        oauth2ThirdLogin(request, loginSrc, userId, tenantId);
        //登录控制
        singleUserLogin(request.getSession().getId(), userId, loginSrc, tenantId);
    }

    @Override
    public void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, String userId, String tenantId) {
        //第三方登录、控制
        oauth2ThirdSingleLogin(request, loginSrc, userId, tenantId);
        //风险控制认定
        secure(request, userId, tenantId);
    }

    /**
     * Uses the principal's id for the id-based path, so the user is looked up again in the user
     * center before login.
     */
    @Override
    public void oauth2ThirdSingleLoginWithSecure(HttpServletRequest request, Integer loginSrc, Authentication authentication, String tenantId) {
        //第三方登录、控制
        oauth2ThirdSingleLoginWithSecure(request, loginSrc, ((SystemUser) authentication.getPrincipal()).getId(), tenantId);
    }

    @Override
    public void recordAppVisit(String appId, String userId, String tenantId) {
        // Sent asynchronously, so the caller does not wait for delivery of the visit record.
        mqTemplate.asyncSend(MQTagConstants.APP_VISIT_DATA, buildAppVisitData(appId, userId, tenantId));
    }

    @Override
    public void singleUserLogin(String sessionId, String userId, Integer loginSrc, String tenantId) {
        //查询存放中的sessionid 没有则直接存入，登录用户信息，有的话判断session是否一致,不一致踢掉之前登录
        Object redisSessionId = redisTemplate.opsForHash().get(RedisKey.OAUTH_USER_SESSION, loginSrc + "_" + userId);
        if (redisSessionId != null) {
            // A repeat login from the same session leaves Redis untouched.
            if (sessionId.equals(redisSessionId)) {
                return;
            }
            //清除session
            clearService.clearSessionToken(redisSessionId.toString());
        }
        //写入session
        redisTemplate.opsForHash().put(RedisKey.OAUTH_USER_SESSION, loginSrc + "_" + userId, sessionId);
    }

    @Override
    //风险控制认定
    public void secure(HttpServletRequest request, String userId, String tenantId) {
        // If the user is flagged, the session is emptied first and then the login is stopped.
        if (maliceRecService.isMalice(tenantId, userId)) {
            //清除系统用户session
            clearSession(request);
            //封停账户
            Assert.notTrue(true, LoginConstants.ERR_USER_DISABLE);
        }
    }

    @Override
    public void session(HttpServletRequest request, Authentication authentication) {
        //建立session
        SecurityContextHolder.getContext().setAuthentication(authentication);
        //手动生成session，登录前的session作废
        HttpSession oldSession = request.getSession(false);
        if (oldSession != null) {
            // The session from before login is invalidated first, so getSession() below has to
            // create a new one.
            oldSession.invalidate();
        }
        HttpSession session = request.getSession();
        session.setAttribute(LoginConstants.SPRING_SECURITY_CONTEXT, SecurityContextHolder.getContext());
    }

    public void clearSession(HttpServletRequest request) {
        //清除认证信息
        SecurityContextHolder.getContext().setAuthentication(null);
        //手动生成session
        HttpSession session = request.getSession();
        session.setAttribute(LoginConstants.SPRING_SECURITY_CONTEXT, SecurityContextHolder.getContext());
    }

    public void loginAfter(HttpServletRequest request, Authentication authentication, Integer loginSrc, String tenantId) {
        //登陆日志记录
        loginLogService.recordUserLogin(request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), authentication, loginSrc);
        //睡眠用户清除
        if (redisTemplate.hasKey(String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, tenantId))) {
            // Removing the user from the sleep set means later PC logins no longer raise the
            // sleep-user challenge.
            redisTemplate.opsForSet().remove(String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, tenantId), ((SystemUser) authentication.getPrincipal()).getId());
        }
    }

    private Authentication authenticate(Integer loginSrc, String account, String password, String tenantId) {
        // Any non-success code becomes a LoginPwdException with the INVALID_GRANT code and the
        // user center's message.
        ResponseResult<LoginUser> userResult = userCenterProvider.checkPassword(tenantId, account, password);
        if (!ResultCode.SUCCESS.getCode().equals(userResult.getCode())) {
            throw new LoginPwdException(ResultCode.INVALID_GRANT.getCode(), userResult.getMsg());
        }
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(userResult.getCode()), userResult.getMsg());
        Assert.notNull(userResult.getData(), "error.user.not.exist");
        LoginUser loginUser = userResult.getData();
        // A user is disabled when a per-tenant, per-user key exists in Redis, whatever its value.
        Assert.notTrue(isDisableUser(tenantId, loginUser.getUserId()), LoginConstants.ERR_USER_DISABLE);
        //判断是否开启（手机号激活|邮箱激活）
        checkActive(loginUser);
        // The token carries an empty credential and no authorities. The principal's username is
        // the account as typed.
        return new UsernamePasswordAuthenticationToken(buildUser(loginSrc, account, userResult.getData()), "", Lists.newArrayList());
    }

    private Authentication authenticate(Integer loginSrc, String userId, String tenantId) {
        // Logs in by id with no password, as for third-party logins. The user must also be marked
        // in use, which the password path does not check.
        ResponseResult<LoginUser> userResult = userCenterProvider.getLoginUserById(tenantId, userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(userResult.getCode()), userResult.getMsg());
        Assert.notNull(userResult.getData(), "error.user.not.exist");
        LoginUser loginUser = userResult.getData();
        Assert.isTrue(loginUser.getIsUsing().intValue() == Constants.YES.intValue(), "error.user.not.using");
        Assert.notTrue(isDisableUser(tenantId, loginUser.getUserId()), LoginConstants.ERR_USER_DISABLE);
        //判断是否开启（手机号激活|邮箱激活）
        checkActive(loginUser);
        // Here the principal's username is the stored account number, because no typed account
        // exists on this path.
        return new UsernamePasswordAuthenticationToken(buildUser(loginSrc, loginUser), "", Lists.newArrayList());
    }

    private boolean isDisableUser(String tenantId, String userId) {
        // Only the key's existence matters. Expiry of the key ends the ban.
        return redisTemplate.hasKey(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, userId));
    }

    /**
     * 从会话获取用户id
     *
     * @return 用户id
     */
    private String getSessionUserId() {
        // This assumes a SystemUser principal is already in the context, as set by session.
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        return ((SystemUser) authentication.getPrincipal()).getId();
    }

    private SystemUser buildUser(Integer loginSrc, String account, LoginUser loginUser) {
        SystemUser user = new SystemUser(account, "", Lists.newArrayList());
        user.setId(loginUser.getUserId());
        user.setTenantId(loginUser.getTenantId());
        user.setAccountNumber(loginUser.getAccountNumber());
        user.setUserNumber(loginUser.getUserNumber());
        user.setUserStatus(loginUser.getUserStatus());
        user.setUserName(loginUser.getUserName());
        user.setLoginSrc(loginSrc);
        return user;
    }

    private SystemUser buildUser(Integer loginSrc, LoginUser loginUser) {
        SystemUser user = new SystemUser(loginUser.getAccountNumber(), "", Lists.newArrayList());
        user.setId(loginUser.getUserId());
        user.setTenantId(loginUser.getTenantId());
        user.setAccountNumber(loginUser.getAccountNumber());
        user.setUserNumber(loginUser.getUserNumber());
        user.setUserStatus(loginUser.getUserStatus());
        user.setUserName(loginUser.getUserName());
        user.setLoginSrc(loginSrc);
        return user;
    }

    private AppVisitData buildAppVisitData(String appId, String userId, String tenantId) {
        AppVisitData appVisitData = new AppVisitData();
        //登陆时间
        appVisitData.setLoginTime(new Date());
        //租户ID
        appVisitData.setTenantId(tenantId);
        //用户ID
        appVisitData.setUserId(userId);
        //应用ID
        appVisitData.setAppId(appId);
        return appVisitData;
    }

    /**
     * Builds the challenge payload with the allowed verification methods, the account, an email
     * when one is bound, and a new timestamp.
     */
    private Map<String, Object> getSceneAuthentication(String tenantId, String userId, SecureSceneEnum secureScene) {
        Map<String, Object> map = Maps.newHashMap();
        String authentications = "";
        // Each scene reads its own tenant setting of method ids. An unlisted scene falls back to
        // username and password.
        switch (secureScene) {
            case RISK_SCHOOL_NET:
                authentications = switchLoginTypes(StrUtil.toStringOrNull(tenantConfigService.getParam(tenantId, SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION)));
                break;
            case APP_DOUBLE_CHECK:
                authentications = switchLoginTypes(StrUtil.toStringOrNull(tenantConfigService.getParam(tenantId, SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION)));
                break;
            case SLEEP_USER:
                authentications = switchLoginTypes(StrUtil.toStringOrNull(tenantConfigService.getParam(tenantId, SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION)));
                break;
            default:
                authentications = LoginTypeEnum.USERNAME_PASSWORD.getTypeEnName();
                break;
        }
        // The user lookup's data is checked for null below, but its result code is not checked.
        ResponseResult<UserSimple> userResult = userCenterProvider.getSimpleUser(userId);
        try {
            // A failed email lookup is logged and skipped, so the challenge is still issued
            // without an email.
            ThirdBindStatusRes thirdBindStatusRes = emailService.getStatusByUserId(userId);
            // The email is added only when the bind status equals YES.
            if (Constants.YES.equals(thirdBindStatusRes.getBindStatus().intValue())) {
                map.put("email", thirdBindStatusRes.getThirdId());
            }
        } catch (Exception e) {
            log.warn("身份核验获取邮箱信息异常: {}",e.getMessage());
        }
        if (userResult.getData() != null) {
            map.put("account", userResult.getData().getAccountNumber());
        }
        map.put("authentications", authentications);
        // 缓存认证时间戳
        Long timeStamp = System.currentTimeMillis();
        // One field per user in a per-tenant hash, so a newer challenge, including one from
        // checkActive, overwrites an older stamp.
        redisTemplate.opsForHash().put(String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, tenantId), userId, timeStamp);
        map.put("timeStamp", timeStamp);
        return map;
    }

    private boolean isSecureNet(String ip, String tenantId) {
        //无来源IP则不在安全网段
        if (StrUtil.isEmpty(ip)) {
            return false;
        }
        Set<String> secureNets = redisTemplate.opsForSet().members(String.format(RedisKey.LOGIN_SECURE_NET, tenantId));
        for (String secureNet : secureNets) {
            SubnetUtils subnetUtils = new SubnetUtils(secureNet);
            if (subnetUtils.getInfo().isInRange(ip)) {
                return true;
            }
        }
        // No matching block means the IP is outside the secure nets.
        return false;
    }

    /**
     * 数字转为登录类型
     *
     * @param ids 用户认证id
     * @return 认证方式
     */
    private String switchLoginTypes(String ids) {
        // A missing or empty setting gives an empty method list in the challenge.
        if (StrUtil.isEmpty(ids)) {
            return "";
        }
        List<String> authentications = Lists.newArrayList();
        // Ids are comma-separated integers. For "1,99" where 99 has no LoginTypeEnum, only type
        // 1's name is kept. A non-numeric or space-padded id makes parseInt throw.
        Arrays.asList(ids.split(",")).stream().forEach(id -> {
            if (null != LoginTypeEnum.getInstance(Integer.parseInt(id))) {
                authentications.add(LoginTypeEnum.getInstance(Integer.parseInt(id)).getTypeEnName());
            }
        });
        // Names are joined with commas, matching the input format.
        return StrUtil.join(",", authentications.toArray());
    }
    private void checkActive(LoginUser loginUser){
        //判断系统设置中是显示开启了用户激活功能
        Object activeBtn=tenantConfigService.getParam(loginUser.getTenantId(),SystemParamKey.USER_ACTIVE_BTN);
        // The feature is off when the setting is missing or equals NO. A non-numeric setting makes
        // parseInt throw.
        if(activeBtn==null||Constants.NO.intValue()==Integer.parseInt(activeBtn.toString())){
           return;
        }
        //已激活或无激活状态则无需激活
        if(loginUser.getIsActivate()==null||loginUser.getIsActivate().intValue()==Constants.YES.intValue()){
            return;
        }
        Map<String, Object> map = Maps.newHashMap();
        map.put("userId",loginUser.getUserId());
        //赋值临时用户信息辅助激活
        if(StrUtil.isEmpty(loginUser.getTel())&&StrUtil.isEmpty(loginUser.getEmail())){
            map.put("idType",loginUser.getIdType());
            map.put("idNo",loginUser.getIdNo());
        }
        if(StrUtil.isNotEmpty(loginUser.getTel())){
            map.put("tel",loginUser.getTel());
        }
        if(StrUtil.isNotEmpty(loginUser.getEmail())){
            map.put("email",loginUser.getEmail());
        }
        //缓存认证时间戳
        Long timeStamp = System.currentTimeMillis();
        // Uses the same hash as the scene challenges, so the activation stamp replaces any pending
        // scene stamp for this user.
        redisTemplate.opsForHash().put(String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, loginUser.getTenantId()), loginUser.getUserId(), timeStamp);
        map.put("timeStamp", timeStamp);
        // Throwing stops the login, and the map goes to the client to start activation.
        throw new UserActiveException("error.user.not.activate",map);
    }
}

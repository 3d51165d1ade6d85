/*
 * Serves the `/index` login endpoints over REST. It covers password login (with an optional image
 * captcha), platform-management login, face login, WeChat/DingTalk/Alipay login by bound id, phone
 * or email captcha login, account activation, and an in-process OAuth2 authorization-code and
 * token exchange. Every interactive login first resolves a user, then runs
 * `loginService.checkScene`, then opens the session through `oauth2SingleLoginWithSecure`
 * (password flows) or `oauth2ThirdSingleLoginWithSecure` (flows that only know a user id). State
 * is shared through Redis: captcha text keyed by a random id, per-session sets of access and
 * refresh tokens, disabled-user flags and the activation session hash. A client calls `/captcha`
 * before a login that carries a `verificationId`, and passes the code from `/token/code` to
 * `/token` or `/pm/token`; `/token/result` later checks the token.
 */
package com.bridavo.authentication.controller;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.bridavo.authentication.contants.LoginConstants;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.entity.SystemUser;
import com.bridavo.authentication.entity.UserFaceDevice;
import com.bridavo.authentication.enums.LoginSrcEnum;
import com.bridavo.authentication.enums.LoginTypeEnum;
import com.bridavo.authentication.exception.LoginPwdException;
import com.bridavo.authentication.exception.SecondaryCertificationException;
import com.bridavo.authentication.feign.AuthorizationCenterProvider;
import com.bridavo.authentication.feign.UserCenterProvider;
import com.bridavo.authentication.pojo.ActiveLoginRequest;
import com.bridavo.authentication.pojo.AlipayLoginReq;
import com.bridavo.authentication.pojo.FaceLoginReq;
import com.bridavo.authentication.pojo.LoginRequest;
import com.bridavo.authentication.pojo.Oauth2ClientRequest;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;
import com.bridavo.authentication.pojo.ThirdCaptchaLoginReq;
import com.bridavo.authentication.pojo.ThirdCaptchaRequest;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.pojo.WeChatLoginReq;
import com.bridavo.authentication.service.IAlipayService;
import com.bridavo.authentication.service.IClearService;
import com.bridavo.authentication.service.ICrackRecService;
import com.bridavo.authentication.service.IDingTalkService;
import com.bridavo.authentication.service.IEmailService;
import com.bridavo.authentication.service.ILoginService;
import com.bridavo.authentication.service.IOauthClientDetailsService;
import com.bridavo.authentication.service.IPhoneService;
import com.bridavo.authentication.service.IPmLoginService;
import com.bridavo.authentication.service.IUserFaceDeviceService;
import com.bridavo.authentication.service.IWeChatPublicService;
import com.bridavo.authentication.service.IWeChatService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.StringUtils;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.uc.api.model.UserSimple;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.provider.endpoint.AuthorizationEndpoint;
import org.springframework.security.oauth2.provider.endpoint.CheckTokenEndpoint;
import org.springframework.security.oauth2.provider.endpoint.TokenEndpoint;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.util.UriComponentsBuilder;

@Api(tags = "登录")
@RestController
@RefreshScope
@RequestMapping("/index")
public class IndexController {

    private static final Logger log = LoggerFactory.getLogger(IndexController.class);

    /**
     * Kaptcha generator used only by `captcha()` to produce the challenge text and its image.
     */
    @Autowired
    private DefaultKaptcha producer;
    /**
     * Raw-typed template holding captcha answers, session token sets, the activation session hash
     * and disabled-user flags; the key layouts come from `RedisKey`.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private LocaleMessage localeMessage;

    /**
     * Called directly from `getTokenCode` so the authorization code is issued in-process and
     * returned as JSON instead of through a browser redirect.
     */
    @Autowired
    private AuthorizationEndpoint authorizationEndpoint;
    /**
     * Called directly from `getToken` and `getPmToken` to swap an authorization code for an access
     * token.
     */
    @Autowired
    private TokenEndpoint tokenEndpoint;
    /**
     * Used by `checkAccessToken` to introspect a token and read its `active` flag.
     */
    @Autowired
    private CheckTokenEndpoint checkTokenEndpoint;
    /**
     * Clears session data on logout and when a checked token has expired.
     */
    @Autowired
    private IClearService clearService;
    /**
     * Asked in `getToken` whether the user may use the requesting client before a token is issued.
     */
    @Autowired
    private AuthorizationCenterProvider authorizationCenterProvider;

    /**
     * Supplies the stored client record whose secret `checkTokenParam` compares against the
     * caller's.
     */
    @Autowired
    private IOauthClientDetailsService oauthClientDetailsService;
    @Autowired
    private IUserFaceDeviceService userFaceDeviceService;
    @Autowired
    private IWeChatService weChatService;
    @Autowired
    private IAlipayService alipayService;
    @Autowired
    private IPhoneService phoneService;
    /**
     * Consulted only after a failed password, to decide whether the account is reported as
     * disabled.
     */
    @Autowired
    private ICrackRecService crackRecService;
    /**
     * Looks up a user by tenant and username after a failed password, and performs activation in
     * `active`.
     */
    @Autowired
    private UserCenterProvider userCenterProvider;
    @Autowired
    private IDingTalkService dingTalkService;
    @Autowired
    private ILoginService loginService;
    @Autowired
    private IPmLoginService pmLoginService;
    @Autowired
    private IEmailService emailService;
    @Autowired
    private IWeChatPublicService weChatPublicService;

    /**
     * Login page address returned by `getLoginUrl`; it is refreshed together with the bean.
     */
    @Value("${sso.login.url}")
    private String loginUrl;


    /**
     * Returns the configured login page address as the response data.
     */
    @GetMapping("/login-page")
    public ResponseResult getLoginUrl() {
        return ResponseResultBuilder.success(loginUrl);
    }

    /**
     * GET form of password login with every value as a query parameter; `loginSrc` falls back to 1
     * when omitted. Unlike the POST form, it performs no captcha check.
     */
    @GetMapping("/login")
    public ResponseResult getLogin(@RequestParam String username,
                                   @RequestParam String password,
                                   @RequestParam(required = false, defaultValue = "1") Integer loginSrc,
                                   @RequestParam String tenantId,
                                   HttpServletRequest request) {

        try {
            // `oauth2Account` authenticates the credentials and signals a wrong password with
            // `LoginPwdException`, which the catch below turns into a failure response.
            Authentication authentication = loginService.oauth2Account(loginSrc, username, password, tenantId);
            // The scene check runs on the authenticated result before any session is created, so a
            // rejection here leaves the user logged out.
            loginService.checkScene(request, authentication, loginSrc, tenantId);
            // Opens the single-login session for this login source and tenant; it is reached only
            // after both earlier steps return normally.
            loginService.oauth2SingleLoginWithSecure(request, loginSrc, authentication, tenantId);
            return ResponseResultBuilder.success(ResultCode.SUCCESS);
        } catch (LoginPwdException e) {
            // After a wrong password the user is looked up, so that a disabled or cracked account
            // yields a different error than a plain password failure.
            ResponseResult<UserSimple> result = userCenterProvider.getSimpleUser(tenantId, username);
            // If the lookup fails or finds no user, the password error's own code and message are
            // returned with data `false`.
            if (!(ResultCode.SUCCESS.getCode().equals(result.getCode()) && null != result.getData())) {
                return ResponseResultBuilder.fail(e.getCode(), e.getMsg(), false);
            }
            // The disabled flag is only the presence of a Redis key built from tenant and user id;
            // the exception replaces the password error with `ERR_USER_DISABLE`.
            if (isDisableUser(tenantId, result.getData().getId())) {
                throw new BusinessException(LoginConstants.ERR_USER_DISABLE);
            }
            // A true answer from `isCrack` is reported with the same disabled-user error as the
            // Redis flag.
            if (crackRecService.isCrack(tenantId, result.getData())) {
                throw new BusinessException(LoginConstants.ERR_USER_DISABLE);
            }
            // Known user who is neither flagged nor cracked: the original password failure is
            // passed back unchanged.
            return ResponseResultBuilder.fail(e.getCode(), e.getMsg(), false);
        }
    }

    /**
     * JSON-body form of password login. It shares the flow of `getLogin` but runs `checkCaptcha`
     * first, inside the same try block.
     */
    @PostMapping("/login")
    public ResponseResult login(@RequestBody LoginRequest loginRequest, HttpServletRequest request) {

        try {
            // Runs before authentication, so a missing, expired or wrong captcha stops the attempt
            // before the password is checked.
            checkCaptcha(loginRequest);
            Authentication authentication = loginService.oauth2Account(loginRequest.getLoginSrc(), loginRequest.getUsername(), loginRequest.getPassword(), loginRequest.getTenantId());
            loginService.checkScene(request, authentication, loginRequest.getLoginSrc(), loginRequest.getTenantId());
            loginService.oauth2SingleLoginWithSecure(request, loginRequest.getLoginSrc(), authentication, loginRequest.getTenantId());
        } catch (LoginPwdException e) {
            ResponseResult<UserSimple> result = userCenterProvider.getSimpleUser(loginRequest.getTenantId(), loginRequest.getUsername());
            if (!(ResultCode.SUCCESS.getCode().equals(result.getCode()) && null != result.getData())) {
                return ResponseResultBuilder.fail(e.getCode(), e.getMsg(), false);
            }
            if (isDisableUser(loginRequest.getTenantId(), result.getData().getId())) {
                throw new BusinessException(LoginConstants.ERR_USER_DISABLE);
            }
            if (crackRecService.isCrack(loginRequest.getTenantId(), result.getData())) {
                throw new BusinessException(LoginConstants.ERR_USER_DISABLE);
            }
            return ResponseResultBuilder.fail(e.getCode(), e.getMsg(), false);
        }
        // Reached only when no step above threw, in other words after the session was opened.
        return ResponseResultBuilder.success(ResultCode.SUCCESS);
    }

    /**
     * Platform-management login. `pmLoginService` performs authentication and session setup in one
     * call, and a wrong password is returned directly without the disabled or cracked lookups that
     * `login` performs.
     */
    @ApiOperation("平台管理端登录")
    @PostMapping("/pm/login")
    public ResponseResult pmLogin(@RequestBody LoginRequest loginRequest, HttpServletRequest request) {
        try {
            checkCaptcha(loginRequest);
            pmLoginService.oauth2AccountLogin(request,
                    loginRequest.getLoginSrc(),
                    loginRequest.getUsername(),
                    loginRequest.getPassword());
        } catch (LoginPwdException e) {
            return ResponseResultBuilder.fail(e.getCode(), e.getMsg(), false);
        }
        return ResponseResultBuilder.success(ResultCode.SUCCESS);
    }

    /**
     * Face login. The submitted feature id locates a bound device, and `userFaceCheck` verifies
     * the request against that device's user before the user is logged in from the PC source.
     */
    @ApiOperation("人脸登录")
    @PostMapping("/face/login")
    public ResponseResult faceLogin(@RequestBody @Validated FaceLoginReq req, HttpServletRequest request) {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getFeatureId, req.getFeatureId());
        List<UserFaceDevice> userFaceDeviceList = userFaceDeviceService.list(userFaceDeviceWrapper);
        // No device row for the feature id fails the assertion with `error.bowser.not.bind`, so no
        // face check or login happens.
        Assert.isTrue(CollUtil.isNotEmpty(userFaceDeviceList), "error.bowser.not.bind");
        // When several rows share the feature id, only the first row in list order decides which
        // user is checked and logged in.
        UserFaceDevice userFaceDevice = userFaceDeviceList.get(0);
        // Must come before the scene check and login; if the face does not match, the call is
        // expected to throw so the login below is never reached.
        userFaceDeviceService.userFaceCheck(userFaceDevice.getUserId(), req);
        // 安全检查
        loginService.checkScene(request, userFaceDevice.getUserId(), LoginSrcEnum.PC.getCode(), req.getTenantId());
        // The third-party variant takes a user id instead of an `Authentication`, because no
        // password was presented on this path.
        loginService.oauth2ThirdSingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), userFaceDevice.getUserId(), req.getTenantId());
        return ResponseResultBuilder.success(true);
    }

    /**
     * WeChat login by an already-bound openid. `type` 1 queries the app binding and 2 queries the
     * official-account binding; the default is 1.
     */
    @ApiOperation("微信登录")
    @PostMapping("/weChat/login")
    public ResponseResult weChatLogin(@RequestParam String openid,
                                      @RequestParam(required = false, defaultValue = "1") Integer type,
                                      @RequestParam String tenantId, HttpServletRequest request) {
        // For a `type` other than 1 or 2 no lookup runs, and the assertion below inspects this
        // freshly constructed result.
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        if (type.equals(1)) {
            // app
            res = weChatService.getBindStatusByOpenid(openid);
        } else if (type.equals(2)) {
            // 公众号
            res = weChatPublicService.getBindStatusByOpenid(openid);
        }
        // Only a bind status of exactly 1 passes; otherwise `wechat.is.not.bind` is raised and no
        // login occurs.
        Assert.isTrue(res.getBindStatus().equals(1), "wechat.is.not.bind");
        // 安全检查
        loginService.checkScene(request, res.getUserId(), LoginSrcEnum.PC.getCode(), tenantId);
        // Logs in by the bound user id, always with the PC login source, whatever channel was
        // used.
        loginService.oauth2ThirdSingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), res.getUserId(), tenantId);
        return ResponseResultBuilder.success(true);
    }

    /**
     * First-time WeChat binding. The username and password are authenticated first, then the
     * openid is bound to that user according to `type`, then the user is logged in as in a
     * password login.
     */
    @ApiOperation("微信首次登陆绑定")
    @PostMapping("/weChat/bind")
    public ResponseResult bindCallback(@RequestBody @Validated WeChatLoginReq req, HttpServletRequest request) {
        // A wrong password throws from here, so no binding is written unless the credentials are
        // valid.
        Authentication authentication = loginService.oauth2Account(LoginSrcEnum.PC.getCode(), req.getUsername(), req.getPassword(), req.getTenantId());
        // The principal carried by the returned `Authentication` is a `SystemUser`, and its id is
        // the owner of the new binding.
        SystemUser user = (SystemUser) authentication.getPrincipal();
        // A `type` other than 1 or 2 binds nothing, but the login below still proceeds.
        if (req.getType().equals(1)) {
            //app
            weChatService.bind(user.getId(), req.getOpenid());
        } else if (req.getType().equals(2)) {
            // 公众号
            weChatPublicService.bind(user.getId(), req.getOpenid());
        }
        // 安全检查
        loginService.checkScene(request, authentication, LoginSrcEnum.PC.getCode(), req.getTenantId());
        // Reuses the `Authentication` obtained above, so no second credential check occurs.
        loginService.oauth2SingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), authentication, req.getTenantId());
        return ResponseResultBuilder.success(true);
    }

    /**
     * DingTalk login by bound openid, following the same bind-status check and third-party login
     * as `weChatLogin`.
     */
    @ApiOperation("钉钉登录")
    @PostMapping("/dingtalk/login")
    public ResponseResult dingtalkLogin(@RequestParam String openid,
                                        @RequestParam String tenantId, HttpServletRequest request) {
        ThirdChannelBindStatusRes res = dingTalkService.getBindStatusByOpenid(openid);
        // A non-1 bind status is reported with the `wechat.is.not.bind` message key, the same key
        // the WeChat path uses.
        Assert.isTrue(res.getBindStatus().equals(1), "wechat.is.not.bind");
        // 安全检查
        loginService.checkScene(request, res.getUserId(), LoginSrcEnum.PC.getCode(), tenantId);
        loginService.oauth2ThirdSingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), res.getUserId(), tenantId);
        return ResponseResultBuilder.success(true);
    }

    /**
     * First-time DingTalk binding: authenticate, bind the openid within the tenant, then log in.
     */
    @ApiOperation("钉钉首次登陆绑定")
    @PostMapping("/dingtalk/bind")
    public ResponseResult dingtalkBindCallback(@RequestBody @Validated WeChatLoginReq req, HttpServletRequest request) {
        Authentication authentication = loginService.oauth2Account(LoginSrcEnum.PC.getCode(), req.getUsername(), req.getPassword(), req.getTenantId());
        SystemUser user = (SystemUser) authentication.getPrincipal();
        // Unlike the WeChat bind, the DingTalk binding also records the tenant id.
        dingTalkService.bind(user.getId(), req.getOpenid(), req.getTenantId());
        // 安全检查
        loginService.checkScene(request, authentication, LoginSrcEnum.PC.getCode(), req.getTenantId());
        loginService.oauth2SingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), authentication, req.getTenantId());
        return ResponseResultBuilder.success(true);
    }

    /**
     * Alipay login by bound Alipay user id. It requires bind status 1 before logging in by user id
     * from the PC source.
     */
    @ApiOperation("支付宝登录")
    @PostMapping("/alipay/login")
    public ResponseResult alipayLogin(@RequestParam String alipayUserId,
                                      @RequestParam String tenantId, HttpServletRequest request) {
        ThirdChannelBindStatusRes res = alipayService.getBindStatusByAlipayUserId(alipayUserId);
        Assert.isTrue(res.getBindStatus().equals(1), "alipay.is.not.bind");
        // 安全检查
        loginService.checkScene(request, res.getUserId(), LoginSrcEnum.PC.getCode(), tenantId);
        loginService.oauth2ThirdSingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), res.getUserId(), tenantId);
        return ResponseResultBuilder.success(true);
    }

    /**
     * First-time Alipay binding: authenticate with username and password, bind the Alipay user id
     * to that user, then log in.
     */
    @ApiOperation("支付宝首次登陆绑定")
    @PostMapping("/alipay/bind")
    public ResponseResult alipayBindCallback(@RequestBody @Validated AlipayLoginReq req, HttpServletRequest request) {
        Authentication authentication = loginService.oauth2Account(LoginSrcEnum.PC.getCode(), req.getUsername(), req.getPassword(), req.getTenantId());
        SystemUser user = (SystemUser) authentication.getPrincipal();
        alipayService.bind(user.getId(), req.getAlipayUserId());
        // 安全检查
        loginService.checkScene(request, authentication, LoginSrcEnum.PC.getCode(), req.getTenantId());
        loginService.oauth2SingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), authentication, req.getTenantId());
        return ResponseResultBuilder.success(true);
    }

    /**
     * Login by phone or email verification code. With no `loginType` the channel is inferred from
     * the format of `thirdId`; `loginType` 1 forces phone and 2 forces email.
     */
    @ApiOperation("第三方验证码登陆")
    @PostMapping("/third/captcha/login")
    public ResponseResult thirdCaptchaLogin(@RequestBody @Validated ThirdCaptchaLoginReq req, HttpServletRequest request) {
        ThirdBindStatusRes thirdBindStatusRes = new ThirdBindStatusRes();
        // Example: `loginType` null and a `thirdId` that `isPhone` accepts takes this branch, as
        // does `loginType` 1 with any `thirdId`.
        if ((null == req.getLoginType() && StringUtils.isPhone(req.getThirdId())) || (null != req.getLoginType() && req.getLoginType().equals(1))) {
            // 通过手机号验证码查询是否存在绑定信息
            thirdBindStatusRes = phoneService.getPhoneStatusByPhoneNoAndCaptcha(req.getThirdId(), req.getCaptcha());
            // `notTrue(status == 0)` rejects only an explicit unbound status of 0; any other
            // status lets the login continue.
            Assert.notTrue(thirdBindStatusRes.getBindStatus().equals(0), "phone.is.not.bind");
        } else if ((null == req.getLoginType() && StringUtils.isEmail(req.getThirdId())) || (null != req.getLoginType() && req.getLoginType().equals(2))) {
            // 通过邮箱验证码查询是否存在绑定信息
            thirdBindStatusRes = emailService.getStatusByEmailAndCaptcha(req.getThirdId(), req.getCaptcha());
            Assert.notTrue(thirdBindStatusRes.getBindStatus().equals(0), "email.is.not.bind");
        } else {
            // Reached when `loginType` is null and `thirdId` is neither a phone number nor an
            // email, or when `loginType` is neither 1 nor 2 (for example 3).
            throw new BusinessException("格式错误");
        }
        // 安全检查
        loginService.checkScene(request, thirdBindStatusRes.getUserId(), LoginSrcEnum.PC.getCode(), req.getTenantId());
        // The user id comes from the binding that matched the code, so the user who owns the phone
        // or email is the one logged in.
        loginService.oauth2ThirdSingleLoginWithSecure(request, LoginSrcEnum.PC.getCode(), thirdBindStatusRes.getUserId(), req.getTenantId());
        return ResponseResultBuilder.success(true);
    }

    /**
     * Sends a verification code for binding or captcha login. Only the error key of the non-blank
     * check depends on `loginType`.
     */
    @ApiOperation("绑定发送手机验证码")
    @PostMapping("/send/captcha")
    public ResponseResult bindSendCaptcha(@RequestBody @Validated ThirdCaptchaRequest request) {
        // Null type means the channel is decided later, so a generic `thirdId` message is used.
        if (null == request.getLoginType()) {
            Assert.isTrue(StrUtil.isNotBlank(request.getThirdId()), "error.thirdId.empty");
        } else if (request.getLoginType().equals(1)) {
            Assert.isTrue(StrUtil.isNotBlank(request.getThirdId()), "error.phoneNo.empty");
        } else if (request.getLoginType().equals(2)) {
            Assert.isTrue(StrUtil.isNotBlank(request.getThirdId()), "error.email.empty");
        }
        // Every channel, email included, goes through `phoneService.sendCaptcha` with the whole
        // request.
        return ResponseResultBuilder.success(phoneService.sendCaptcha(request));
    }

    /**
     * Clears the session of the current user for the login source recorded on its `SystemUser`;
     * without an authentication nothing is cleared, yet success is still returned.
     */
    @RequestMapping("/logout")
    public ResponseResult logout(Authentication authentication) {

        if (authentication != null) {
            SystemUser systemUser = (SystemUser) authentication.getPrincipal();
            clearService.clearSession(systemUser.getId(), systemUser.getLoginSrc());
        }

        return ResponseResultBuilder.success(ResultCode.SUCCESS);
    }

    /**
     * Issues an OAuth2 authorization code as JSON. It validates the parameters, runs the scene
     * check for the requested client, calls `AuthorizationEndpoint.authorize` in-process and reads
     * the code from the redirect it produces.
     */
    @RequestMapping("/token/code")
    public ResponseResult getTokenCode(Map<String, Object> model,
                                       @RequestParam Map<String, String> parameters,
                                       SessionStatus sessionStatus,
                                       UsernamePasswordAuthenticationToken principal,
                                       HttpServletRequest request) {
        try {

            // Logging runs before validation, so rejected requests are logged too.
            logTokenCode(parameters, principal, request);
            checkTokenCodeParam(parameters, principal);

            SystemUser systemUser = (SystemUser) principal.getPrincipal();

            // This overload of `checkScene` is given the client id, letting the check depend on
            // which application is requesting access.
            loginService.checkScene(request, parameters.get("client_id"), systemUser.getId(), systemUser.getTenantId());

            ModelAndView modelAndView = authorizationEndpoint.authorize(model, parameters, sessionStatus, principal);

            // The cast assumes `authorize` answered with a redirect view; the code is carried in
            // that redirect's URL.
            String url = ((RedirectView) modelAndView.getView()).getUrl();

            // Example: a redirect whose query is `code=abc&state=xyz` yields `abc`; a URL without
            // `code` yields null data.
            String code = UriComponentsBuilder.fromUriString(url).build().getQueryParams().getFirst("code");

            return ResponseResultBuilder.success(code);
        } catch (SecondaryCertificationException e) {
            return ResponseResultBuilder.fail(ResultCode.SECONDARY_CERTFICATION.getCode(),
                    localeMessage.getMessage(e.getMsg()), e.getArgs()[0]);
        } catch (BusinessException e) {
            return ResponseResultBuilder.fail(ResultCode.LOGIN_ERROR.getCode(),
                    localeMessage.getMessage(e.getMsg()), false);
        } catch (Exception e) {
            log.error("获取Code未知异常", e);
            return ResponseResultBuilder.fail(ResultCode.LOGIN_ERROR.getCode(),
                    e.getMessage(), false);
        }
    }

    /**
     * Exchanges an authorization code for an access token on behalf of the logged-in user. The
     * token is recorded against the HTTP session in Redis and only its value is returned.
     */
    @RequestMapping("/token")
    public ResponseResult getToken(UsernamePasswordAuthenticationToken principal,
                                   String code,
                                   String clientId,
                                   String clientSecret,
                                   HttpServletRequest request) {
        try {

            logToken(request, principal, code, clientId, clientSecret);
            // Validates the principal, the code and the client credentials, including the secret,
            // against the stored client before anything else runs.
            checkTokenParam(principal, code, clientId, clientSecret);

            SystemUser systemUser = (SystemUser) principal.getPrincipal();

            ResponseResult result = authorizationCenterProvider.userAppAuth(systemUser.getTenantId(), systemUser.getId(), clientId);
            // A failed call or an explicit false answer both deny access. Any other non-false
            // data, such as null, is let through.
            if (!ResultCode.SUCCESS.getCode().equals(result.getCode()) || Boolean.FALSE.equals(result.getData())) {
                return ResponseResultBuilder.fail(null, ResultCode.INSUFFICIENT_SCOPE, "authentication-center-service");
            }

            // Builds the same parameters a client would post for the `authorization_code` grant.
            Map<String, String> parameters = Maps.newHashMap();
            parameters.put("grant_type", "authorization_code");
            parameters.put("code", code);
            parameters.put("client_id", clientId);
            parameters.put("client_secret", clientSecret);

            // The three-argument constructor marks the token as authenticated. Nesting a token of
            // `clientId` and `clientSecret` makes the outer token's `getName()` resolve to
            // `clientId`, which `TokenEndpoint` reads as the calling client.
            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken
                    = new UsernamePasswordAuthenticationToken(
                    new UsernamePasswordAuthenticationToken(clientId, clientSecret), null, Lists.newArrayList());
            OAuth2AccessToken accessToken = tokenEndpoint.postAccessToken(usernamePasswordAuthenticationToken, parameters).getBody();

            // Tokens are grouped per HTTP session, so clearing a session later can find every
            // token issued within it.
            String sessionId = getSessionId(request);

            redisTemplate.opsForSet().add(RedisKey.OAUTH_SESSION_PREFIX + sessionId, accessToken.getValue());
            // The TTL is set only when the set has just gained its first member. Example: 64800
            // seconds is 18 hours from the first token; later tokens join the set without
            // extending that deadline.
            if (redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_PREFIX + sessionId).size() == 1) {
                redisTemplate.expire(RedisKey.OAUTH_SESSION_PREFIX + sessionId, 64800L, TimeUnit.SECONDS);
            }

            // Refresh tokens follow the same per-session set and the same first-insert 18-hour
            // TTL, kept under their own key prefix.
            redisTemplate.opsForSet().add(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId, accessToken.getRefreshToken().getValue());
            if (redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId).size() == 1) {
                redisTemplate.expire(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId, 64800L, TimeUnit.SECONDS);
            }

            // Second log line pairing the request with its session id; both the secret and the
            // token value are masked.
            logToken(request, principal, code, clientId, clientSecret, sessionId, accessToken.getValue());

            // Records that this user visited the client application, after the token has been
            // stored.
            loginService.recordAppVisit(clientId, systemUser.getId(), systemUser.getTenantId());

            // Only the access token value is returned; the refresh token stays in Redis.
            Map<String, String> data = Maps.newHashMap();
            data.put("value", accessToken.getValue());

            return ResponseResultBuilder.success(data);
        } catch (InvalidGrantException e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(),
                    ResultCode.INVALID_VERIFICATION_CODE.getMsg(), false);
        } catch (HttpRequestMethodNotSupportedException e) {
            log.error("Token请求不被支持", e);
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(),
                    e.getMessage(), false);
        }
    }

    /**
     * Platform-management counterpart of `getToken`. It follows the same exchange and Redis
     * bookkeeping but skips the per-user application authorization check.
     */
    @RequestMapping("/pm/token")
    public ResponseResult getPmToken(UsernamePasswordAuthenticationToken principal,
                                     String code,
                                     String clientId,
                                     String clientSecret,
                                     HttpServletRequest request) {
        try {

            logToken(request, principal, code, clientId, clientSecret);
            checkTokenParam(principal, code, clientId, clientSecret);

            SystemUser systemUser = (SystemUser) principal.getPrincipal();

            // Grant parameters are identical to those in `getToken`.
            Map<String, String> parameters = Maps.newHashMap();
            parameters.put("grant_type", "authorization_code");
            parameters.put("code", code);
            parameters.put("client_id", clientId);
            parameters.put("client_secret", clientSecret);

            UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken
                    = new UsernamePasswordAuthenticationToken(
                    new UsernamePasswordAuthenticationToken(clientId, clientSecret), null, Lists.newArrayList());
            OAuth2AccessToken accessToken = tokenEndpoint.postAccessToken(usernamePasswordAuthenticationToken, parameters).getBody();

            String sessionId = getSessionId(request);

            // Same first-insert 18-hour TTL rule as in `getToken`, for both the access-token and
            // refresh-token sets.
            redisTemplate.opsForSet().add(RedisKey.OAUTH_SESSION_PREFIX + sessionId, accessToken.getValue());
            if (redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_PREFIX + sessionId).size() == 1) {
                redisTemplate.expire(RedisKey.OAUTH_SESSION_PREFIX + sessionId, 64800L, TimeUnit.SECONDS);
            }

            redisTemplate.opsForSet().add(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId, accessToken.getRefreshToken().getValue());
            if (redisTemplate.opsForSet().members(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId).size() == 1) {
                redisTemplate.expire(RedisKey.OAUTH_SESSION_REFRESH_TOKEN_PREFIX + sessionId, 64800L, TimeUnit.SECONDS);
            }

            logToken(request, principal, code, clientId, clientSecret, sessionId, accessToken.getValue());

            loginService.recordAppVisit(clientId, systemUser.getId(), systemUser.getTenantId());

            Map<String, String> data = Maps.newHashMap();
            data.put("value", accessToken.getValue());

            return ResponseResultBuilder.success(data);
        } catch (InvalidGrantException e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(),
                    ResultCode.INVALID_VERIFICATION_CODE.getMsg(), false);
        } catch (HttpRequestMethodNotSupportedException e) {
            log.error("Token请求不被支持", e);
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(),
                    e.getMessage(), false);
        }
    }

    /**
     * Reports whether a token is active. Requires a logged-in principal and maps token errors from
     * the check endpoint to specific result codes.
     */
    @GetMapping("/token/result")
    public ResponseResult checkAccessToken(
            Principal principal, @RequestParam("token") String token, HttpServletRequest request) {
        try {
            Assert.notNull(principal, LoginConstants.ERR_LOGIN);
            // The introspection map's `active` entry is returned as-is as the response data.
            Map<String, ?> maps = checkTokenEndpoint.checkToken(token);
            Object active = maps.get("active");
            return ResponseResultBuilder.success(active);
        } catch (InvalidTokenException e) {
            log.error("token error ,causes = {}", e.getMessage());
            // Selection depends on the exact exception message text, so any other wording falls
            // through to the generic invalid result at the end.
            if (StrUtil.equals(e.getMessage(), "Token was not recognised")) {
                return ResponseResultBuilder.fail(ResultCode.OAUTH2_TOKEN_INVALID, false);
            } else if (StrUtil.equals(e.getMessage(), "Token has expired")) {
                // An expired token also clears the token entries of the current session before the
                // expiry is reported.
                String sessionId = getSessionId(request);
                clearService.clearSessionToken(sessionId);
                return ResponseResultBuilder.fail(ResultCode.OAUTH2_TOKEN_EXPIRED, false);
            }
        }
        return ResponseResultBuilder.fail(ResultCode.OAUTH2_TOKEN_INVALID, false);
    }

    /**
     * Activates a user. The request must echo the timestamp stored for that user in the tenant's
     * activation hash. Depending on the login type, it may also bind a phone or email. The data
     * returned is `false` when the client should be warned of an existing binding, otherwise
     * `true`.
     */
    @ApiOperation("用户激活")
    @PostMapping("/active")
    public ResponseResult active(@RequestBody ActiveLoginRequest loginRequest) {
        Object session = redisTemplate.opsForHash().get(
                String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, loginRequest.getTenantId()),
                loginRequest.getUserId());
        // A missing entry, or a timestamp that differs from the stored one, rejects the request
        // with `error.session.user.active` before any binding or activation.
        Assert.isTrue(session != null && loginRequest.getTimeStamp().equals(session.toString()),
                "error.session.user.active");
        // 判断是否已绑定，默认无
        boolean warn = false;
        switch (LoginTypeEnum.getInstanceByEnName(loginRequest.getLoginType())) {
            // ID-number activation always warns and binds nothing.
            case ID_NO:
                warn = true;
                break;
            case PHONE_VCODE:
                ThirdBindStatusRes phoneBindStatusRes = phoneService.getPhoneStatusByPhoneNoAndCaptcha(loginRequest.getThirdId(), loginRequest.getCaptcha());
                // Checks both whether the phone with this code is bound and whether this user
                // already has a phone.
                ThirdBindStatusRes userPhoneBindStatusRes = phoneService.getPhoneStatusByUserId(loginRequest.getUserId());
                // Binding happens only when both statuses are NO. Example: an unbound phone and a
                // user without a phone gets bound, and the request answers `true`.
                if (Constants.NO.equals(phoneBindStatusRes.getBindStatus()) && Constants.NO.equals(userPhoneBindStatusRes.getBindStatus())) {
                    // 当验证码绑定及登录人电话绑定信息不存在，绑定
                    phoneService.bindPhoneAndUserIdWithoutException(loginRequest.getUserId(), loginRequest.getThirdId());
                }
                // Example: a phone already bound to anyone, or a user who already has a phone,
                // gives no new binding and an answer of `false`.
                if (Constants.YES.equals(phoneBindStatusRes.getBindStatus()) || Constants.YES.equals(userPhoneBindStatusRes.getBindStatus())) {
                    warn = true;
                }
                break;
            case EMAIL_VCODE:
                // Email follows the phone rules exactly, using email binding status instead.
                ThirdBindStatusRes emailBindStatusRes = emailService.getStatusByEmailAndCaptcha(loginRequest.getThirdId(), loginRequest.getCaptcha());
                ThirdBindStatusRes userEmailBindStatusRes = emailService.getStatusByUserId(loginRequest.getUserId());
                if (Constants.NO.equals(emailBindStatusRes.getBindStatus()) && Constants.NO.equals(userEmailBindStatusRes.getBindStatus())) {
                    // 当验证码绑定及登录人邮箱绑定信息不存在，绑定
                    emailService.bindEmailAndUserIdWithoutException(loginRequest.getUserId(), loginRequest.getThirdId());
                }
                if (Constants.YES.equals(emailBindStatusRes.getBindStatus()) || Constants.YES.equals(userEmailBindStatusRes.getBindStatus())) {
                    warn = true;
                }
                break;
            // Other login types neither bind nor warn.
            default:
                break;
        }
        // Activation runs whatever `warn` is; the flag changes only the returned data.
        userCenterProvider.activeUser(loginRequest.getUserId(), loginRequest.getPwd());
        // Removing the hash field makes the stored timestamp single-use, so a repeated activation
        // request fails the check above.
        redisTemplate.opsForHash().delete(
                String.format(RedisKey.LOGIN_AUTHENTICATION_SESSION, loginRequest.getTenantId()), loginRequest.getUserId());
        if (warn) {
            return ResponseResultBuilder.success(false);
        } else {
            return ResponseResultBuilder.success(true);
        }
    }

    /**
     * Creates an image captcha. The text is rendered to PNG and returned as a base64 data URI
     * together with a random `verificationId`; the answer text itself stays only in Redis.
     */
    @GetMapping("/captcha")
    public ResponseResult captcha() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String text = producer.createText();
        BufferedImage image = producer.createImage(text);
        ImageIO.write(image, "png", out);
        String base64bytes = Base64.encode(out.toByteArray());
        String src = "data:image/png;base64," + base64bytes;
        // 唯一标识
        String token = UUID.randomUUID().toString();
        // Initial capacity 2 fits the two entries put into the map.
        Map<String, Object> map = new HashMap<>(2);
        map.put("verificationId", token);
        map.put("img", src);
        // The answer is stored under the random id for 2 minutes, after which `checkCaptcha`
        // reports it as expired.
        redisTemplate.opsForValue().set(token, text, 2L, TimeUnit.MINUTES);
        return ResponseResultBuilder.success(map, ResultCode.SUCCESS, "ocp-authorization-service");
    }

    /**
     * Verifies the image captcha from `captcha()`. It runs only when the request carries a
     * `verificationId`; without one, no captcha is required.
     */
    private void checkCaptcha(LoginRequest loginRequest) {
        String verificationId = loginRequest.getVerificationId();
        String captcha = loginRequest.getCaptcha();
        if (StrUtil.isNotEmpty(verificationId)) {
            Object text = redisTemplate.opsForValue().get(verificationId);
            // A missing entry covers both an id that never existed and one whose 2-minute TTL has
            // run out.
            Assert.notNull(text, "error.captcha.expired");
            // The comparison is exact and case-sensitive against the stored text.
            Assert.isTrue(StrUtil.equals(text.toString(), captcha), "error.captcha");
            // The entry is removed only after a match, so a matched captcha cannot be reused; a
            // later attempt with the same id reports it as expired.
            redisTemplate.delete(verificationId);
        }
    }

    /**
     * Preconditions of `getTokenCode`: a logged-in principal, a non-empty parameter map, a
     * `client_id`, and a `response_type` of exactly `code`.
     */
    private void checkTokenCodeParam(Map<String, String> parameters, Principal principal) {
        Assert.notNull(principal, LoginConstants.ERR_LOGIN);
        Assert.notTrue(parameters.size() == 0, LoginConstants.ERR_PARAM);
        Assert.notNull(parameters.get("client_id"), LoginConstants.ERR_PARAM_CLIENT_ID);
        Assert.notNull(parameters.get("response_type"), "error.param.response_type");
        Assert.isTrue("code".equals(parameters.get("response_type")), "error.param.response_type");
    }

    /**
     * Preconditions of the token endpoints: the principal, code, client id and secret are all
     * present, the client exists, and the given secret equals the stored one exactly.
     */
    private void checkTokenParam(Principal principal, String code, String clientId, String clientSecret) {
        Assert.notNull(principal, LoginConstants.ERR_LOGIN);
        Assert.notNull(code, "error.param.code");
        Assert.notNull(clientId, LoginConstants.ERR_PARAM_CLIENT_ID);
        Assert.notNull(clientSecret, LoginConstants.ERR_PARAM_CLIENT_SECRET);
        Oauth2ClientRequest oauth2ClientRequest = oauthClientDetailsService.select(clientId);
        Assert.notNull(oauth2ClientRequest, LoginConstants.ERR_PARAM_CLIENT_ID);
        // Reached only after the null checks above, so `clientSecret` is non-null when `equals` is
        // called.
        Assert.notTrue(!clientSecret.equals(oauth2ClientRequest.getClientSecret()),
                "error.param.client.secret");
    }

    /**
     * Supplies the HTTP session id that keys the per-session token sets in Redis.
     */
    private String getSessionId(HttpServletRequest request) {
        HttpSession session = request.getSession();
        if (session == null) {
            throw new BusinessException(LoginConstants.ERR_LOGIN);
        }

        return session.getId();
    }

    /**
     * Logs the client address from the header named by `LoginConstants.HTTP_X_FORWARDED_FOR`,
     * along with the full parameter map and the principal.
     */
    private void logTokenCode(Map<String, String> parameters, Principal principal, HttpServletRequest request) {
        log.info("TokenCode请求: IP:[{}],parameters:[{}],Principal:[{}]",
                request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), parameters, principal);
    }

    /**
     * Pre-exchange log line; the client secret is always written as a fixed mask.
     */
    private void logToken(HttpServletRequest request, Principal principal, String code, String clientId, String clientSecret) {
        log.info("Token请求: IP:[{}],code:[{}],clientId:[{}],clientSecret:[{}],Principal:[{}]",
                request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), code, clientId, "******", principal);
    }

    /**
     * Post-exchange log line; it adds the session id and masks the token as well as the secret.
     */
    private void logToken(HttpServletRequest request, Principal principal, String code, String clientId, String clientSecret, String sessionId, String token) {
        log.info("Token结果: IP:[{}],code:[{}],clientId:[{}],clientSecret:[{}],Principal:[{}],sessionId:[{}],token:[{}]",
                request.getHeader(LoginConstants.HTTP_X_FORWARDED_FOR), code, clientId, "******", principal, sessionId, "******");
    }

    /**
     * A user counts as disabled when the tenant-and-user key exists in Redis; the stored value is
     * not read.
     */
    private boolean isDisableUser(String tenantId, String userId) {
        return redisTemplate.hasKey(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, userId));
    }

}

/*
 * Handles WeChat website QR login and account binding. It builds QR connect URLs for binding, with
 * a random state kept in the session, and for login. It exchanges a returned code for an openid
 * through WeChat's token endpoint. It relays bind, unbind and bind-status requests to the micp
 * service, keyed by this appid and the WeChat channel code. bindCallback and getBindStatusByCode
 * both start from getWeChatUserInfoByCode, and the openid-based and userId-based status lookups
 * read micp reply codes differently.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.ChannelCodeEnum;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.service.IWeChatService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Service
@Slf4j
public class WeChatServiceImpl implements IWeChatService {
    /**
     * Read from the wechat.ua.* properties rather than wechat.public.*, and sent to micp on every
     * call.
     */
    @Value("${wechat.ua.appid}")
    private String appid;
    @Value("${wechat.ua.secret}")
    private String secret;
    @Value("${wechat.ua.bindRedirectUrl}")
    private String bindRedirectUrl;
    @Value("${wechat.ua.loginRedirectUrl}")
    private String loginRedirectUrl;
    @Autowired
    private IMicpService micpService;
    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public String getBindUrl(String userId) {
        // userId does not appear in the URL. The state is a new value kept in this session, which
        // the bind callback must bring back.
        String state = IdUtil.simpleUUID();
        // currentRequestAttributes needs an active request; session scope lets a later request in
        // the same session read the value under wechat_bind_state.
        RequestContextHolder.currentRequestAttributes().setAttribute("wechat_bind_state", state, RequestAttributes.SCOPE_SESSION);
        // redirect_uri is inserted as configured without encoding, so the configured value must
        // already be usable inside a query string.
        return String.format("https://open.weixin.qq.com/connect/qrconnect?appid=%s&response_type=code&scope=snsapi_login&state=%s&redirect_uri=%s", appid, state, bindRedirectUrl);
    }

    @Override
    public String getLoginUrl() {
        // This builds the same QR login URL as getBindUrl except for the redirect target and its
        // fixed state.
        return String.format("https://open.weixin.qq.com/connect/qrconnect?appid=%s&response_type=code&scope=snsapi_login&state=%s&redirect_uri=%s", appid, "weChat", loginRedirectUrl);
    }

    @Override
    public boolean bindCallback(String code, String userId) {
        JSONObject userInfo = this.getWeChatUserInfoByCode(code);
        // A WeChat error reply makes this return false instead of raising, unlike
        // getBindStatusByCode.
        if (StrUtil.isNotEmpty(userInfo.getString("errcode"))) {
            return false;
        }
        // 调用后台绑定接口
        JSONObject result = micpService.bindThirdChannel("602", appid, ChannelCodeEnum.WECHAT.getCode(), userInfo.getString("openid"), SecureUtil.getTenantId(), userId);
        // Here the assertion message is micp's msg alone, without the localized micp name used by
        // the other calls.
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), result.get("msg").toString());
        return true;
    }

    @Override
    public boolean unbind(String userId) {
        // Unbinding is keyed by appid, channel and userId only; no tenant or openid is passed.
        JSONObject result = micpService.unbind(appid, ChannelCodeEnum.WECHAT.getCode(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    /**
     * 获取微信绑定关系
     */
    @Override
    public ThirdChannelBindStatusRes getBindStatus(String userId) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        JSONObject result = micpService.getBindStatusByUserId(appid, ChannelCodeEnum.WECHAT.getCode(), userId);
        // There are three outcomes: success parses data.bindFlag into the status, FAIL throws with
        // the localized micp name, and any other code is logged and reported as unbound.
        if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            JSONObject data = JSON.parseObject(result.getString("data"));
            // bindFlag must be a numeric string; for example, "1" gives status 1, while a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            res.setBindStatus(Integer.parseInt(data.getString("bindFlag")));
            return res;
        } else if (ResultCode.FAIL.getCode().equals(result.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name") + result.getString("msg"));
        } else {
            // Codes other than SUCCESS and FAIL count as not bound rather than as errors, so
            // callers see status 0.
            log.warn("获取微信绑定关系失败 {}", result.getString("msg"));
            res.setBindStatus(0);
            return res;
        }
    }

    /**
     * 获取openid绑定关系
     */
    @Override
    public ThirdChannelBindStatusRes getBindStatusByOpenid(String openid) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        res.setOpenid(openid);
        JSONObject result = micpService.checkThirdChannel(appid, ChannelCodeEnum.WECHAT.getCode(), openid, SecureUtil.getTenantId());
        // Same handling as the official-account service: 23116 gives status 0, success gives 1
        // plus the userId from data, and other codes go to the assertion.
        if (23116 == result.getInteger("code").intValue()) {
            res.setBindStatus(0);
        } else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        } else {
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        }
        return res;
    }

    /**
     * 获取code绑定关系
     * @param code 微信统一登录授权码
     */
    @Override
    public ThirdChannelBindStatusRes getBindStatusByCode(String code) {
        JSONObject userInfo = this.getWeChatUserInfoByCode(code);
        // A WeChat error reply goes to the assertion here, whereas bindCallback returns false for
        // the same reply.
        Assert.notTrue(StrUtil.isNotEmpty(userInfo.getString("errcode")), "微信认证错误");
        return this.getBindStatusByOpenid(userInfo.getString("openid"));
    }

    @Override
    public boolean bind(String userId, String openid) {
        // Unlike bindCallback, the openid comes from the caller rather than from a code exchange.
        JSONObject result = micpService.bindThirdChannel("602", appid, ChannelCodeEnum.WECHAT.getCode(), openid, SecureUtil.getTenantId(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    /**
     * Performs the same exchange as the official-account service but with this class's appid and
     * secret; the reply holds openid or errcode.
     */
    private JSONObject getWeChatUserInfoByCode(String code) {
        String getTokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret" +
                "=%s&code=%s&grant_type=authorization_code", appid, secret, code);
        // the app secret is masked before logging
        log.info("微信获取code链接地址:" + getTokenUrl.replace("secret=" + secret, "secret=******"));
        OkHttpClient client = OkHttpUtils.getInstance();
        Request request = new Request.Builder().url(getTokenUrl).get().build();
        Call call = client.newCall(request);
        JSONObject result = null;
        try {
            // An IOException becomes a BusinessException; a parsed reply carrying errcode is still
            // returned, leaving that check to callers.
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("微信code获取帐户信息失败");
        }
        return result;
    }
}

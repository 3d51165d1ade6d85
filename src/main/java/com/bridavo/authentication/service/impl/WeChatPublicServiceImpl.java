/*
 * Handles WeChat official-account sign-in: it builds the OAuth authorize URL, exchanges a returned
 * code for an openid through WeChat's access-token endpoint, and asks the micp service whether
 * that openid is bound to a user in the current tenant, or binds it. getBindStatusByCode chains
 * the code exchange into getBindStatusByOpenid, while bind goes straight to micp. The appid,
 * secret and redirect come from configuration.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.ChannelCodeEnum;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.service.IWeChatPublicService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;

import java.io.IOException;
import java.net.URLEncoder;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class WeChatPublicServiceImpl implements IWeChatPublicService {
    /**
     * Sent both to WeChat and to micp, so micp lookups are made under this application's appid.
     */
    @Value("${wechat.public.appid}")
    private String appid;
    /**
     * Used only in the token request URL, and masked in its log line.
     */
    @Value("${wechat.public.secret}")
    private String secret;
    @Value("${wechat.public.loginRedirectUrl}")
    private String loginRedirectUrl;
    @Autowired
    private IMicpService micpService;
    @Autowired
    private LocaleMessage localeMessage;


    @Override
    @SneakyThrows
    public String getLoginUrl() {
        // The redirect is percent-encoded because it sits inside the query string; state is fixed
        // to weChatPublic and the scope is snsapi_userinfo.
        return String.format("https://open.weixin.qq.com/connect/oauth2/authorize?appid=%s&redirect_uri" +
                "=%s&response_type=code&scope=snsapi_userinfo&state=%s&connect_redirect=1#wechat_redirect"
                , appid, URLEncoder.encode(loginRedirectUrl, "utf-8"), "weChatPublic");
    }

    /**
     * 获取openid绑定关系
     */
    @Override
    public ThirdChannelBindStatusRes getBindStatusByOpenid(String openid) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        res.setOpenid(openid);
        // The tenant comes from the current security context, so the same openid can give
        // different results per tenant.
        JSONObject result = micpService.checkThirdChannel(appid, ChannelCodeEnum.WECHAT.getCode(), openid, SecureUtil.getTenantId());
        // Code 23116 is checked before success and yields bindStatus 0 with no userId set.
        if (23116 == result.getInteger("code").intValue()) {
            res.setBindStatus(0);
        } else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            // On success, data is turned back into a string and parsed again to read the bound
            // userId.
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        } else {
            // Any other code reaches Assert.isTrue with a condition that is false here; its
            // message joins the localized micp name with micp's msg.
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        }
        // In the unbound case res carries only the openid and status 0.
        return res;
    }

    /**
     * 获取code绑定关系
     * @param code 微信统一登录授权码
     */
    @Override
    public ThirdChannelBindStatusRes getBindStatusByCode(String code) {
        JSONObject userInfo = this.getWeChatUserInfoByCode(code);
        // The check is given a true condition only when WeChat's reply carries a non-empty
        // errcode; otherwise the openid is looked up.
        Assert.notTrue(StrUtil.isNotEmpty(userInfo.getString("errcode")), "微信认证错误");
        return this.getBindStatusByOpenid(userInfo.getString("openid"));
    }

    @Override
    public boolean bind(String userId, String openid) {
        // "602" is passed as-is as the first micp argument; the binding is keyed by appid, channel
        // code, openid, tenant and userId.
        JSONObject result = micpService.bindThirdChannel("602", appid, ChannelCodeEnum.WECHAT.getCode(), openid, SecureUtil.getTenantId(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    /**
     * Exchanges an OAuth code for WeChat's access-token reply, which holds openid on success or
     * errcode on failure.
     */
    private JSONObject getWeChatUserInfoByCode(String code) {
        String getTokenUrl = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret" +
                "=%s&code=%s&grant_type=authorization_code", appid, secret, code);
        // the app secret is masked before logging
        log.info("微信获取code链接地址:" + getTokenUrl.replace("secret=" + secret, "secret=******"));
        // Reuses the OkHttp client supplied by OkHttpUtils.
        OkHttpClient client = OkHttpUtils.getInstance();
        Request request = new Request.Builder().url(getTokenUrl).get().build();
        Call call = client.newCall(request);
        JSONObject result = null;
        try {
            // The body is read once and parsed; a network or read failure becomes a
            // BusinessException, and an errcode reply is still returned for callers to check.
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("微信code获取帐户信息失败");
        }
        return result;
    }
}

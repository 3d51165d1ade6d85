/*
 * Links a platform user to a DingTalk account, and checks or removes that link. The URL builders
 * send the browser to DingTalk's QR login page. DingTalk then redirects back with a temporary
 * code, and getUserInfoByCode turns that code into the DingTalk userid through three DingTalk
 * calls. That userid is the openid that micpService stores with appid and the DingTalk channel
 * code, so binding, unbinding and status lookups all go through micpService. Failures come out as
 * exceptions from Assert or BusinessException, not as false returns.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.ChannelCodeEnum;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IDingTalkService;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;
import com.dingtalk.api.DefaultDingTalkClient;
import com.dingtalk.api.DingTalkClient;
import com.dingtalk.api.request.OapiGettokenRequest;
import com.dingtalk.api.request.OapiSnsGetuserinfoBycodeRequest;
import com.dingtalk.api.request.OapiUserGetbyunionidRequest;
import com.dingtalk.api.response.OapiGettokenResponse;
import com.dingtalk.api.response.OapiSnsGetuserinfoBycodeResponse;
import com.dingtalk.api.response.OapiUserGetbyunionidResponse;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@Service
public class DingTalkServiceImpl implements IDingTalkService {

    private static final Logger log = LoggerFactory.getLogger(DingTalkServiceImpl.class);
    /**
     * The DingTalk app key. It signs the DingTalk calls and is also passed as the appid to every
     * micpService call in this class.
     */
    @Value("${dingtalk.appid}")
    private String appid;
    @Value("${dingtalk.appSecret}")
    private String appSecret;
    /**
     * Where DingTalk sends the code back: this URL for login and bindRedirectUrl for binding.
     */
    @Value("${dingtalk.loginRedirectUrl}")
    private String loginRedirectUrl;
    @Value("${dingtalk.bindRedirectUrl}")
    private String bindRedirectUrl;

    @Autowired
    private IMicpService micpService;
    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public String getBindUrl(String userId) {
        // The state is a new value kept in this session, which the bind callback must bring back.
        String state = IdUtil.simpleUUID();
        // Session scope keeps one state per browser session, so a second call replaces the earlier
        // value.
        RequestContextHolder.currentRequestAttributes().setAttribute("dingtalk_bind_state", state, RequestAttributes.SCOPE_SESSION);
        return String.format("https://oapi.dingtalk.com/connect/qrconnect?appid=%s&response_type=code&scope=snsapi_login" +
                "&state=%s&redirect_uri=%s", appid, state, bindRedirectUrl);
    }

    @Override
    public String getLoginUrl() {
        // Login sends the fixed state "dingtalk" and stores nothing in the session, unlike
        // getBindUrl.
        return String.format("https://oapi.dingtalk.com/connect/qrconnect?appid=%s&response_type=code&scope=snsapi_login" +
                "&state=%s&redirect_uri=%s", appid, "dingtalk", loginRedirectUrl);
    }

    @Override
    public boolean bindCallback(String code, String userId) {
        // Resolves the callback code to the DingTalk userid. A non-zero errcode from the final
        // lookup fails the next assert with DingTalk's own message.
        OapiUserGetbyunionidResponse oapiUserGetbyunionidResponse = getUserInfoByCode(code);
        Assert.isTrue(oapiUserGetbyunionidResponse.getErrcode() == 0, oapiUserGetbyunionidResponse.getErrmsg());
        // Binds under the tenant of the current security context, with the DingTalk userid as the
        // openid. A non-success code throws with micp's raw msg, without the localized micp name
        // that the other methods prepend.
        JSONObject result = micpService.bindThirdChannel("602", appid,
                ChannelCodeEnum.DINGTALK.getCode(), oapiUserGetbyunionidResponse.getResult().getUserid(),
                SecureUtil.getTenantId(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                result.get("msg").toString());
        return true;
    }

    @Override
    public boolean unbind(String userId) {
        // Unbinding needs only the platform user id. On failure, the micp msg is prefixed with the
        // localized micp name.
        JSONObject result = micpService.unbind(appid, ChannelCodeEnum.DINGTALK.getCode(), userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    @Override
    public ThirdChannelBindStatusRes getBindStatus(String userId) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        JSONObject result = micpService.getBindStatusByUserId(appid, ChannelCodeEnum.DINGTALK.getCode(), userId);
        // On success, bindFlag is read from the JSON string nested under data, and the openid is
        // filled in only when bindFlag is 1.
        if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            JSONObject data = JSON.parseObject(result.getString("data"));
            res.setBindStatus(Integer.parseInt(data.getString("bindFlag")));
            if (data.getInteger("bindFlag").equals(1)) {
                res.setOpenid(data.getString("openId"));
            }
            return res;
        }
        if (ResultCode.FAIL.getCode().equals(result.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name") + result.getString("msg"));
        }
        // Any code other than success or FAIL is logged, and the user is reported as unbound (0)
        // instead of an error being raised.
        log.warn("获取钉钉绑定关系失败 {}", result.getString("msg"));
        res.setBindStatus(0);
        return res;
    }

    @Override
    public ThirdChannelBindStatusRes getBindStatusByOpenid(String openid) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        res.setOpenid(openid);
        JSONObject result = micpService.checkThirdChannel(appid,
                ChannelCodeEnum.DINGTALK.getCode(), openid, SecureUtil.getTenantId());
        // Code 23116 from micp means not bound, and success means bound with the platform userId
        // inside data. Any other code reaches an assert that repeats the success test, which is
        // false in that branch, so it throws with the localized micp name plus msg.
        if (23116 == result.getInteger("code")) {
            res.setBindStatus(0);
        } else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        } else {
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                    localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        }
        return res;
    }

    @Override
    public ThirdChannelBindStatusRes getBindStatusByCode(String code) {
        // Resolves the code the same way bindCallback does, but only reports status; the resolved
        // userid is looked up as the openid.
        OapiUserGetbyunionidResponse oapiUserGetbyunionidResponse = getUserInfoByCode(code);
        Assert.isTrue(oapiUserGetbyunionidResponse.getErrcode() == 0, oapiUserGetbyunionidResponse.getErrmsg());
        return getBindStatusByOpenid(oapiUserGetbyunionidResponse.getResult().getUserid());
    }

    @Override
    public boolean bind(String userId, String openid, String tenantId) {
        // Unlike bindCallback, the openid and tenant come from the caller, so the tenant need not
        // be the one in the current security context.
        JSONObject result = micpService.bindThirdChannel("602", appid,
                ChannelCodeEnum.DINGTALK.getCode(), openid, tenantId, userId);
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")),
                localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    @SneakyThrows
    private OapiUserGetbyunionidResponse getUserInfoByCode(String code) {
        DefaultDingTalkClient client = new DefaultDingTalkClient("https://oapi.dingtalk.com/sns/getuserinfo_bycode");
        OapiSnsGetuserinfoBycodeRequest req = new OapiSnsGetuserinfoBycodeRequest();
        req.setTmpAuthCode(code);
        OapiSnsGetuserinfoBycodeResponse oapiSnsGetuserinfoBycodeResponse = client.execute(req, appid, appSecret);
        log.debug("{}", oapiSnsGetuserinfoBycodeResponse);
        // Only this first response is asserted here; the errcode of the returned response is
        // checked by the callers.
        Assert.isTrue(oapiSnsGetuserinfoBycodeResponse.getErrcode() == 0, oapiSnsGetuserinfoBycodeResponse.getErrmsg());
        DingTalkClient tokenClient = new DefaultDingTalkClient("https://oapi.dingtalk.com/gettoken");
        OapiGettokenRequest request = new OapiGettokenRequest();
        request.setAppkey(appid);
        request.setAppsecret(appSecret);
        request.setHttpMethod("GET");
        OapiGettokenResponse response = tokenClient.execute(request);
        log.debug("{} {}", response.getErrcode(), response.getErrmsg());
        String unionid = oapiSnsGetuserinfoBycodeResponse.getUserInfo().getUnionid();
        DingTalkClient userClient = new DefaultDingTalkClient("https://oapi.dingtalk.com/topapi/user/getbyunionid");
        OapiUserGetbyunionidRequest userRequest = new OapiUserGetbyunionidRequest();
        userRequest.setUnionid(unionid);
        return userClient.execute(userRequest, response.getAccessToken());
    }
}

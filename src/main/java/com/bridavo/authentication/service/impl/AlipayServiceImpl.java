/*
 * Lets a platform user log in with Alipay, bind an Alipay account, unbind it, and check whether
 * one is bound. Authorization URLs go to Alipay's OAuth page. The Alipay SDK turns the returned
 * one-time code into an Alipay user id. The binding itself is stored on a remote micp service,
 * reached over OkHttp. Each micp call posts an empty JSON body with its parameters in the query
 * string, then parses the JSON reply. A reply without the success code raises an error whose
 * message is the localized micp name followed by micp's msg. bindCallback and getBindStatusByCode
 * both first turn the code into an Alipay user id, then call micp.
 */
package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.api.AlipayClient;
import com.alipay.api.DefaultAlipayClient;
import com.alipay.api.request.AlipaySystemOauthTokenRequest;
import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IAlipayService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;

import java.io.IOException;

import lombok.SneakyThrows;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AlipayServiceImpl implements IAlipayService {
    private static final Logger log = LoggerFactory.getLogger(AlipayServiceImpl.class);

    /**
     * The same app id appears in three places: app_id in the authorization URLs, appId in every
     * micp request, and the id of each SDK client.
     */
    @Value("${alipay.ua.appid}")
    private String appid;
    @Value("${alipay.ua.loginRedirectUrl}")
    private String loginRedirectUrl;
    @Value("${alipay.ua.bindRedirectUrl}")
    private String bindRedirectUrl;
    @Value("${micp.url}")
    private String micpUrl;
    /**
     * Gateway, app private key and Alipay public key are given to each DefaultAlipayClient built
     * by the two token methods; the private key signs requests and the public key checks Alipay's
     * replies under RSA2.
     */
    @Value("${alipay.ua.alipayGateway}")
    private String alipayGateway;
    @Value("${alipay.ua.privateKey}")
    private String privateKey;
    @Value("${alipay.ua.alipayPublicKey}")
    private String alipayPublicKey;


    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public String getAlipayBindUrl(String userId) {
        // The state parameter carries the platform userId; under OAuth, state comes back to the
        // redirect URI with the auth code, so the bind callback can tell which user is binding.
        return String.format("https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=%s&scope=auth_user&state=%s&redirect_uri=%s", appid, userId, bindRedirectUrl);
    }
    @Override
    public String getAlipayLoginUrl() {
        // No platform user exists before login, so state is sent empty here.
        return String.format("https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=%s&scope=auth_user&state=%s&redirect_uri=%s", appid, "", loginRedirectUrl);
    }

    @Override
    @SneakyThrows
    public ThirdChannelBindStatusRes getBindStatusByAlipayUserId(String alipayUserId) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        res.setAlipayUserId(alipayUserId);
        //1. 请求micp的查询接口，判断当前用户是否绑定支付宝
        JSONObject json = new JSONObject();
        // micp reads its inputs from the query string, so the posted body is only an empty JSON
        // object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        // The Alipay user id is sent to micp as openId.
        String url = micpUrl + "/micp/api/accBind/checkThirdChannel?channelCode=2&openId=" + alipayUserId + "&appId=" + appid;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        // @SneakyThrows lets an IOException from execute escape unchecked instead of being
        // wrapped.
        JSONObject result = JSON.parseObject(call.execute().body().string());

        // There are three outcomes: code 23116 means not bound (status 0); the success code means
        // bound (status 1), with the platform userId read from data; any other code reaches an
        // Assert whose condition is already false, so it always throws.
        if (23116 == result.getInteger("code")) {
            res.setBindStatus(0);
        }
        else if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            res.setBindStatus(1);
            res.setUserId(JSON.parseObject(result.get("data").toString()).getString("userId"));
        }
        else {
            Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        }
        return res;
    }

    @Override
    public ThirdChannelBindStatusRes getBindStatusByCode(String code) {
        // 静默授权的到用户alipayUserId
        AlipaySystemOauthTokenResponse oauthTokenResponse = getAlipayUserInfoByCode(code);
        // The silent authorization in getAlipayUserInfoByCode throws if Alipay rejects the code,
        // so a bind-status lookup runs only with a real Alipay user id.
        return getBindStatusByAlipayUserId(oauthTokenResponse.getUserId());
    }

    @Override
    public boolean bind(String userId, String alipayUserId) {
        JSONObject json = new JSONObject();
        // This is the same save request that bindCallback builds, except that the Alipay user id
        // is supplied by the caller instead of taken from an auth code.
        String url = micpUrl + "/micp/api/accBind/save?appCode=602&channelCode=2&userId=" + userId + "&openId=" + alipayUserId + "&appId=" + appid;

        OkHttpClient client = OkHttpUtils.getInstance();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);

        JSONObject result = new JSONObject();
        try {
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            e.printStackTrace();
            // A network or IO failure is turned into a BusinessException carrying the micp-invalid
            // message key.
            throw new BusinessException("feign.micp.invalid");
        }
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        // true is returned only after micp has answered with the success code; every other reply
        // throws at the Assert above.
        return true;
    }

    /**
     * 根据授权code进行静默授权
     * @param code
     * @return
     */
    @Override
    @SneakyThrows
    public AlipaySystemOauthTokenResponse getAlipayUserInfoByCode(String code) {
        // A new client is built on every call, sending JSON in GBK and signing with RSA2.
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGateway, appid, privateKey, "json", "GBK", alipayPublicKey, "RSA2");
        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        // The authorization_code grant exchanges the one-time code for a response that carries the
        // Alipay user id and tokens; if Alipay reports failure, the Assert below throws with
        // Alipay's own message.
        request.setGrantType("authorization_code");
        request.setCode(code);
        AlipaySystemOauthTokenResponse response = alipayClient.execute(request);
        Assert.isTrue(response.isSuccess(), response.getMsg());
        return response;
    }

    @Override
    @SneakyThrows
    public AlipaySystemOauthTokenResponse refreshAlipayToken(String refreshToken) {
        AlipayClient alipayClient = new DefaultAlipayClient(alipayGateway, appid, privateKey, "json", "GBK", alipayPublicKey, "RSA2");
        AlipaySystemOauthTokenRequest request = new AlipaySystemOauthTokenRequest();
        // The refresh_token grant uses the same client setup and the same failure check as the
        // code exchange, but sends the refresh token instead of a code.
        request.setGrantType("refresh_token");
        request.setRefreshToken(refreshToken);
        AlipaySystemOauthTokenResponse response = alipayClient.execute(request);
        Assert.isTrue(response.isSuccess(), response.getMsg());
        return response;
    }



    @Override
    @SneakyThrows
    public boolean unbind(String userId) {
        //调用服务解绑
        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        // Unbinding is keyed by platform userId and app only; no Alipay user id is needed.
        String url = micpUrl + "/micp/api/accBind/unbind?appId=" + appid + "&channelCode=2&userId=" + userId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        JSONObject result = JSON.parseObject(call.execute().body().string());
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    @Override
    public boolean bindCallback(String code, String userId) {
        // 静默授权的到用户alipayUserId
        AlipaySystemOauthTokenResponse oauthTokenResponse = getAlipayUserInfoByCode(code);
        // getAlipayUserInfoByCode has already asserted success, so this check only repeats it with
        // a fixed message.
        Assert.isTrue(oauthTokenResponse.isSuccess(), "支付宝认证失败");
        JSONObject json = new JSONObject();
        // The Alipay user id taken from the exchanged code becomes openId, tied to the userId that
        // came back through the state parameter.
        String url = micpUrl + "/micp/api/accBind/save?appCode=602&channelCode=2&userId=" + userId + "&openId=" + oauthTokenResponse.getUserId() + "&appId=" + appid;

        OkHttpClient client = OkHttpUtils.getInstance();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);

        JSONObject result = new JSONObject();
        try {
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            e.printStackTrace();
            throw new BusinessException("feign.micp.invalid");
        }
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        return true;
    }

    @Override
    public ThirdChannelBindStatusRes getBindStatusByUserId(String userId) {
        ThirdChannelBindStatusRes res = new ThirdChannelBindStatusRes();
        OkHttpClient client = OkHttpUtils.getInstance();
        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        String url = micpUrl + "/micp/api/accBind/get?appId=" + appid + "&channelCode=2&userId=" + userId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        JSONObject result = null;
        try {
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.micp.invalid");
        }

        // On success, the status is copied from data.bindFlag. micp's FAIL code throws. Any other
        // code is only logged, and the user is reported as not bound (0).
        if (ResultCode.SUCCESS.getCode().equals(result.get("code"))) {
            JSONObject data = JSON.parseObject(result.getString("data"));
            // parseInt throws NumberFormatException if bindFlag is missing or not numeric.
            res.setBindStatus(Integer.parseInt(data.getString("bindFlag")));
            return res;
        }
        else if (ResultCode.FAIL.getCode().equals(result.get("code"))) {
            throw new BusinessException(localeMessage.getMessage("http.micp.name") + result.getString("msg"));
        }else{
            log.warn("获取支付宝绑定关系失败 {}",result.getString("msg"));
            res.setBindStatus(0);
            return res;
        }
    }
}

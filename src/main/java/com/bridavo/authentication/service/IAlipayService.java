package com.bridavo.authentication.service;

import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;

public interface IAlipayService {

    /**
     * Bind URL is per tenant, while the login URL takes no tenant argument.
     */
    String getAlipayBindUrl(String tenantId);

    String getAlipayLoginUrl();

    /**
     * Takes a code despite the method name.
     */
    ThirdChannelBindStatusRes getBindStatusByAlipayUserId(String code);

    ThirdChannelBindStatusRes getBindStatusByCode(String code);

    /**
     * 建立绑定
     */
    boolean bind(String userId, String code);

    /**
     * 根据授权码获取用户信息
     *
     * @param code 授权码
     */
    AlipaySystemOauthTokenResponse getAlipayUserInfoByCode(String code);

    /**
     * 刷新用户 token
     */
    AlipaySystemOauthTokenResponse refreshAlipayToken(String refreshToken);

    /**
     * 解绑
     */
    boolean unbind(String userId);

    /**
     * The state parameter is passed with the authorization code to finish a bind started from the
     * bind URL.
     */
    boolean bindCallback(String code, String state);

    /**
     * Looks up by local user ID rather than by an authorization code.
     */
    ThirdChannelBindStatusRes getBindStatusByUserId(String userId);
}

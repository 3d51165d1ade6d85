package com.bridavo.authentication.service;

import com.alipay.api.response.AlipaySystemOauthTokenResponse;
import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;

public interface IAlipayService {

    /**
     * Bind URL is per user, while the login URL takes no user argument.
     */
    String getAlipayBindUrl(String userId);

    String getAlipayLoginUrl();

    ThirdChannelBindStatusRes getBindStatusByAlipayUserId(String alipayUserId);

    ThirdChannelBindStatusRes getBindStatusByCode(String code);

    /**
     * 建立绑定
     */
    boolean bind(String userId, String alipayUserId);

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
     * Finishes a bind started from the bind URL: the authorization code is bound to the given
     * user.
     */
    boolean bindCallback(String code, String userId);

    /**
     * Looks up by local user ID rather than by an authorization code.
     */
    ThirdChannelBindStatusRes getBindStatusByUserId(String userId);
}

/*
 * DingTalk account binding and login: building bind and login URLs, binding from an authorization
 * code or from a resolved openid, unbinding, and reading bind status.
 */
package com.bridavo.authentication.service;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;

public interface IDingTalkService {

    /**
     * 获取钉钉绑定地址
     */
    String getBindUrl(String userId);

    /**
     * 获取钉钉登录地址
     */
    String getLoginUrl();

    /**
     * 建立绑定
     */
    boolean bindCallback(String code, String userId);

    /**
     * 解绑
     */
    boolean unbind(String userId);

    /**
     * Bind status can be looked up from three keys: the local user ID, the DingTalk openid, or an
     * authorization code.
     */
    ThirdChannelBindStatusRes getBindStatus(String userId);

    ThirdChannelBindStatusRes getBindStatusByOpenid(String openid);

    ThirdChannelBindStatusRes getBindStatusByCode(String code);

    /**
     * Unlike bindCallback, this binds an openid that is already resolved and also takes a tenant
     * ID.
     */
    boolean bind(String userId, String openid, String tenantId);
}

package com.bridavo.authentication.service;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IWeChatService {
    /**
     * 获取微信绑定地址
     * @param userId
     * @return
     */
    String getBindUrl(String userId);

    /**
     * 获取微信登录地址
     * @return
     */
    String getLoginUrl();

    /**
     * 微信绑定回调
     * @param code
     * @param userId
     * @return
     */
    boolean bindCallback(String code, String userId);

    /**
     * 解绑
     * @param userId
     * @return
     */
    boolean unbind(String userId);

    /**
     * 获取当前用户绑定状态
     * @param userId
     * @return
     */
    ThirdChannelBindStatusRes getBindStatus(String userId);

    /**
     * 根据微信授权form扫码获取到的wxOpenId 来获取当前的绑定状态
     * @param wxOpenId
     * @return
     */
    ThirdChannelBindStatusRes getBindStatusByOpenid(String wxOpenId);

    /**
     * 根据微信授权code获取当前绑定状态
     * @param code
     * @return
     */
    ThirdChannelBindStatusRes getBindStatusByCode(String code);

    /**
     * 微信绑定（by openid）
     * @param userId
     * @param openid
     * @return
     */
    boolean bind(String userId, String openid);
}

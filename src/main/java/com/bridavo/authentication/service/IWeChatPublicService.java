package com.bridavo.authentication.service;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IWeChatPublicService {
    /**
     * 获取微信公众号登录地址
     * @return
     */
    String getLoginUrl();

    /**
     * 根据wxOpenId获取当前绑定状态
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

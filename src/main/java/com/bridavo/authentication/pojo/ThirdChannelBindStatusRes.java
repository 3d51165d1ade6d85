/*
 * Bind status for one user on a third-party channel, with that channel's id.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

/**
 * 第三方渠道（微信、钉钉、支付宝）绑定状态
 */
@Data
public class ThirdChannelBindStatusRes {

    private String userId;

    private String openid;

    private String alipayUserId;

    /**
     * 1 已绑定 0 未绑定
     */
    private Integer bindStatus;
}

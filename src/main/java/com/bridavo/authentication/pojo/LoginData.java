/*
 * Message body describing one login event, mirroring the ua_login_log columns.
 */
package com.bridavo.authentication.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 登录记录消息
 */
@Data
public class LoginData {

    private String tenantId;

    private String userId;

    private Integer loginSrc;

    private String loginIp;

    private Date loginTime;
}

/*
 * Message body describing one application visit by a user.
 */
package com.bridavo.authentication.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 应用访问记录消息
 */
@Data
public class AppVisitData {

    private String tenantId;

    private String userId;

    private String appId;

    private Date loginTime;
}

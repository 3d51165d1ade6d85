/*
 * Maps one row of ua_login_log, a single login event: tenant, user, source code, client IP and
 * time.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 用户登录日志表
 * </p>
 *
 */
@Data
@TableName("ua_login_log")
public class LoginLog implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * record_id is generated by the database, so it stays null on a new object until the insert
     * writes the key back.
     */
    @TableId(value = "record_id", type = IdType.AUTO)
    private Integer recordId;

    private String tenantId;

    private String userId;

    /**
     * 登录来源
     */
    private Integer loginSrc;

    private String loginIp;

    private Date loginTime;

}

/*
 * Maps ua_tenant_config, one setting value per tenant and code. For example, tenant 1's code
 * 000012 holds the protocol button state that the test toggles.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 用户策略配置表
 * </p>
 *
 */
@Data
@TableName("ua_tenant_config")
public class TenantConfig implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * record_id is database-generated; the tenantId and cfgCode pair is what callers look rows up
     * by.
     */
    @TableId(value = "record_id", type = IdType.AUTO)
    private Integer recordId;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 配置编码，见 SysConfigEnum
     */
    private String cfgCode;

    /**
     * 配置值
     */
    private String cfgValue;

}

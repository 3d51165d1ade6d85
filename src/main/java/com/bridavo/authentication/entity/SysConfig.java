/*
 * Maps ua_sys_config, a flat list of system-wide setting values keyed by code.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 系统配置表
 * </p>
 *
 */
@Data
@TableName("ua_sys_config")
public class SysConfig implements Serializable {

    private static final long serialVersionUID=1L;

    @TableId(value = "record_id", type = IdType.AUTO)
    private Integer recordId;

    /**
     * cfgCode is the lookup key, matched against the codes used in ua_tenant_config.
     */
    private String cfgCode;

    private String cfgValue;

}

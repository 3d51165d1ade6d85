/*
 * Row of ua_tenant_gateway linking a tenant id to a gateway IP with an enabled flag and
 * timestamps. Lombok supplies the accessors. @NoArgsConstructor is needed because the explicit
 * two-argument constructor would otherwise remove the default constructor.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 网关关系配置表
 * </p>
 *
 */
@Data
@NoArgsConstructor
@TableName("ua_tenant_gateway")
public class TenantGateway implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * Only tenantId and gateway are set. isUsing, createTime and editTime stay null until assigned
     * through their setters.
     */
    public TenantGateway(String tenantId, String gateway) {
        this.tenantId = tenantId;
        this.gateway = gateway;
    }

    /**
     * 租户id
     */
    private String tenantId;


    /**
     * 网关ip
     */
    private String gateway;


    /**
     * 是否启用
     */
    private Integer isUsing;

    /**
     * 启用时间
     */
    private Date createTime;


    /**
     * 编辑时间
     */
    private Date editTime;

}

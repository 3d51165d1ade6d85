package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.TenantGateway;

/**
 * <p>
 * 租户网关映射 服务类
 * </p>
 *
 */
public interface ITenantGatewayService extends IService<TenantGateway> {

}

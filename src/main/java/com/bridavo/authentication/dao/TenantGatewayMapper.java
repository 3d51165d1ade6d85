package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.TenantGateway;

/**
 * <p>
 * 网关关系配置表 Mapper 接口
 * </p>
 *
 */
public interface TenantGatewayMapper extends BaseMapper<TenantGateway> {

}

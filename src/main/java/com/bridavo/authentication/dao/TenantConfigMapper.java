package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.TenantConfig;

/**
 * <p>
 * 用户策略配置表 Mapper 接口
 * </p>
 *
 */
public interface TenantConfigMapper extends BaseMapper<TenantConfig> {

}

package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.SysConfig;

/**
 * <p>
 * 系统配置表 Mapper 接口
 * </p>
 *
 */
public interface SysConfigMapper extends BaseMapper<SysConfig> {

}

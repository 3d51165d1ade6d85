package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.ProtocolConfig;

/**
 * <p>
 * 协议管理表 Mapper 接口
 * </p>
 *
 */
public interface ProtocolConfigMapper extends BaseMapper<ProtocolConfig> {

}

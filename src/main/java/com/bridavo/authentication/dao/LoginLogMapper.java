package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.LoginLog;

/**
 * <p>
 * 用户登录日志表 Mapper 接口
 * </p>
 *
 */
public interface LoginLogMapper extends BaseMapper<LoginLog> {

}

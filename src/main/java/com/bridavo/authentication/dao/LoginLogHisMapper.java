package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.LoginLogHis;

/**
 * <p>
 * 登录日志历史表 Mapper 接口
 * </p>
 *
 */
public interface LoginLogHisMapper extends BaseMapper<LoginLogHis> {

}

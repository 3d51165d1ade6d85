package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.OauthClientDetails;

/**
 * <p>
 * 应用安全配置表 Mapper 接口
 * </p>
 *
 */
public interface OauthClientDetailsMapper extends BaseMapper<OauthClientDetails> {

}

/*
 * Provides the standard MyBatis-Plus CRUD service for SysConfig records through SysConfigMapper
 * and adds no methods of its own.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.SysConfigMapper;
import com.bridavo.authentication.entity.SysConfig;
import com.bridavo.authentication.service.ISysConfigService;

import org.springframework.stereotype.Service;

@Service
public class SysConfigServiceImpl extends ServiceImpl<SysConfigMapper, SysConfig> implements ISysConfigService {

}

package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.SysConfig;

/**
 * <p>
 * 系统配置 服务类
 * </p>
 *
 */
public interface ISysConfigService extends IService<SysConfig> {

}

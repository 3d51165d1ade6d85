package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.LoginLogHis;

/**
 * <p>
 * 登录日志 服务类
 * </p>
 *
 */
public interface ILoginLogHisService extends IService<LoginLogHis> {

}

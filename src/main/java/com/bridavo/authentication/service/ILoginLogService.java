package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.LoginLog;

import org.springframework.security.core.Authentication;

/**
 * <p>
 * 登录日志 服务类
 * </p>
 *
 */
public interface ILoginLogService extends IService<LoginLog> {

    /**
     * Type distinguishes the login method being logged; loginIp is read from the request before
     * the asynchronous call, which may run after the request has ended.
     */
    void recordUserLogin(String loginIp, Authentication authentication, Integer type);
}

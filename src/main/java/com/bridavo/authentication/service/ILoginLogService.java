package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.LoginLog;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;

/**
 * <p>
 * 登录日志 服务类
 * </p>
 *
 */
public interface ILoginLogService extends IService<LoginLog> {

    /**
     * Type distinguishes the login method being logged.
     */
    void recordUserLogin(HttpServletRequest request, Authentication authentication, Integer type);
}

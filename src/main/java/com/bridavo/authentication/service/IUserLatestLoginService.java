package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.UserLatestLogin;

import java.util.List;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IUserLatestLoginService extends IService<UserLatestLogin> {
    /**
     * 获取沉睡用户
     * @param tenantId
     * @return
     */
    List<UserLatestLogin> getSleepUsers(String tenantId);
}

/*
 * Gives MyBatis-Plus CRUD over the user latest-login entity and hands the sleep-user query for one
 * tenant straight to the mapper.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.UserLatestLoginMapper;
import com.bridavo.authentication.entity.UserLatestLogin;
import com.bridavo.authentication.service.IUserLatestLoginService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
* <p>
    * 用户最近登录信息表 服务实现类
    * </p>
*/
@Service
public class UserLatestLoginServiceImpl extends ServiceImpl<UserLatestLoginMapper, UserLatestLogin> implements IUserLatestLoginService {
    /**
     * Injected alongside the base class's own mapper; getSleepUsers goes through this field.
     */
    @Autowired
    private UserLatestLoginMapper userLatestLoginMapper;

    @Override
    public List<UserLatestLogin> getSleepUsers(String tenantId) {
        // Returns the mapper's query result unchanged, with tenantId passed through as given.
        return userLatestLoginMapper.getSleepUsers(tenantId);
    }
}

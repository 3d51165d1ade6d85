/*
 * Records a successful login in two ways: it upserts the user's latest-login row and publishes a
 * LoginData message for the login log. The principal in the Authentication must be a SystemUser,
 * because both steps cast it.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.contants.MQTagConstants;
import com.bridavo.authentication.dao.LoginLogMapper;
import com.bridavo.authentication.entity.LoginLog;
import com.bridavo.authentication.entity.SystemUser;
import com.bridavo.authentication.entity.UserLatestLogin;
import com.bridavo.authentication.mq.MQTemplate;
import com.bridavo.authentication.pojo.LoginData;
import com.bridavo.authentication.service.ILoginLogService;
import com.bridavo.authentication.service.IUserLatestLoginService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class LoginLogServiceImpl extends ServiceImpl<LoginLogMapper, LoginLog> implements ILoginLogService {

    @Autowired
    private IUserLatestLoginService userLatestLoginService;

    @Autowired
    private MQTemplate mqTemplate;

    @Override
    @Async
    public void recordUserLogin(String loginIp, Authentication authentication, Integer loginSrc) {
        //保存最新登陆时间
        SystemUser user = (SystemUser) authentication.getPrincipal();
        // Reads, then writes, by user id. A first login inserts a row with the user's name,
        // account number and user number. Later logins update only the time, so the stored names
        // stay as they were first saved.
        UserLatestLogin userLatestLogin = userLatestLoginService.getById(user.getId());
        if (userLatestLogin == null) {
            userLatestLoginService.save(new UserLatestLogin(user.getId(), user.getUserName(), user.getAccountNumber(), user.getUserNumber(), new Date()));
        } else {
            userLatestLogin.setLatestLoginTime(new Date());
            userLatestLoginService.updateById(userLatestLogin);
        }
        //保存登陆日志
        mqTemplate.asyncSend(MQTagConstants.USER_LOGIN_DATA, buildLoginData(loginIp, loginSrc, authentication));
    }

    /**
     * The login time is taken again here, so it can differ slightly from the latest-login time
     * saved above.
     */
    private LoginData buildLoginData(String loginIp, Integer loginSrc, Authentication authentication) {
        SystemUser systemUser = (SystemUser) authentication.getPrincipal();
        LoginData loginData = new LoginData();
        loginData.setLoginIp(loginIp);
        loginData.setLoginSrc(loginSrc);
        loginData.setLoginTime(new Date());
        loginData.setTenantId(systemUser.getTenantId());
        loginData.setUserId(systemUser.getId());
        return loginData;
    }
}

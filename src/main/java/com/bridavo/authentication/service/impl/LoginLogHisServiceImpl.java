/*
 * MyBatis-Plus service for LoginLogHis records. All of its CRUD methods come from ServiceImpl over
 * LoginLogHisMapper, and it adds none of its own.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.LoginLogHisMapper;
import com.bridavo.authentication.entity.LoginLogHis;
import com.bridavo.authentication.service.ILoginLogHisService;

import org.springframework.stereotype.Service;

@Service
public class LoginLogHisServiceImpl extends ServiceImpl<LoginLogHisMapper, LoginLogHis> implements ILoginLogHisService {
}

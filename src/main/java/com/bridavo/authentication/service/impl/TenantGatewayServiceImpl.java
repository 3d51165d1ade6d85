/*
 * Provides the standard MyBatis-Plus CRUD service for TenantGateway rows through
 * TenantGatewayMapper; the tenant configuration service uses it to list, remove and batch-save
 * gateways.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.TenantGatewayMapper;
import com.bridavo.authentication.entity.TenantGateway;
import com.bridavo.authentication.service.ITenantGatewayService;

import org.springframework.stereotype.Service;

@Service
public class TenantGatewayServiceImpl extends ServiceImpl<TenantGatewayMapper, TenantGateway> implements ITenantGatewayService {

}

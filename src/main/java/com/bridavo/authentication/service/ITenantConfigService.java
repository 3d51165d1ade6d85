/*
 * Per-tenant configuration on top of the generic MyBatis-Plus CRUD for TenantConfig. It covers
 * generic parameter reads and writes, the tenant's protocol settings, scene authentication
 * settings, and secure network lists, plus reload calls for the secure nets, sleep users and
 * double apps of one tenant.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.pojo.ProtocolRes;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 租户配置 服务类
 * </p>
 *
 */
public interface ITenantConfigService extends IService<TenantConfig> {

    /**
     * Returns Object, so callers must cast to whatever type setParam stored under that name.
     */
    Object getParam(String tenant, String param);

    void setParam(String tenant, String param, Object value);

    ProtocolRes getProtocolConfig(String tenantId);

    Map<String,Integer> getSceneAuthentication(String tenant, String scene);

    String getSceneAuthentications(String tenantId);

    List<String> getSecureNets(String tenant);

    /**
     * Takes a Set, so duplicate nets collapse on input, while getSecureNets returns a List.
     */
    void setSecureNets(String tenant, Set<String> nets);

    void reloadSecureNets(String tenant);

    void reloadSleepUser(String tenant);

    void reloadDoubleApp(String tenant);
}

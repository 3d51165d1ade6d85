/*
 * MyBatis-Plus service for ProtocolConfig entities with two CAS additions: an initialization call
 * and a lookup of one CAS parameter by key string.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.ProtocolConfig;

public interface IProtocolConfigService extends IService<ProtocolConfig> {
    void casInit();
    String getCasParam(String key);
}

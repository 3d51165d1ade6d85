/*
 * Service for malicious-login records, layered on the generic MyBatis-Plus CRUD for MaliceRec.
 * Records are inserted, listed page by page as response objects, and have their bans lifted by an
 * operator within a tenant. Per-tenant parameters are set and read, and a check reports whether a
 * user ID counts as malicious for that tenant.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.MaliceRec;
import com.bridavo.authentication.pojo.MaliceParamReq;
import com.bridavo.authentication.pojo.MaliceParamRes;
import com.bridavo.authentication.pojo.MaliceRecRes;

/**
 * @Title: 恶意登录 服务类
 */
public interface IMaliceRecService extends IService<MaliceRec> {

    /**
     * The caller supplies the raw QueryWrapper and Page, and the page returned holds MaliceRecRes
     * rather than the entity.
     */
    Page<MaliceRecRes> getMaliceRecByPage(QueryWrapper qw, Page page);

    Integer addMaliceRec(MaliceRec entity);

    /**
     * Lifts the ban of a malice record; userId is the operator.
     */
    boolean liftBan(String tenantId, String userId, Integer maliceRecId);

    boolean setParam(String tenantId, MaliceParamReq param);

    MaliceParamRes getParam(String tenantId);

    /**
     * Keyed by a plain user ID string, while ICrackRecService.isCrack takes a UserSimple.
     */
    boolean isMalice(String tenantId, String userId);
}

/*
 * Service for crack records, adding tenant-scoped operations to the generic MyBatis-Plus CRUD on
 * CrackRec. Records are inserted, listed page by page, and have their bans lifted by an operator.
 * Per-tenant parameters are read and written through separate request and response types, and a
 * separate call decides whether a given user is currently treated as cracked.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.CrackRec;
import com.bridavo.authentication.pojo.CrackParamReq;
import com.bridavo.authentication.pojo.CrackParamRes;
import com.bridavo.authentication.pojo.CrackRecRes;
import com.bridavo.uc.api.model.UserSimple;

public interface ICrackRecService extends IService<CrackRec> {

    /**
     * Raw QueryWrapper and Page types: the caller builds the filter and the paging, and the page
     * returned holds CrackRecRes rather than the entity.
     */
    Page<CrackRecRes> getCrackRecByPage(QueryWrapper qw, Page page);

    Integer addCrackRec(CrackRec entity);

    /**
     * Lifts the ban of a crack record; userId is the operator.
     */
    boolean liftBan(String tenantId, String userId, Integer crackRecId);

    CrackParamRes getParam(String tenantId);

    boolean setParam(String tenantId, CrackParamReq param);

    /**
     * Takes a UserSimple rather than a bare user ID, unlike IMaliceRecService.isMalice.
     */
    boolean isCrack(String tenantId, UserSimple userSimple);
}

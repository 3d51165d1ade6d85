/*
 * OAuth client records: MyBatis-Plus CRUD on the OauthClientDetails entity, plus save, update and
 * lookup methods that accept and return Oauth2ClientRequest instead of the entity.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.OauthClientDetails;
import com.bridavo.authentication.pojo.Oauth2ClientRequest;

import java.util.List;

/**
 * <p>
 * oauth资源客户端信息表 服务类
 * </p>
 *
 */
public interface IOauthClientDetailsService extends IService<OauthClientDetails> {

    /**
     * Overloads the inherited IService save by parameter type, so a call with an
     * OauthClientDetails argument still reaches the inherited save.
     */
    boolean save(Oauth2ClientRequest oauth2ClientRequest);

    boolean update(Oauth2ClientRequest oauth2ClientRequest);

    Oauth2ClientRequest select(String clientId);

    List<Oauth2ClientRequest> selectAll(Oauth2ClientRequest oauth2ClientRequest);

}

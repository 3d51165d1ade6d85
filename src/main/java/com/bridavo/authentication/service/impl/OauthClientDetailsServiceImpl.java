/*
 * Stores and reads OAuth2 client registrations, converting between the Oauth2ClientRequest form
 * and OauthClientDetails rows. save builds a new row from fixed defaults (scope all, grants
 * authorization code and refresh token) plus the request's id, secret and token lifetimes. update
 * loads the row by client_id and overwrites those same fields. Both turn auto-approve on and fall
 * back to a fixed local redirect URL when none is given, and reads apply the same fallback.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.OauthClientDetailsMapper;
import com.bridavo.authentication.entity.OauthClientDetails;
import com.bridavo.authentication.pojo.Oauth2ClientRequest;
import com.bridavo.authentication.service.IOauthClientDetailsService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BaseException;
import com.google.common.collect.Lists;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OauthClientDetailsServiceImpl extends ServiceImpl<OauthClientDetailsMapper, OauthClientDetails> implements IOauthClientDetailsService {

    private static final String SCOPE = "all";

    /**
     * Comma-separated list, as stored in the authorized grant types column.
     */
    private static final String GRANT_TYPES = "authorization_code,refresh_token";

    /**
     * Used whenever a redirect URI is null or empty, on both write and read.
     */
    private static String defaultRedirectUrl = "http://127.0.0.1";

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean save(Oauth2ClientRequest request) {
        // Scope and grant types come only from these defaults; the request cannot set them.
        OauthClientDetails clientDetails = getDefaultClientDetails();
        clientDetails.setClientId(request.getClientId());
        clientDetails.setClientSecret(request.getClientSecret());

        clientDetails.setAccessTokenValidity(request.getAccessTokenValidity());
        clientDetails.setRefreshTokenValidity(request.getRefreshTokenValidity());
        //OAuth2 支持自动授权
        clientDetails.setAutoapprove("true");
        //设置 web_server_redirect_uri
        clientDetails.setWebServerRedirectUri(StrUtil.isEmpty(request.getWebServerRedirectUri())?defaultRedirectUrl:request.getWebServerRedirectUri());
        // retBool yields true only when the insert reports at least one affected row.
        return retBool(baseMapper.insert(clientDetails));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean update(Oauth2ClientRequest request) {
        //校验 client_id 存在
        OauthClientDetails clientDetails = baseMapper.selectOne(new QueryWrapper<OauthClientDetails>().eq("client_id",request.getClientId()));
        // An unknown client_id stops the update with CLIENT_NOT_EXIST before anything is written.
        if (null==clientDetails){
            throw new BaseException(ResultCode.CLIENT_NOT_EXIST);
        }
        // Scope and grant types of an existing row are left as stored.
        clientDetails.setClientSecret(request.getClientSecret());
        clientDetails.setAccessTokenValidity(request.getAccessTokenValidity());
        clientDetails.setRefreshTokenValidity(request.getRefreshTokenValidity());
        //OAuth2 支持自动授权
        clientDetails.setAutoapprove("true");
        //设置 web_server_redirect_uri
        clientDetails.setWebServerRedirectUri(StrUtil.isEmpty(request.getWebServerRedirectUri())?defaultRedirectUrl:request.getWebServerRedirectUri());
        // updateById writes by the primary key of the loaded row, not by client_id.
        return retBool(baseMapper.updateById(clientDetails));
    }

    @Override
    public Oauth2ClientRequest select(String id) {
        // id is the table's primary key; a missing row gives null rather than an exception.
        OauthClientDetails details = baseMapper.selectById(id);
        return details == null ? null : getClientRequest(details);
    }

    @Override
    public List<Oauth2ClientRequest> selectAll(Oauth2ClientRequest request) {
        // An empty wrapper has no conditions, so every client row is read and converted.
        return getClientRequest(baseMapper.selectList(new QueryWrapper<>()));
    }

    /**
     * 设置 client_detail 用户默认属性
     * @return
     */
    private static OauthClientDetails getDefaultClientDetails(){
        OauthClientDetails details = new OauthClientDetails();
        details.setScope(SCOPE);
        details.setAuthorizedGrantTypes(GRANT_TYPES);
        return details;
    }

    /**
     * 设置 client request
     * @param details
     * @return
     */
    private static Oauth2ClientRequest getClientRequest(OauthClientDetails details){
        Oauth2ClientRequest request = new Oauth2ClientRequest();
        request.setClientId(details.getClientId());
        request.setClientSecret(details.getClientSecret());
        request.setAccessTokenValidity(details.getAccessTokenValidity());
        request.setRefreshTokenValidity(details.getRefreshTokenValidity());
        // An empty stored URI is shown as the default, so a request read back may differ from the
        // row.
        request.setWebServerRedirectUri(StrUtil.isEmpty(details.getWebServerRedirectUri())?defaultRedirectUrl:details.getWebServerRedirectUri());
        return request;
    }

    private static List<Oauth2ClientRequest> getClientRequest(List<OauthClientDetails> detailsList){
        List<Oauth2ClientRequest> requests = Lists.newArrayList();
        // Converts each row in list order; an empty list gives an empty result.
        detailsList.stream().forEach(details -> requests.add(getClientRequest(details)));
        return requests;
    }

}

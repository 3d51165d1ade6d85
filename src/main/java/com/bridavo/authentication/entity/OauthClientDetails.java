/*
 * Maps oauth_client_details, the same table the authorization server reads for client credentials,
 * grant types, redirect URI and token lifetimes.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * oauth资源客户端信息表
 * </p>
 *
 */
@Data
@TableName("oauth_client_details")
public class OauthClientDetails implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * IdType.INPUT means the caller must supply clientId; nothing is generated. It is the client
     * id presented in token requests.
     */
    @TableId(value = "client_id", type = IdType.INPUT)
    private String clientId;

    private String clientSecret;

    private String scope;

    private String authorizedGrantTypes;

    private String webServerRedirectUri;

    private Integer accessTokenValidity;

    private Integer refreshTokenValidity;

    /**
     * autoapprove is kept as the raw column string.
     */
    private String autoapprove;

}

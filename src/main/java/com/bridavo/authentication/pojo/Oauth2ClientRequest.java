/*
 * Serializable holder of one OAuth2 client's id, secret, access and refresh token validity values
 * and web-server redirect URI.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

import java.io.Serializable;

/**
 * oauth2客户端配置信息
 **/
@Data
public class Oauth2ClientRequest implements Serializable {

    private String clientId;
    private String clientSecret;
    private Integer accessTokenValidity;
    private Integer refreshTokenValidity;
    private String webServerRedirectUri;
}

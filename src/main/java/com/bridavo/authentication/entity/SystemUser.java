/*
 * Extends Spring Security's User so that username, password and authorities travel together with
 * the account's tenant, identifiers, status and login source. It is Serializable through User,
 * which matters because the object is stored in the session and tokens.
 */
package com.bridavo.authentication.entity;

import java.util.Collection;

import lombok.Getter;
import lombok.Setter;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * 登录用户，存放于会话与令牌中
 */
@Getter
@Setter
public class SystemUser extends User {

    private static final long serialVersionUID=1L;

    private String id;

    private String tenantId;

    private String accountNumber;

    private String userNumber;

    private Integer userStatus;

    private String userName;

    /**
     * 登录来源，见 LoginSrcEnum
     */
    private Integer loginSrc;

    /**
     * 平台管理员状态
     */
    private Integer pmStatus;

    /**
     * Only the three base values are set here; the extra fields start null and are filled through
     * the Lombok setters. User's constructor rejects a null username or password.
     */
    public SystemUser(String username, String password, Collection<? extends GrantedAuthority> authorities) {
        super(username, password, authorities);
    }
}

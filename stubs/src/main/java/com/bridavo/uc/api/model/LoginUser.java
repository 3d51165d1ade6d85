// Stand-in for the maker's user-center library (com.bridavo.uc.api), written from this project's callers.
package com.bridavo.uc.api.model;

import lombok.Data;

/**
 * The user the user center answers for a login: identity, state and the contacts used to
 * activate the account.
 */
@Data
public class LoginUser {
    private String userId;
    private String tenantId;
    private String accountNumber;
    private String userNumber;
    private String userName;
    private Integer userStatus;
    private Integer isUsing;
    private Integer isActivate;
    private String tel;
    private String email;
    private String idType;
    private String idNo;
}

// Stand-in for the maker's user-center library (com.bridavo.uc.api), written from this project's callers.
package com.bridavo.uc.api.model;

import lombok.Data;

/**
 * A user's identity as the user center lists it.
 */
@Data
public class UserSimple {
    private String id;
    private String userName;
    private String accountNumber;
    private String userNumber;
}

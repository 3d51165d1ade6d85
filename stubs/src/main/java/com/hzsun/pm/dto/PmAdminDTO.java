// Stand-in for the maker's platform-management library (com.hzsun.pm), written from this project's callers.
package com.hzsun.pm.dto;

import lombok.Data;

/**
 * A platform administrator.
 */
@Data
public class PmAdminDTO {
    private String id;
    private String accountNumber;
    private String name;
    private Integer status;
}

// Stand-in for the maker's platform-management library (com.hzsun.pm), written from this project's callers.
package com.hzsun.pm.response;

import lombok.Data;

/**
 * Answer of the platform-management service.
 */
@Data
public class BaseResponse<T> {
    private Integer code;
    private String msg;
    private T data;
}

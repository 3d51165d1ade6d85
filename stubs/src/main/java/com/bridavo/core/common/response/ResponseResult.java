// Stand-in for the maker's core library (com.bridavo.core), written from this project's callers.
package com.bridavo.core.common.response;

import lombok.Data;

/**
 * Body of every answer: a result code, its message, the data and, where given, the code of the
 * system that answered.
 */
@Data
public class ResponseResult<T> {
    private Integer code;
    private String msg;
    private T data;
    private String sysCode;
}

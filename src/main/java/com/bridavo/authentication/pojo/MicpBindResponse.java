/*
 * Plain Lombok data holder for a bind flag, an enable flag and an openId.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

@Data

public class MicpBindResponse {

    private Integer bindFlag;
    private Integer enableFlag;
    private String openId;
}

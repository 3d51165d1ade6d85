/*
 * Request for a rule made of a count within a time unit (M, H or D per its label) and a disable
 * duration with its own unit.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class CrackParamReq {
    @ApiModelProperty("次数")
    private Integer count;

    @ApiModelProperty("单位 M  H  D")
    private String unit;

    @ApiModelProperty("禁用时间")
    private Integer disableCount;

    @ApiModelProperty("禁用时间单位")
    private String disableUnit;
}

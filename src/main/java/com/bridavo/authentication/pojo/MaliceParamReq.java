/*
 * Request body giving a count per time unit (M, H or D) and a disable duration with its own unit.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
public class MaliceParamReq {

    @ApiModelProperty(value = "次数")
    private Integer count;

    @ApiModelProperty(value = "单位 M  H  D")
    private String unit;

    @ApiModelProperty(value = "禁用时间")
    private Integer disableCount;

    /**
     * Unit for disableCount; no values are checked here.
     */
    @ApiModelProperty(value = "禁用时间单位")
    private String disableUnit;
}

/*
 * Response with the same four fields as MaliceParamReq; the all-args constructor takes count,
 * unit, disableCount and disableUnit in that order.
 */
package com.bridavo.authentication.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MaliceParamRes {

    private Integer count;

    private String unit;

    private Integer disableCount;

    private String disableUnit;
}

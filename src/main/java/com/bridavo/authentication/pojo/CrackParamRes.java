/*
 * Response carrying the same four fields. The all-arguments constructor takes them in declared
 * order: count, unit, disableCount, disableUnit.
 */
package com.bridavo.authentication.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class CrackParamRes {
    private Integer count;

    private String unit;

    private Integer disableCount;

    private String disableUnit;
}

/*
 * Crack record as returned to the admin list; id carries the row's rec_num.
 */
package com.bridavo.authentication.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 恶意认证记录
 */
@Data
public class CrackRecRes {

    /**
     * 记录编号
     */
    private Integer id;

    private String userId;

    private String userName;

    private String accNum;

    private String perCode;

    private Date startTime;

    private Date endTime;

    /**
     * 破解次数
     */
    private Integer crackNum;
}

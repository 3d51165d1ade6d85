/*
 * Malice record as returned to the admin list; id carries the row's rec_num.
 */
package com.bridavo.authentication.pojo;

import java.util.Date;

import lombok.Data;

/**
 * 暴力破解记录
 */
@Data
public class MaliceRecRes {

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
     * 恶意登录次数
     */
    private Integer maliceNum;
}

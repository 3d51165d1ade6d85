/*
 * Maps ua_user_latest_login, one row per user with that user's latest login time.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 用户最新登录表
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@TableName("ua_user_latest_login")
public class UserLatestLogin implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * userId is the caller-supplied key, so one user has at most one row. The all-args constructor
     * takes userId, userName, accNum, perCode and latestLoginTime in that order.
     */
    @TableId(value = "user_id", type = IdType.INPUT)
    private String userId;

    private String userName;

    private String accNum;

    private String perCode;

    /**
     * 最近登录时间
     */
    private Date latestLoginTime;

}

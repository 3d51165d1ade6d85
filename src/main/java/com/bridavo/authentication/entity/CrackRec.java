/*
 * Maps one row of ua_crack_rec, a ban record created when an account exceeds the allowed
 * wrong-password attempts. It holds the user's identifiers, the ban window and length, the attempt
 * count, and who lifted the ban. rec_num is generated by the database. Lombok @Data provides the
 * accessors plus equals and hashCode over all fields.
 */
package com.bridavo.authentication.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * <p>
 * 破解记录表
 * </p>
 *
 */
@Data
@TableName("ua_crack_rec")
public class CrackRec implements Serializable {

    private static final long serialVersionUID=1L;

    /**
     * 记录编号
     */
    @TableId(value = "rec_num", type = IdType.AUTO)
    private Integer recNum;

    /**
     * 租户id
     */
    private String tenantId;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 账号
     */
    private String accNum;

    /**
     * 工号
     */
    private String perCode;

    /**
     * 禁用开始时间
     */
    private Date startTime;

    /**
     * 禁用结束时间
     */
    private Date endTime;

    /**
     * 禁用时长
     */
    private String forbiddenTime;

    /**
     * 破解次数
     */
    private Integer crackNum;

    /**
     * 解禁操作人
     */
    private String optUserId;

    /**
     * 编辑时间
     */
    private Date editTime;

}

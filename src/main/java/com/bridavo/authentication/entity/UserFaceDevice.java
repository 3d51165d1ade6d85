/*
 * Maps ua_user_face_device, which links a user to a browser fingerprint used for face login, with
 * a display name, browser, remark and creation time.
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
 * 人脸对应设备表
 * </p>
 *
 */
@Data
@TableName("ua_user_face_device")
public class UserFaceDevice implements Serializable {

    private static final long serialVersionUID=1L;

    @TableId(value = "record_id", type = IdType.AUTO)
    private Integer recordId;

    private String userId;

    /**
     * 浏览器特征信息
     */
    private String featureId;

    /**
     * deviceName and remark are free text shown back to the user.
     */
    private String deviceName;

    /**
     * 浏览器
     */
    private String internetExplorer;

    private String remark;

    /**
     * The full Date is stored here; UserFaceDeviceRes carries only its yyyy-MM-dd form.
     */
    private Date createTime;

}

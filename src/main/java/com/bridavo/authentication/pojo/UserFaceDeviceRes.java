/*
 * Face device binding as shown to the user, with createTime already formatted.
 */
package com.bridavo.authentication.pojo;

import lombok.Data;

/**
 * 人脸设备（浏览器）绑定信息
 */
@Data
public class UserFaceDeviceRes {

    private String userId;

    private String deviceName;

    private String featureId;

    private String internetExplorer;

    private String remark;

    /**
     * yyyy-MM-dd
     */
    private String createTime;
}

/*
 * Request model for registering a face device, where the device is a browser, with Bean Validation
 * limits on the name, browser, feature info and remark.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Data
@ApiModel(value = "FaceDeviceReq", description = "人脸设备（浏览器）请求模型")
public class FaceDeviceReq {
    @ApiModelProperty("设备名称")
    @NotBlank(message = "设备名称不能为空")
    private String deviceName;

    @ApiModelProperty("浏览器")
    @NotBlank(message = "浏览器不能为空")
    private String internetExplorer;

    @ApiModelProperty("特征信息")
    @NotNull(message = "特征信息不能为空")
    private String featureId;

    /**
     * May be null. A remark of 129 or more characters fails validation.
     */
    @ApiModelProperty("备注")
    @Size(max = 128, message = "长度不能超过128个字符")
    private String remark;
}

/*
 * Face login request combining a browser fingerprint with one or more face images.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

@Data
@ApiModel(value = "人脸登录Req")
public class FaceLoginReq {

    @ApiModelProperty("浏览器特征信息")
    @NotBlank(message = "特征信息不能为空")
    private String featureId;

    /**
     * 人脸图片，data URI 或 base64
     */
    @ApiModelProperty("人脸图片")
    @NotEmpty(message = "人脸图片不能为空")
    private List<String> images;

    @ApiModelProperty("租户ID")
    private String tenantId;
}

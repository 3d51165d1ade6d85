/*
 * Request body for activating a user and logging in. thirdId, pwd and timeStamp carry NotBlank
 * constraints, which are checked only when the bound object is validated, and a message is given
 * for each failure.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@ApiModel(value = "ActiveLoginRequest", description = "激活用户登录请求参数")
@Data
public class ActiveLoginRequest {
    @ApiModelProperty("登录方式，ID_NO,phone_vcode,email_vcode")
    private String loginType;

    @ApiModelProperty("用户ID")
    private String userId;

    @ApiModelProperty("校验号 证件/手机/邮箱")
    @NotBlank(message = "证件/手机/邮箱不能为空")
    private String thirdId;

    @ApiModelProperty("验证码")
    private String captcha;

    @NotBlank(message = "密码不能为空")
    @ApiModelProperty(value = "密码")
    private String pwd;

    /**
     * Defaults to 1 (PC) when the field is absent from the request, but an explicit null in the
     * JSON still overrides the default.
     */
    @ApiModelProperty("登录类型 1:PC 2:移动 3:终端 ,默认是PC")
    private Integer loginSrc = 1;

    @ApiModelProperty("租户ID")
    private String tenantId;

    @ApiModelProperty("时间戳")
    @NotBlank(message = "时间戳不能为空")
    private String timeStamp;
}

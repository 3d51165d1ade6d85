/*
 * Request body for a phone or email captcha whose type field selects plain sending, login or
 * binding, validated by Bean Validation before the service uses it.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
@ApiModel(value = "第三方验证码")
public class ThirdCaptchaRequest {
    /**
     * Unlike the login request, thirdId has no constraint, so a null or blank value passes
     * validation.
     */
    @ApiModelProperty("手机号")
    private String thirdId;

    /**
     * Messages in braces are resource-bundle keys that the validator's message interpolation
     * resolves, so each key must exist in the validation messages bundle.
     */
    @NotNull(message = "{error.captcha.type.empty}")
    @ApiModelProperty("验证类型：0:纯粹发送验证码 1：登陆 2：绑定 ")
    private Integer type;
    
    @NotBlank(message = "{error.captcha.verificationId.empty}")
    @ApiModelProperty("验证码ID")
    private String verificationId;

    @NotBlank(message = "{error.captcha.empty}")
    @ApiModelProperty("验证码")
    private String captcha;

    @ApiModelProperty("登陆方式,1:手机号，2：邮箱")
    private Integer loginType;

    @ApiModelProperty("租户ID")
    private String tenantId;
}

/*
 * Request body for a captcha login by phone or email, checked by Bean Validation so that the
 * identifier and captcha must be non-blank while login type and tenant ID stay optional.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
@ApiModel(value = "第三方验证码登陆Req")
public class ThirdCaptchaLoginReq {
    /**
     * The same field carries a phone number or an email, which is why the blank message names
     * both, and null, empty or whitespace-only values fail validation.
     */
    @ApiModelProperty("手机号")
    @NotBlank(message = "手机/邮箱不能为空")
    private String thirdId;

    @ApiModelProperty("验证码")
    @NotBlank(message = "验证码不能为空")
    private String captcha;

    @ApiModelProperty("登陆方式,1:手机号，2：邮箱")
    private Integer loginType;

    @ApiModelProperty("租户ID")
    private String tenantId;
}

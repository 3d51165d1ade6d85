/*
 * Bean Validation request for changing a user's phone number from the old one to the new one,
 * confirmed by a captcha.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
@ApiModel(value = "手机修改")
public class PhoneUpdateReq {

    @NotNull(message = "用户ID不能为空")
    @ApiModelProperty(value = "用户ID", required = true)
    private String userId;

    @NotBlank(message = "旧手机号不能为空")
    @ApiModelProperty(value = "旧手机号", required = true)
    private String oldPhoneNo;

    @NotBlank(message = "新手机号不能为空")
    @ApiModelProperty(value = "新手机号", required = true)
    private String newPhoneNo;

    @NotBlank(message = "验证码")
    @ApiModelProperty(value = "验证码", required = true)
    private String captcha;
}

/*
 * Request body for changing a user's email. It carries the user ID, the old and new addresses, and
 * a verification code, each checked by Bean Validation.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class EmailUpdateReq {
    
    @ApiModelProperty(value = "用户ID", required = true)
    @NotNull(message = "用户ID不能为空")
    private String userId;
    
    @ApiModelProperty(value = "旧邮箱", required = true)
    @NotBlank(message = "旧邮箱不能为空")
    private String oldEmail;
    
    @ApiModelProperty(value = "新邮箱", required = true)
    @NotBlank(message = "新邮箱不能为空")
    private String newEmail;
    
    @ApiModelProperty(value = "验证码", required = true)
    @NotBlank(message = "验证码不能为空")
    private String captcha;
}

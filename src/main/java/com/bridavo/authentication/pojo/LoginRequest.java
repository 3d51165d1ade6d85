/*
 * Username and password login request with optional tenant and image captcha.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

@Data
@ApiModel(value = "LoginRequest", description = "账号密码登录请求参数")
public class LoginRequest {

    @ApiModelProperty("账号")
    private String username;

    @ApiModelProperty("密码")
    private String password;

    @ApiModelProperty("登录类型 1:PC 2:移动 3:终端 ,默认是PC")
    private Integer loginSrc = 1;

    @ApiModelProperty("租户ID")
    private String tenantId;

    /**
     * 图形验证码ID，为空时不校验图形验证码
     */
    @ApiModelProperty("验证码ID")
    private String verificationId;

    @ApiModelProperty("验证码")
    private String captcha;
}

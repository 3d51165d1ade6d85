/*
 * Request for the first Alipay login, binding the Alipay user id to an existing account.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
@ApiModel(value = "支付宝首次登陆绑定Req")
public class AlipayLoginReq {

    @ApiModelProperty("账号")
    @NotBlank(message = "账号不能为空")
    private String username;

    @ApiModelProperty("密码")
    @NotBlank(message = "密码不能为空")
    private String password;

    @ApiModelProperty("租户ID")
    private String tenantId;

    @ApiModelProperty("支付宝用户ID")
    @NotBlank(message = "支付宝用户ID不能为空")
    private String alipayUserId;
}

/*
 * First WeChat or DingTalk login request, binding the third-party openid to an existing account.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotBlank;

@Data
@ApiModel(value = "微信/钉钉首次登陆绑定Req")
public class WeChatLoginReq {

    @ApiModelProperty("账号")
    @NotBlank(message = "账号不能为空")
    private String username;

    @ApiModelProperty("密码")
    @NotBlank(message = "密码不能为空")
    private String password;

    @ApiModelProperty("租户ID")
    private String tenantId;

    @ApiModelProperty("第三方openid")
    @NotBlank(message = "第三方openid不能为空")
    private String openid;

    @ApiModelProperty("类型 1:app 2:公众号")
    private Integer type = 1;
}

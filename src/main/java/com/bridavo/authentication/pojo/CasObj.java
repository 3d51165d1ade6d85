/*
 * Holds the CAS single sign-on settings as a Lombok @Data bean, so getters and setters are
 * generated for each field. The fields cover the CAS server address, its login, logout and
 * ticket-validation paths, the PC and H5 portal pages, the user identity, and optional proxy
 * connection details.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import javax.validation.constraints.NotNull;

@Data
public class CasObj {
    @ApiModelProperty("是否启用 1 启用 0 不启用")
    @NotNull(message = "{protocol.cas.isUsing.empty}")
    private Integer isUsing = 0;

    /**
     * Every string field starts as "" rather than null. The three path fields are labelled as
     * relative to this address.
     */
    @ApiModelProperty("Cas地址")
    private String host = "";

    @ApiModelProperty("登录页相对路径")
    private String loginPath = "";

    @ApiModelProperty("登出页相对路径")
    private String logoutPath = "";

    @ApiModelProperty("票据校验相对路径")
    private String serviceValidatePath = "";

    @ApiModelProperty("云桥PC门户页面")
    private String zyPcLoginPage = "";

    @ApiModelProperty("云桥H5门户页面")
    private String zyH5LoginPage = "";

    @ApiModelProperty("用户标识")
    private String userIdentity = "";

    @ApiModelProperty("代理服务器")
    private String proxyHost = "";

    /**
     * Stored as text, and nothing here checks that it is numeric.
     */
    @ApiModelProperty("代理服务器端口")
    private String proxyPort = "";

    @ApiModelProperty("代理服务器用户名")
    private String proxyUserName = "";

    @ApiModelProperty("代理服务器密码")
    private String proxyPwd = "";
}

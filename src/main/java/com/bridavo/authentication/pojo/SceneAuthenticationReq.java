/*
 * Request assigning a scene a set of network segments and a set of authentication methods; the
 * Sets drop duplicate entries.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Set;

@Data
public class SceneAuthenticationReq {

    @ApiModelProperty(value = "场景")
    private String scene;

    @ApiModelProperty(value = "网段")
    private Set<String> nets;

    @ApiModelProperty(value = "认证方式")
    private Set<String> authentications;
}

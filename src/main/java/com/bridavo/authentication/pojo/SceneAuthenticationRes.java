/*
 * Response for scene authentication: an on/off switch (1 on, 0 off), network segments as a list,
 * and authentication methods mapped to integer values.
 */
package com.bridavo.authentication.pojo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class SceneAuthenticationRes {

    @ApiModelProperty(value = "开关 1：开启 0：关闭")
    private Integer btn;

    @ApiModelProperty(value = "网段")
    private List<String> nets;

    @ApiModelProperty(value = "认证方式")
    private Map<String, Integer> authentications;
}

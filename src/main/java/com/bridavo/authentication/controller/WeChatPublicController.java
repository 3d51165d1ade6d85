/*
 * REST endpoints under /index/weChat/public that hand the login-URL request and the code-based
 * status lookup to IWeChatPublicService. Each result is wrapped unchanged in a success response.
 * No session or other shared state is involved.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.service.IWeChatPublicService;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "微信公众管理")
@RestController
@RequestMapping("/index/weChat/public")
public class WeChatPublicController {

    @Autowired
    private IWeChatPublicService weChatPublicService;

    @ApiOperation(value = "获取登陆微信二维码链接")
    @GetMapping("/login/url")
    public ResponseResult<String> getLoginUrl() {
        return ResponseResultBuilder.success(weChatPublicService.getLoginUrl());
    }

    @ApiOperation(value = "通过code值获取微信公众号绑定状态")
    @GetMapping("/status")
    public ResponseResult getBindStatus(@RequestParam String code){
        // Any failure or empty result from the service is not mapped to a fail response here.
        // Whatever the service returns is wrapped as success.
        return ResponseResultBuilder.success(weChatPublicService.getBindStatusByCode(code));
    }

}

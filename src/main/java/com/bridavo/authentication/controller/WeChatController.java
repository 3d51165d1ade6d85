/*
 * REST endpoints under /index/weChat that pass each request to IWeChatService and wrap the result
 * in a success response. Binding takes two calls: getBindUrl returns a QR-code link for a user.
 * bindCallback then accepts the returned code only when its state matches the "wechat_bind_state"
 * value held in the HTTP session. Login-URL, unbind and status lookups are stateless
 * pass-throughs. The exception is status by user id, which turns a null answer into a
 * USER_NOT_EXIST failure.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IWeChatService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.core.common.utils.Assert;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "微信授权管理")
@RestController
@RequestMapping("/index/weChat")
public class WeChatController {
    @Autowired
    private IWeChatService weChatService;

    @ApiOperation(value = "获取绑定微信二维码链接")
    @GetMapping("/bind/url/{userId}")
    public ResponseResult<String> getBindUrl(@PathVariable String userId) {
        return ResponseResultBuilder.success(weChatService.getBindUrl(userId));
    }

    @ApiOperation(value = "获取登陆微信二维码链接")
    @GetMapping("/login/url")
    public ResponseResult<String> getLoginUrl() {
        return ResponseResultBuilder.success(weChatService.getLoginUrl());
    }

    @ApiOperation(value = "绑定回调")
    @PostMapping("/bind/callback")
    public ResponseResult bindCallback(@RequestParam String code, @RequestParam String state, @RequestParam String userId, HttpSession session) {
        // If the session has no "wechat_bind_state" attribute, state.equals(null) is false. The
        // assertion then fails with the message key "error.bind.state", and the service is never
        // called.
        Assert.isTrue(state.equals(session.getAttribute("wechat_bind_state")), "error.bind.state");
        // The attribute is removed only after the check passes. A second callback carrying the
        // same state in this session then finds null and fails the check above.
        session.removeAttribute("wechat_bind_state");
        return ResponseResultBuilder.success(weChatService.bindCallback(code, userId));
    }

    @ApiOperation(value = "微信解绑")
    @DeleteMapping("/unbind")
    public ResponseResult unbind(@RequestParam String userId) {
        return ResponseResultBuilder.success(weChatService.unbind(userId));
    }

    @ApiOperation(value = "通过用户id获取绑定状态")
    @GetMapping("/status/{userId}")
    public ResponseResult getBindStatus(@PathVariable String userId){
        // A null result from the service is the only case that gives a fail response. Any non-null
        // status is returned as success.
        ThirdChannelBindStatusRes resp = weChatService.getBindStatus(userId);
        if (null!= resp){
            return ResponseResultBuilder.success(resp);
        } else {
            return ResponseResultBuilder.fail(ResultCode.USER_NOT_EXIST, null);
        }
    }

    @ApiOperation(value = "通过code值获取微信绑定状态")
    @GetMapping("/status")
    public ResponseResult getBindStatusByCode(@RequestParam String code){
        return ResponseResultBuilder.success(weChatService.getBindStatusByCode(code));
    }

    @ApiOperation(value = "通过code值获取微信绑定状态")
    @GetMapping("/callback")
    public ResponseResult openCallback(@RequestParam String code, @RequestParam String state) {
        // The state parameter must be present for the request to bind, but the answer comes from
        // the same code lookup as getBindStatusByCode.
        return ResponseResultBuilder.success(weChatService.getBindStatusByCode(code));
    }
}

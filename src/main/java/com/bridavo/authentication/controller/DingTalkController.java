/*
 * Provides DingTalk account binding, login-link, unbinding and status endpoints under
 * /index/dingtalk. Most handlers make one call to IDingTalkService and wrap the result as success.
 * The bind callback first compares its state parameter with the HTTP session attribute
 * "dingtalk_bind_state", then removes that attribute, then calls the service. That attribute must
 * already be in the same session when the callback arrives; this controller only reads and removes
 * it.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IDingTalkService;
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

/**
 * <p>
 * DingTalkController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 钉钉相关
 */
@Api(tags = "钉钉相关")
@RestController
@RequestMapping("/index/dingtalk")
public class DingTalkController {

    /**
     * All DingTalk logic lives in the service; the session is the only other state this controller
     * touches.
     */
    @Autowired
    private IDingTalkService dingTalkService;

    /**
     * 获取绑定二维码链接
     *
     * @param userId 用户id
     * @return 二维码链接
     */
    @ApiOperation("获取绑定钉钉二维码链接")
    @GetMapping("/bind/url/{userId}")
    public ResponseResult<String> getBindUrl(@PathVariable String userId) {
        // The userId comes from the path, and the link is returned as success data.
        return ResponseResultBuilder.success(dingTalkService.getBindUrl(userId));
    }

    /**
     * 获取登陆二维码链接
     *
     * @return 二维码链接
     */
    @ApiOperation("获取登陆钉钉二维码链接")
    @GetMapping("/login/url")
    public ResponseResult<String> getLoginUrl() {
        // Takes no user input; the service alone builds the login link.
        return ResponseResultBuilder.success(dingTalkService.getLoginUrl());
    }

    /**
     * 绑定回调
     *
     * @param code   回调参数
     * @param state  state参数
     * @param userId 用户ID
     * @return true 绑定成功 false绑定失败
     */
    @ApiOperation("绑定回调")
    @PostMapping("/bind/callback")
    public ResponseResult bindCallback(@RequestParam String code,
                                       @RequestParam String state,
                                       @RequestParam String userId, HttpSession session) {
        // If the session lacks the attribute, getAttribute returns null and equals yields false,
        // so the check fails with "error.bind.state". The state parameter is required, so state
        // itself is never null here.
        Assert.isTrue(state.equals(session.getAttribute("dingtalk_bind_state")), "error.bind.state");
        // Removing the attribute means a second callback with the same state in this session fails
        // the check above.
        session.removeAttribute("dingtalk_bind_state");
        // The state is consumed before the service runs, so if bindCallback throws, a new state
        // has to be stored in the session before another callback can pass.
        return ResponseResultBuilder.success(dingTalkService.bindCallback(code, userId));
    }

    /**
     * 钉钉解绑
     *
     * @param userId 用户id
     * @return ResponseResult
     */
    @ApiOperation("微信解绑")
    @DeleteMapping("/unbind")
    public ResponseResult unbind(@RequestParam String userId) {
        // The service's unbind result is returned as success whatever its value.
        return ResponseResultBuilder.success(dingTalkService.unbind(userId));
    }

    /**
     * 通过用户id获取绑定状态
     *
     * @param userId 用户id
     * @return ResponseResult
     */
    @ApiOperation("通过用户id获取绑定状态")
    @GetMapping("/status/{userId}")
    public ResponseResult getBindStatus(@PathVariable String userId) {
        // A null result means the user was not found and is answered with USER_NOT_EXIST below.
        ThirdChannelBindStatusRes resp = dingTalkService.getBindStatus(userId);
        if (null != resp) {
            return ResponseResultBuilder.success(resp);
        }
        return ResponseResultBuilder.fail(ResultCode.USER_NOT_EXIST, null);
    }

    /**
     * 通过code值获取钉钉绑定状态
     *
     * @param code CODE
     * @return ResponseResult
     */
    @ApiOperation("通过code值获取微信绑定状态")
    @GetMapping("/status")
    public ResponseResult getBindStatusByCode(@RequestParam String code) {
        // The code-based lookup passes the service result through as success, including null.
        return ResponseResultBuilder.success(dingTalkService.getBindStatusByCode(code));
    }

}

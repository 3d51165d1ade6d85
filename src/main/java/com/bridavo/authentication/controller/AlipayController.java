/*
 * Exposes the HTTP endpoints under /index/alipay for linking a user account to Alipay, getting a
 * login QR link, unbinding, and checking bind status. Each handler makes one call to the injected
 * IAlipayService and wraps the return value in a success ResponseResult. Only the status lookup by
 * user id turns a null result into a USER_NOT_EXIST failure. Binding takes two calls: first fetch
 * the bind URL for a user, then the callback endpoint receives a code together with that userId.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.ThirdChannelBindStatusRes;
import com.bridavo.authentication.service.IAlipayService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
 * AlipayController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 支付宝登录相关接口
 */
@RestController
@Api(tags = "支付宝登陆")
@RequestMapping("/index/alipay")
public class AlipayController {

    /**
     * The service holds all Alipay logic; the controller keeps no state of its own besides this
     * reference.
     */
    @Autowired
    private IAlipayService alipayService;

    /**
     * 获取绑定二维码链接
     *
     * @param userId 用户id
     * @return 二维码链接
     */
    @ApiOperation("获取绑定支付宝二维码链接")
    @GetMapping("/bind/url/{userId}")
    public ResponseResult<String> getBindUrl(@PathVariable String userId) {
        // The userId comes from the path segment, not from a query parameter.
        return ResponseResultBuilder.success(alipayService.getAlipayBindUrl(userId));
    }

    /**
     * 获取登陆二维码链接
     *
     * @return 二维码链接
     */
    @ApiOperation("获取登陆支付宝二维码链接")
    @GetMapping("/login/url")
    public ResponseResult<String> getLoginUrl() {
        return ResponseResultBuilder.success(alipayService.getAlipayLoginUrl());
    }

    /**
     * 绑定支付宝回调
     *
     * @param code   回调参数
     * @param userId 用户ID
     * @return true 绑定成功 false绑定失败
     */
    @ApiOperation("绑定回调")
    @PostMapping("/bind/callback")
    public ResponseResult callback(@RequestParam String code,
                                   @RequestParam String userId) {
        // Spring rejects the request before this method runs if code or userId is absent. The
        // service's true or false result is wrapped as success either way, so callers must read
        // the data field rather than the result code.
        return ResponseResultBuilder.success(alipayService.bindCallback(code, userId));
    }

    /**
     * 支付宝解绑
     *
     * @param userId 用户id
     * @return ResponseResult
     */
    @ApiOperation("支付宝解绑")
    @DeleteMapping("/unbind")
    public ResponseResult unbind(@RequestParam String userId) {
        // The unbind outcome is passed through inside a success envelope, whatever value the
        // service returns.
        return ResponseResultBuilder.success(alipayService.unbind(userId));
    }

    /**
     * 根据CODE获取支付宝绑定状态
     *
     * @param code CODE
     * @return ResponseResult
     */
    @ApiOperation("根据CODE获取支付宝绑定状态")
    @GetMapping("/status")
    public ResponseResult getBindStatus(@RequestParam String code) {
        // The status is looked up by code rather than by user. A null from the service is returned
        // as success with null data, unlike the userId variant below.
        return ResponseResultBuilder.success(alipayService.getBindStatusByCode(code));
    }

    /**
     * 根据用户ID获取支付宝绑定状态
     *
     * @param userId 用户id
     * @return ResponseResult
     */
    @ApiOperation("根据userId获取支付宝绑定状态")
    @GetMapping("/status/{userId}")
    public ResponseResult getBindStatusByUserId(@PathVariable String userId) {
        ThirdChannelBindStatusRes resp = alipayService.getBindStatusByUserId(userId);
        // A null response is treated as "no such user" rather than as an unbound user.
        if (null != resp) {
            return ResponseResultBuilder.success(resp);
        }
        // The failure carries the USER_NOT_EXIST code and null data.
        return ResponseResultBuilder.fail(ResultCode.USER_NOT_EXIST, null);
    }

}

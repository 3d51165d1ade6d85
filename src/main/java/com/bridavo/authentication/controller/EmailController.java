/*
 * Provides email binding endpoints under /index/email: read the bind status for a user, change the
 * bound address, and bind an address to a user. Each handler makes one call to IEmailService and
 * wraps the result as success. The update and bind bodies carry @Validated, so Spring checks the
 * constraints declared on EmailUpdateReq and EmailBindRequest before the service is reached and
 * rejects a failing request instead.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.EmailBindRequest;
import com.bridavo.authentication.pojo.EmailUpdateReq;
import com.bridavo.authentication.service.IEmailService;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * EmailController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 邮箱登陆
 */
@Api(tags = "邮箱登陆")
@RestController
@RequestMapping("/index/email")
public class EmailController {
    @Autowired
    private IEmailService emailService;

    /**
     * 根据userId查询邮箱绑定状态
     */
    @ApiOperation("根据userId查询邮箱绑定状态")
    @GetMapping("/bind/status")
    public ResponseResult getBindStatus(@RequestParam String userId) {
        // The userId is a required query parameter here, not a path segment.
        return ResponseResultBuilder.success(emailService.getStatusByUserId(userId));
    }

    /**
     * 修改邮箱号码
     */
    @ApiOperation("修改邮箱号码")
    @PutMapping("/update/bind/email")
    public ResponseResult updateEmail(@RequestBody @Validated EmailUpdateReq req) {
        // Whatever updateEmail returns is wrapped as success data.
        return ResponseResultBuilder.success(emailService.updateEmail(req));
    }

    /**
     * 邮箱绑定
     *
     * @param request EmailBindRequest
     * @return ResponseResult
     */
    @ApiOperation("邮箱绑定")
    @PostMapping("/bind")
    public ResponseResult<Boolean> bindEmail(@Validated @RequestBody EmailBindRequest request) {
        // A false result from binding still comes back inside a success envelope.
        return ResponseResultBuilder.success(emailService.bindEmailAndUserId(request));
    }
}

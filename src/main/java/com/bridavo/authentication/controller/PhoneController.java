/*
 * Provides phone-number binding endpoints under /index/phone: read the bind status for a user,
 * change the bound number, and bind a number to a user. Each handler makes one call to
 * IPhoneService and returns the result as success. The update and bind request bodies are
 * @Validated, so the constraints declared on PhoneUpdateReq and PhoneBindRequest are enforced by
 * Spring before the service runs.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.PhoneBindRequest;
import com.bridavo.authentication.pojo.PhoneUpdateReq;
import com.bridavo.authentication.service.IPhoneService;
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
 * PhoneController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 手机登陆
 */
@Api(tags = "手机登陆")
@RestController
@RequestMapping("/index/phone")
public class PhoneController {
    /**
     * The service holds all phone logic; the controller only passes values to it.
     */
    @Autowired
    private IPhoneService phoneService;

    /**
     * 根据userId查询手机号绑定状态
     */
    @ApiOperation("根据userId查询手机号绑定状态")
    @GetMapping("/bind/status")
    public ResponseResult getBindStatus(@RequestParam String userId) {
        // The userId arrives as a required query parameter, and the service result is returned as
        // success data, null included.
        return ResponseResultBuilder.success(phoneService.getPhoneStatusByUserId(userId));
    }

    /**
     * 修改手机号码
     */
    @ApiOperation("修改手机号码")
    @PutMapping("/update/bind/phoneNo")
    public ResponseResult updatePhoneNo(@RequestBody @Validated PhoneUpdateReq req) {
        // The new number is validated first, then the service result is wrapped as success
        // whatever its value.
        return ResponseResultBuilder.success(phoneService.updatePhoneNo(req));
    }

    /**
     * 手机号绑定
     *
     * @param request PhoneBindRequest
     * @return ResponseResult
     */
    @ApiOperation("手机号绑定")
    @PostMapping("/bind")
    public ResponseResult<Boolean> bindPhone(@Validated @RequestBody PhoneBindRequest request) {
        // Binding returns a Boolean, and a false result is still delivered inside a success
        // response.
        return ResponseResultBuilder.success(phoneService.bindPhoneAndUserId(request));
    }

}

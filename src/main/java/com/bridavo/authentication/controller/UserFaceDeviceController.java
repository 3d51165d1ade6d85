/*
 * Face-device binding endpoints under /index/user-face-device, each passing the request straight
 * to IUserFaceDeviceService and wrapping the result in a success response. They cover checking
 * whether a feature id is bound, listing bound devices, binding a device from a validated
 * FaceDeviceReq, and unbinding by feature id. No user id is passed to the list or bind calls, so
 * the service has to work out whose devices these are.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.FaceDeviceReq;
import com.bridavo.authentication.pojo.UserFaceDeviceRes;
import com.bridavo.authentication.service.IUserFaceDeviceService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 用户人脸识别设备表 前端控制器
 * </p>
 */
@Api(tags = "用户中心-人脸模块")
@RestController
@RequestMapping("/index/user-face-device")
public class UserFaceDeviceController {
    private static final Logger log = LoggerFactory.getLogger(UserFaceDeviceController.class);
    @Autowired
    private IUserFaceDeviceService userFaceDeviceService;
    @Autowired
    private LocaleMessage localeMessage;

    @ApiOperation(value = "人脸绑定校验")
    @GetMapping(value = "/check")
    public ResponseResult check(@RequestParam String featureId) {
        // Returns whatever isBindFace reports for the feature id, wrapped unchanged in a success
        // response.
        return ResponseResultBuilder.success(userFaceDeviceService.isBindFace(featureId));
    }

    @ApiOperation(value = "绑定列表")
    @GetMapping(value = "")
    public ResponseResult<List<UserFaceDeviceRes>> getBindDevices() {
        // Takes no parameters; which devices are listed depends on what getBindDevices resolves on
        // its own.
        return ResponseResultBuilder.success(userFaceDeviceService.getBindDevices());
    }

    @ApiOperation(value = "绑定")
    @PostMapping(value = "")
    public ResponseResult bindDevice(@RequestBody @Validated FaceDeviceReq req) {
        userFaceDeviceService.bindDevice(req);
        // Always reports true once bindDevice returns; failures show up only if the service
        // throws.
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "解绑")
    @DeleteMapping(value = "/{id}")
    public ResponseResult<Boolean> cancelBindDeviceByFeatureId(@PathVariable("id") String featureId) {
        return ResponseResultBuilder.success(userFaceDeviceService.cancelBindDeviceByFeatureId(featureId));
    }

}

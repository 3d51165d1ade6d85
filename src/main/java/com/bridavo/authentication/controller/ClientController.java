/*
 * Provides create, read, update and delete over OAuth2 client credential records at /client, with
 * each call going to IOauthClientDetailsService. Every handler wraps its service call in
 * try/catch. Any exception becomes a fail result carrying ResultCode.FAIL's code, the exception
 * message and false as data. Success results carry either the looked-up object or the boolean
 * outcome as the string "true" or "false". Deletion is reachable both as DELETE /client/{id} and
 * as POST /client/delete?id=..., and both routes call removeById.
 */
package com.bridavo.authentication.controller;

import com.bridavo.authentication.pojo.Oauth2ClientRequest;
import com.bridavo.authentication.service.IOauthClientDetailsService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * ClientController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 客户端凭证控制器
 */
@Api(tags = "客户端凭证控制器")
@RestController
@RequestMapping(value = "/client")
public class ClientController {

    @Autowired
    private IOauthClientDetailsService oauthClientDetailsService;

    /**
     * 通过id获取客户端凭证详细信息
     *
     * @param id 客户端id
     * @return ResponseResult
     */
    @GetMapping("/{id}")
    public ResponseResult client(@PathVariable("id") String id) {
        // The null start only gives the variable a definite value. On exception the method returns
        // early, so the value returned always comes from select.
        Oauth2ClientRequest request = null;
        try {
            request = oauthClientDetailsService.select(id);
        } catch (Exception e) {
            // The exception message is passed to the caller unchanged and may be null for some
            // exceptions.
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), e.getMessage(), false);
        }
        // If select returns null without throwing, the response is still success, with null data.
        return ResponseResultBuilder.success(request);
    }

    /**
     * 保存客户端凭证信息
     *
     * @param request 客户端凭证信息
     * @return ResponseResult
     */
    @PostMapping("")
    public ResponseResult saveClient(@RequestBody Oauth2ClientRequest request) {
        // This default is never returned: the catch branch exits early, so flag always holds
        // save's result when it is read.
        boolean flag = false;
        try {
            flag = oauthClientDetailsService.save(request);
        } catch (Exception e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), e.getMessage(), false);
        }
        // String.valueOf makes the data the string "true" or "false" rather than a JSON boolean,
        // and a false save still yields a success result.
        return ResponseResultBuilder.success(String.valueOf(flag));
    }

    /**
     * 修改客户端凭证信息
     *
     * @param request 客户端凭证信息
     * @return ResponseResult
     */
    @PutMapping("")
    public ResponseResult updateClient(@RequestBody Oauth2ClientRequest request) {
        boolean flag = false;
        try {
            // Same error and result handling as saveClient, applied to an update.
            flag = oauthClientDetailsService.update(request);
        } catch (Exception e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), e.getMessage(), false);
        }
        return ResponseResultBuilder.success(String.valueOf(flag));
    }

    /**
     * 根据id删除客户端凭证信息
     *
     * @param id 客户端id
     * @return ResponseResult
     */
    @DeleteMapping("/{id}")
    public ResponseResult deleteClient(@PathVariable("id") String id) {
        boolean flag = false;
        try {
            // A false result from removeById is still wrapped as success; only a thrown exception
            // produces a fail result.
            flag = oauthClientDetailsService.removeById(id);
        } catch (Exception e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), e.getMessage(), false);
        }
        return ResponseResultBuilder.success(String.valueOf(flag));
    }

    /**
     * 根据id删除客户端凭证信息（POST方式）
     *
     * @param id 客户端id
     * @return ResponseResult
     */
    @PostMapping("/delete")
    public ResponseResult delClient(@RequestParam("id") String id) {
        boolean flag = false;
        try {
            // Behaves the same as deleteClient, except that the id comes from a required request
            // parameter instead of the path.
            flag = oauthClientDetailsService.removeById(id);
        } catch (Exception e) {
            return ResponseResultBuilder.fail(ResultCode.FAIL.getCode(), e.getMessage(), false);
        }
        return ResponseResultBuilder.success(String.valueOf(flag));
    }
}

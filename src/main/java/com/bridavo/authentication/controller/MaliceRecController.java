/*
 * Serves brute-force attempt records under /index/malice-rec, with lifting of bans and per-tenant
 * settings, and mirrors the crack-record endpoints with MaliceRec types and IMaliceRecService.
 * Every query and update is limited to the caller's tenant, read from SecureUtil. The list
 * endpoint combines the tenant, an optional day range and optional substring filters into one
 * QueryWrapper and sends it with a Page to the service. The ban and settings calls take their
 * tenant, and when lifting also the user id, from the security context.
 */
package com.bridavo.authentication.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.bridavo.authentication.entity.MaliceRec;
import com.bridavo.authentication.pojo.MaliceParamReq;
import com.bridavo.authentication.pojo.MaliceParamRes;
import com.bridavo.authentication.pojo.MaliceRecRes;
import com.bridavo.authentication.service.IMaliceRecService;
import com.bridavo.authentication.util.EscapeParam;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.core.secure.util.SecureUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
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
 * MaliceRecController
 * </p>
 *
 * @package com.bridavo.authentication.controller
 * @description 暴力破解
 */
@Api(tags = "暴力破解")
@RestController
@RequestMapping(value = "/index/malice-rec")
public class MaliceRecController {
    @Autowired
    private IMaliceRecService maliceRecService;

    /**
     * 获取分页暴力破解数据
     *
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param accountNumber 账号
     * @param userNumber    工号
     * @param userName      用户名
     * @param page          当前页码
     * @param limit         每页条数
     * @return Page<MaliceRecRes>
     */
    @ApiOperation("获取分页恶意认证数据")
    @GetMapping("")
    public ResponseResult<Page<MaliceRecRes>> getMaliceRecs(
            @RequestParam(required = false) String startTime,
            @RequestParam(required = false) String endTime,
            @RequestParam(required = false) String accountNumber,
            @RequestParam(required = false) String userNumber,
            @RequestParam(required = false) String userName,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "20") Integer limit) {
        // The page number is 1-based: page=2 with limit=20 requests rows 21 to 40, and the
        // defaults give the first 20 rows.
        Page pageParam = new Page(page, limit);
        QueryWrapper<MaliceRec> wrapper = new QueryWrapper<>();
        // The tenant filter is always applied, so the other filters can only narrow rows within
        // the caller's tenant.
        wrapper.lambda().eq(MaliceRec::getTenantId, SecureUtil.getTenantId());
        if (StrUtil.isNotEmpty(startTime)) {
            // Appending 00:00:00 to a day value makes the lower bound start at midnight, so
            // records from that day are included.
            wrapper.lambda().ge(MaliceRec::getStartTime, startTime + " 00:00:00");
        }
        if (StrUtil.isNotEmpty(endTime)) {
            // The upper bound is the last second of endTime's day. Both bounds test the start-time
            // column.
            wrapper.lambda().le(MaliceRec::getStartTime, endTime + " 23:59:59");
        }
        if (StrUtil.isNotEmpty(userName)) {
            // The column names are literal strings. Each value passes through
            // EscapeParam.escapeStr and is then matched as a substring, because like wraps it with
            // % on both sides.
            wrapper.like("user_name", EscapeParam.escapeStr(userName));
        }
        if (StrUtil.isNotEmpty(userNumber)) {
            // userNumber searches per_code and accountNumber searches acc_num; all conditions
            // present are ANDed together.
            wrapper.like("per_code", EscapeParam.escapeStr(userNumber));
        }
        if (StrUtil.isNotEmpty(accountNumber)) {
            wrapper.like("acc_num", EscapeParam.escapeStr(accountNumber));
        }
        // The sort is descending on rec_num.
        wrapper.orderByDesc("rec_num");
        return ResponseResultBuilder.success(maliceRecService.getMaliceRecByPage(wrapper, pageParam));
    }

    /**
     * 解禁
     *
     * @param maliceRecId id
     * @return true false
     */
    @ApiOperation("解禁")
    @PutMapping(value = "/{maliceRecId}")
    public ResponseResult<Boolean> liftBan(@PathVariable Integer maliceRecId) {
        // The tenant and operator come from the logged-in context; only the record id comes from
        // the URL.
        return ResponseResultBuilder.success(maliceRecService.liftBan(SecureUtil.getTenantId(),
                SecureUtil.getUserId(), maliceRecId));
    }

    /**
     * 参数设置
     *
     * @param maliceParamReq 参数
     * @return true false
     */
    @ApiOperation("参数设置")
    @PostMapping("/param")
    public ResponseResult<Boolean> setParam(@RequestBody MaliceParamReq maliceParamReq) {
        // The body carries no @Validated, so the service receives it without bean validation. The
        // settings written belong to the caller's tenant.
        return ResponseResultBuilder.success(maliceRecService.setParam(SecureUtil.getTenantId(), maliceParamReq));
    }

    /**
     * 获取参数
     *
     * @return MaliceParamRes
     */
    @ApiOperation("获取参数")
    @GetMapping("/param")
    public ResponseResult<MaliceParamRes> getParam() {
        // The settings are returned for the caller's tenant only.
        return ResponseResultBuilder.success(maliceRecService.getParam(SecureUtil.getTenantId()));
    }
}

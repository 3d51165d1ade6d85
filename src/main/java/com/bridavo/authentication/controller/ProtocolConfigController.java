/*
 * Reads and writes one CAS protocol setting, stored as a JSON string in a ProtocolConfig row
 * picked by the CAS protocol type. GET parses the first matching row's content into a CasObj, or
 * returns an empty CasObj when there is no row. POST first makes sure a row exists, then either
 * switches it off and keeps the stored settings, or replaces the settings with the request and
 * switches it on. After the row is updated, POST calls casInit on the service.
 */
package com.bridavo.authentication.controller;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.bridavo.authentication.entity.ProtocolConfig;
import com.bridavo.authentication.enums.ProtocolTypeEnum;
import com.bridavo.authentication.pojo.CasObj;
import com.bridavo.authentication.service.IProtocolConfigService;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "Cas设置")
@RestController
@RequestMapping("/auth/protocol-config")
public class ProtocolConfigController {
    @Autowired
    private IProtocolConfigService protocolConfigService;

    @ApiOperation(value = "Cas设置")
    @GetMapping(value = "/cas")
    public ResponseResult<CasObj> casConfig() {
        LambdaQueryWrapper<ProtocolConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ProtocolConfig::getProtocolType, ProtocolTypeEnum.CAS.getCode());
        List<ProtocolConfig> configs = protocolConfigService.list(queryWrapper);
        if (CollUtil.isEmpty(configs)) {
            return ResponseResultBuilder.success(new CasObj());
        }
        // Only the first row is read when several rows share the CAS type. The stored JSON is
        // returned as it is, so its isUsing field holds whatever the last POST wrote into the
        // content.
        return ResponseResultBuilder.success(JSON.parseObject(configs.get(0).getConfigContent(), CasObj.class));
    }

    @ApiOperation(value = "Cas设置")
    @PostMapping(value = "/cas")
    public ResponseResult casConfig(@RequestBody @Validated CasObj casObj) {
        LambdaQueryWrapper<ProtocolConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ProtocolConfig::getProtocolType, ProtocolTypeEnum.CAS.getCode());
        List<ProtocolConfig> protocolConfigs = protocolConfigService.list(queryWrapper);
        if (CollUtil.isEmpty(protocolConfigs)) {
            // On first use the request body is saved as the content, with the row marked off.
            // Listing again returns the saved row, so the code below can update it the same way as
            // an existing one.
            protocolConfigService.save(this.build(ProtocolTypeEnum.CAS.getCode(), Constants.NO, JSON.toJSONString(casObj)));
            protocolConfigs = protocolConfigService.list(queryWrapper);
        }
        ProtocolConfig protocolConfig = protocolConfigs.get(0);
        // Switching off keeps the previously stored settings and sets only isUsing to NO, in both
        // the column and the JSON, so the other request fields are dropped. Any other isUsing
        // value, null included, takes the else branch: it overwrites the content with the request
        // and forces isUsing to YES.
        if (Constants.NO.equals(casObj.getIsUsing())) {
            protocolConfig.setIsUsing(Constants.NO);
            CasObj dataCasObj = JSON.parseObject(protocolConfig.getConfigContent(), CasObj.class);
            dataCasObj.setIsUsing(Constants.NO);
            protocolConfig.setConfigContent(JSON.toJSONString(dataCasObj));
        } else {
            casObj.setIsUsing(Constants.YES);
            protocolConfig.setIsUsing(Constants.YES);
            protocolConfig.setConfigContent(JSON.toJSONString(casObj));
        }

        protocolConfigService.updateById(protocolConfig);
        // casInit runs only after updateById has written the row, so it is called after the new
        // state is saved.
        protocolConfigService.casInit();
        return ResponseResultBuilder.success(true);
    }

    /**
     * Builds an unsaved entity with no id. The id is filled only when save persists it.
     */
    private ProtocolConfig build(Integer type, Integer isUsing, String data) {
        ProtocolConfig config = new ProtocolConfig();
        config.setIsUsing(isUsing);
        config.setProtocolType(type);
        config.setConfigContent(data);
        return config;
    }
}

/*
 * Serves tenant-scoped settings: it lists raw config rows, flips switches for the third-party
 * login button, user activation and three security scenes, and reads or writes the login methods
 * each scene requires. The /auth endpoints take the tenant from SecureUtil.getTenantId(), while
 * the /index endpoints take a tenantId parameter that defaults to "1". Each switch first updates
 * the TenantConfig row that matches the tenant and a SysConfigEnum code. It then copies the value
 * into a cache, either straight into the tenant's Redis hash or through
 * tenantConfigService.setParam. Scene switches also reload a per-tenant Redis key or delete it.
 * Scene login methods are stored as comma-separated LoginTypeEnum type ids built by
 * switchLoginType.
 */
package com.bridavo.authentication.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.enums.LoginTypeEnum;
import com.bridavo.authentication.enums.SecureSceneEnum;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.pojo.ProtocolRes;
import com.bridavo.authentication.pojo.SceneAuthenticationReq;
import com.bridavo.authentication.pojo.SceneAuthenticationRes;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.response.ResponseResultBuilder;
import com.bridavo.core.secure.util.SecureUtil;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "租户配置")
@RestController
public class TenantConfigController {
    @Autowired
    private ITenantConfigService tenantConfigService;
    @Autowired
    private RedisTemplate redisTemplate;

    @ApiOperation(value = "获取所有配置")
    @GetMapping(value = "/index/sys-config")
    public ResponseResult<List<TenantConfig>> getParam(@RequestParam(required = false, defaultValue = "1") String tenantId, @RequestParam String code) {
        LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantConfig::getTenantId, tenantId);
        if (StrUtil.isNotEmpty(code)) {
            queryWrapper.eq(TenantConfig::getCfgCode, code);
        }
        return ResponseResultBuilder.success(tenantConfigService.list(queryWrapper));
    }

    @ApiOperation(value = "第三方认证-登录页使用")
    @GetMapping(value = "/index/sys-config/protocol/btn")
    public ResponseResult<ProtocolRes> getThirdProtocolBtn(@RequestParam(required = false, defaultValue = "1") String tenantId) {
        // Unauthenticated login-page variant: the tenant comes from the query and defaults to "1",
        // not from the security context.
        return ResponseResultBuilder.success(tenantConfigService.getProtocolConfig(tenantId));
    }

    @ApiOperation(value = "第三方认证设置 1 开启 0 关闭")
    @PutMapping(value = "/auth/sys-config/protocol/btn")
    public ResponseResult protocolBtn(@RequestParam Integer btn) {
        // The row is matched by CODE_000012 and the current tenant. The Redis hash entry below is
        // written after this update whatever number of rows it changed.
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper();
        updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000012.getCode())
                .eq(TenantConfig::getTenantId, SecureUtil.getTenantId())
                .set(TenantConfig::getCfgValue, btn);
        tenantConfigService.update(updateWrapper);
        // The hash key is RedisKey.SYSTEM_PARAM formatted with the tenant id. The field
        // THIRD_PROTOCOL_BTN stores btn as the Integer received.
        redisTemplate.opsForHash().put(String.format(RedisKey.SYSTEM_PARAM, SecureUtil.getTenantId()), SystemParamKey.THIRD_PROTOCOL_BTN, btn);
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "第三方认证")
    @GetMapping(value = "/auth/sys-config/protocol/btn")
    public ResponseResult<ProtocolRes> getThirdProtocolBtnAuth() {
        return ResponseResultBuilder.success(tenantConfigService.getProtocolConfig(SecureUtil.getTenantId()));
    }

    @ApiOperation(value = "是否用户激活开关")
    @GetMapping(value = "/auth/sys-config/user-active/btn")
    public ResponseResult getUserActiveBtn() {
        // Reads the USER_ACTIVE_BTN value through the service rather than from the table; the
        // matching PUT writes it into the same Redis hash.
        return ResponseResultBuilder.success(tenantConfigService.getParam(SecureUtil.getTenantId(), SystemParamKey.USER_ACTIVE_BTN));
    }

    @ApiOperation(value = "是否用户激活开关设置 1 开启 0 关闭")
    @PutMapping(value = "/auth/sys-config/user-active/btn")
    public ResponseResult userActiveBtn(@RequestParam Integer btn) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper();
        updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000019.getCode())
                .eq(TenantConfig::getTenantId, SecureUtil.getTenantId())
                .set(TenantConfig::getCfgValue, btn);
        tenantConfigService.update(updateWrapper);
        // Same pattern as the third-party switch, but for the CODE_000019 row and the
        // USER_ACTIVE_BTN hash field.
        redisTemplate.opsForHash().put(String.format(RedisKey.SYSTEM_PARAM, SecureUtil.getTenantId()), SystemParamKey.USER_ACTIVE_BTN, btn);
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "安全场景-获取场景认证方式")
    @GetMapping(value = "/auth/sys-config/scene/authentication")
    public ResponseResult<SceneAuthenticationRes> getScene(@RequestParam String scene) {
        SceneAuthenticationRes sceneAuthenticationRes = new SceneAuthenticationRes();
        // Filled per scene below. For a scene without a case, key stays empty, btn is left unset,
        // and getSceneAuthentication is still called.
        String key = "";
        // A Java switch on a null enum throws NullPointerException, so scene must resolve to one
        // of the constants.
        switch (SecureSceneEnum.getInstanceByEnName(scene)) {
            case RISK_SCHOOL_NET:
                key = SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION;
                // The cached switch value is read with toString and parsed as an int, so a
                // non-numeric value throws NumberFormatException. Only the school-net scene also
                // returns its configured nets.
                sceneAuthenticationRes.setBtn(Integer.parseInt(tenantConfigService.getParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SECURE_NET).toString()));
                sceneAuthenticationRes.setNets(tenantConfigService.getSecureNets(SecureUtil.getTenantId()));
                break;
            case APP_DOUBLE_CHECK:
                sceneAuthenticationRes.setBtn(Integer.parseInt(tenantConfigService.getParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_APP_DOUBLE_CHECK).toString()));
                key = SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION;
                break;
            case SLEEP_USER:
                sceneAuthenticationRes.setBtn(Integer.parseInt(tenantConfigService.getParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SLEEP_USER).toString()));
                key = SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION;
                break;
            default:
                break;
        }
        // The login methods are read from the per-scene parameter key chosen above, not from the
        // TenantConfig row that setScene also writes.
        sceneAuthenticationRes.setAuthentications(tenantConfigService.getSceneAuthentication(SecureUtil.getTenantId(), key));
        return ResponseResultBuilder.success(sceneAuthenticationRes);
    }

    @ApiOperation(value = "安全场景-设置场景认证方式")
    @PostMapping(value = "/auth/sys-config/scene/authentication")
    public ResponseResult setScene(@RequestBody SceneAuthenticationReq sceneAuthenticationReq) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper();
        // The tenant condition is set here, and each case adds the cfgCode of its scene row. The
        // same wrapper is then updated once at the end.
        updateWrapper.eq(TenantConfig::getTenantId, SecureUtil.getTenantId());
        switch (SecureSceneEnum.getInstanceByEnName(sceneAuthenticationReq.getScene())) {
            case RISK_SCHOOL_NET:
                // For the school-net scene the nets are saved first, then the login methods are
                // cached.
                tenantConfigService.setSecureNets(SecureUtil.getTenantId(), sceneAuthenticationReq.getNets());
                updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000016.getCode());
                // The login-method id string goes into a per-scene parameter; the same string is
                // also written to the table row below.
                tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION, switchLoginType(sceneAuthenticationReq.getAuthentications()));
                break;
            case APP_DOUBLE_CHECK:
                tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION, switchLoginType(sceneAuthenticationReq.getAuthentications()));
                updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000017.getCode());
                break;
            case SLEEP_USER:
                tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION, switchLoginType(sceneAuthenticationReq.getAuthentications()));
                updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000018.getCode());
                break;
            default:
                break;
        }
        // switchLoginType is called again on the same set, so the column and the cached parameter
        // hold the same id string.
        updateWrapper.set(TenantConfig::getCfgValue, switchLoginType(sceneAuthenticationReq.getAuthentications()));
        tenantConfigService.update(updateWrapper);
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "安全场景-获取所有场景的认证方式")
    @GetMapping(value = "/auth/sys-config/scene/authentications")
    public ResponseResult<String> getSceneAuthentication() {
        // Returns one String covering every scene's login methods for the current tenant, as built
        // by the service.
        return ResponseResultBuilder.success(tenantConfigService.getSceneAuthentications(SecureUtil.getTenantId()));
    }

    @ApiOperation(value = "安全场景-非校园网 1 开启 0 关闭")
    @PutMapping(value = "/auth/sys-config/scene/school-net/btn")
    public ResponseResult schoolNetBtn(@RequestParam Integer btn) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000013.getCode())
                .eq(TenantConfig::getTenantId, SecureUtil.getTenantId())
                .set(TenantConfig::getCfgValue, btn);
        tenantConfigService.update(updateWrapper);
        // Any btn other than Constants.YES, null included, takes the off branch. Switching on
        // writes the flag and then reloads the nets; switching off writes NO and deletes the
        // tenant's LOGIN_SECURE_NET key.
        if (Constants.YES.equals(btn)) {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SECURE_NET, Constants.YES);
            tenantConfigService.reloadSecureNets(SecureUtil.getTenantId());
        } else {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SECURE_NET, Constants.NO);
            redisTemplate.delete(String.format(RedisKey.LOGIN_SECURE_NET, SecureUtil.getTenantId()));
        }
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "安全场景-应用二次认证 1 开启 0 关闭")
    @PutMapping(value = "/auth/sys-config/scene/app-double/btn")
    public ResponseResult appDoubleBtn(@RequestParam Integer btn) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000014.getCode())
                .eq(TenantConfig::getTenantId, SecureUtil.getTenantId())
                .set(TenantConfig::getCfgValue, btn);
        tenantConfigService.update(updateWrapper);
        // Same on/off handling as the school-net switch, but for the CODE_000014 row, the
        // SCENE_APP_DOUBLE_CHECK flag and the LOGIN_SECURE_APP_DOUBLE key.
        if (Constants.YES.equals(btn)) {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_APP_DOUBLE_CHECK, Constants.YES);
            tenantConfigService.reloadDoubleApp(SecureUtil.getTenantId());
        } else {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_APP_DOUBLE_CHECK, Constants.NO);
            redisTemplate.delete(String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE, SecureUtil.getTenantId()));
        }
        return ResponseResultBuilder.success(true);
    }

    @ApiOperation(value = "安全场景-休眠用户 1 开启 0 关闭")
    @PutMapping(value = "/auth/sys-config/scene/sleep-user/btn")
    public ResponseResult sleepUserBtn(@RequestParam Integer btn) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000015.getCode())
                .eq(TenantConfig::getTenantId, SecureUtil.getTenantId())
                .set(TenantConfig::getCfgValue, btn);
        tenantConfigService.update(updateWrapper);
        // Same on/off handling again, for the CODE_000015 row, the SCENE_SLEEP_USER flag and the
        // LOGIN_SECURE_SLEEP_USER key.
        if (Constants.YES.equals(btn)) {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SLEEP_USER, Constants.YES);
            tenantConfigService.reloadSleepUser(SecureUtil.getTenantId());
        } else {
            tenantConfigService.setParam(SecureUtil.getTenantId(), SystemParamKey.SCENE_SLEEP_USER, Constants.NO);
            redisTemplate.delete(String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, SecureUtil.getTenantId()));
        }
        return ResponseResultBuilder.success(true);
    }

    /**
     * Maps login-type names to their type ids and joins them with commas. For example, two
     * recognized names with ids 1 and 3 give "1,3", while a name the enum does not recognize is
     * skipped. A null or empty set gives an empty string. The id order follows the set's iteration
     * order.
     */
    private String switchLoginType(Set<String> loginTyps) {
        List<Integer> ids = Lists.newArrayList();
        if (CollUtil.isNotEmpty(loginTyps)) {
            for (String typeStr : loginTyps) {
                LoginTypeEnum type = LoginTypeEnum.getInstanceByEnName(typeStr);
                if (type != null) {
                    ids.add(type.getTypeId());
                }
            }
        }
        return StrUtil.join(",", ids.toArray());
    }
}

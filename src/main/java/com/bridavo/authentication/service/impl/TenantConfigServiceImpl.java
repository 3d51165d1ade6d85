/*
 * Manages per-tenant login security settings. Each tenant has a Redis hash, keyed by
 * RedisKey.SYSTEM_PARAM formatted with the tenant id, that is filled lazily from TenantConfig
 * rows, plus Redis sets of secure networks, sleep users and second-check apps. getParam is the
 * read path the other methods use; it refills the hash from the database when the hash or the
 * requested field is missing. Each reload method clears one set, refills it from its source (the
 * gateway table, the latest-login service or the remote authorization center) and then re-copies
 * the matching scene authentication setting into the hash through reloadAuthentications.
 * switchLoginTypes turns stored comma-separated numeric ids into login type names for the scene
 * queries.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.contants.ProtocoConfigKey;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.dao.TenantConfigMapper;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.entity.TenantGateway;
import com.bridavo.authentication.entity.UserLatestLogin;
import com.bridavo.authentication.enums.LoginTypeEnum;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.feign.AuthorizationCenterProvider;
import com.bridavo.authentication.pojo.ProtocolRes;
import com.bridavo.authentication.service.IProtocolConfigService;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.authentication.service.ITenantGatewayService;
import com.bridavo.authentication.service.IUserLatestLoginService;
import com.bridavo.authentication.util.StringUtils;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.utils.Assert;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TenantConfigServiceImpl extends ServiceImpl<TenantConfigMapper, TenantConfig> implements ITenantConfigService {

    @Autowired
    private RedisTemplate redisTemplate;
    @Autowired
    private IProtocolConfigService protocolConfigService;
    @Autowired
    private ITenantGatewayService tenantGatewayService;
    @Autowired
    private IUserLatestLoginService userLatestLoginService;
    /**
     * Remote authorization center client, used only by reloadDoubleApp to list
     * second-certification app ids.
     */
    @Autowired
    private AuthorizationCenterProvider authorizationCenterProvider;

    @Override
    public Object getParam(String tenantId, String key) {
        String configKey = String.format(RedisKey.SYSTEM_PARAM, tenantId);
        // The refill writes fields one by one without clearing the hash, so a field with no
        // matching row keeps any value written earlier through setParam.
        if (!redisTemplate.hasKey(configKey) || redisTemplate.opsForHash().get(configKey, key) == null) {
            LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(TenantConfig::getTenantId, tenantId);
            List<TenantConfig> list = this.list(queryWrapper);
            list.stream().forEach(sysConfig -> {
                // Only the listed config codes are copied, each to its own hash field; rows with
                // any other code are skipped.
                switch (SysConfigEnum.getByCode(sysConfig.getCfgCode())) {
                    case CODE_000003:
                        // Count settings are stored as Integer, so cfgValue "5" becomes 5, while
                        // the other settings keep their string form; a non-numeric count value
                        // throws NumberFormatException.
                        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_MALICE_UNIT_COUNT, Integer.parseInt(sysConfig.getCfgValue()));
                        break;
                    case CODE_000004:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_MALICE_UNIT,sysConfig.getCfgValue());
                        break;
                    case CODE_000005:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_MALICE_DISABLE_UNIT_COUNT, Integer.parseInt(sysConfig.getCfgValue()));
                        break;
                    case CODE_000006:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_MALICE_DISABLE_UNIT,sysConfig.getCfgValue());
                        break;
                    case CODE_000007:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_CRACK_UNIT_COUNT, Integer.parseInt(sysConfig.getCfgValue()));
                        break;
                    case CODE_000008:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_CRACK_UNIT,sysConfig.getCfgValue());
                        break;
                    case CODE_000009:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT_COUNT, Integer.parseInt(sysConfig.getCfgValue()));
                        break;
                    case CODE_000010:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT,sysConfig.getCfgValue());
                        break;
                    case CODE_000011:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SLEEP_COUNT,sysConfig.getCfgValue());
                        break;
                    case CODE_000012:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.THIRD_PROTOCOL_BTN,sysConfig.getCfgValue());
                        break;
                    case CODE_000013:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_SECURE_NET, Integer.parseInt(sysConfig.getCfgValue()));
                        break;
                    case CODE_000014:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_APP_DOUBLE_CHECK,sysConfig.getCfgValue());
                        break;
                    case CODE_000015:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_SLEEP_USER,sysConfig.getCfgValue());
                        break;
                    case CODE_000016:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION,sysConfig.getCfgValue());
                        break;
                    case CODE_000017:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION,sysConfig.getCfgValue());
                        break;
                    case CODE_000018:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION,sysConfig.getCfgValue());
                        break;
                    case CODE_000019:
                        redisTemplate.opsForHash().put(configKey,SystemParamKey.USER_ACTIVE_BTN,sysConfig.getCfgValue());
                        break;
                }
            });
        }
        // Can return null when the tenant has no row for the requested field, even after the
        // refill; callers in this class call toString on the result.
        return redisTemplate.opsForHash().get(configKey, key);
    }

    @Override
    public void setParam(String tenantId, String key, Object data) {
        // Writes only the Redis hash and not the TenantConfig table, so the value holds until a
        // refill or reload overwrites the field or the hash is removed.
        redisTemplate.opsForHash().put(String.format(RedisKey.SYSTEM_PARAM, tenantId),key, data);
    }

    @Override
    public ProtocolRes getProtocolConfig(String tenantId) {
        // The first argument is the tenant's third-party protocol switch and the second is the
        // global CAS switch from the shared CAS hash; both must be stored as decimal integers.
        return new ProtocolRes(
                Integer.parseInt(getParam(tenantId, SystemParamKey.THIRD_PROTOCOL_BTN).toString()),
                Integer.parseInt(protocolConfigService.getCasParam(ProtocoConfigKey.CAS_BTN))
        );
    }

    @Override
    public Map<String, Integer> getSceneAuthentication(String tenantId, String code) {
        // code is a hash field name such as SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION, whose
        // value holds comma-separated login type ids.
        List<String> selectLoginTypes = this.switchLoginTypes(getParam(tenantId, code).toString());
        List<String> loginTypes = LoginTypeEnum.getEnNameList();
        // The id_no login type is left out of the result, so it never appears with either flag.
        loginTypes.remove("id_no");
        Map<String, Integer> map = Maps.newLinkedHashMap();
        // The linked map keeps the order of LoginTypeEnum.getEnNameList. Each type maps to 1 if
        // the scene selects it and to 0 otherwise, so a scene value "2" marks only the name for id
        // 2.
        loginTypes.stream().forEach(loginType -> map.put(loginType, selectLoginTypes.contains(loginType)? 1 : 0));
        return map;
    }

    @Override
    public String getSceneAuthentications(String tenantId) {
        // Unites the login types selected by the sleep-user, app double-check and secure-net
        // scenes; the set keeps one copy of a name chosen by more than one scene.
        Set<String> selectLoginTypes = Sets.newHashSet();
        selectLoginTypes.addAll(this.switchLoginTypes(getParam(tenantId, SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION).toString()));
        selectLoginTypes.addAll(this.switchLoginTypes(getParam(tenantId, SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION).toString()));
        selectLoginTypes.addAll(this.switchLoginTypes(getParam(tenantId, SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION).toString()));
        // Username and password is always included, even when no scene selects it.
        selectLoginTypes.add(LoginTypeEnum.USERNAME_PASSWORD.getTypeEnName());
        // Names are joined with commas; HashSet order is not fixed, so their sequence in the
        // string is not guaranteed.
        return StrUtil.join(",", selectLoginTypes.toArray());
    }

    @Override
    public List<String> getSecureNets(String tenantId) {
        LambdaQueryWrapper<TenantGateway> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantGateway::getTenantId, tenantId)
                .eq(TenantGateway::getIsUsing, Constants.YES);
        // Reads the gateway table directly rather than the Redis set, and returns only gateways
        // flagged in use.
        return tenantGatewayService.list(queryWrapper).stream().map(TenantGateway::getGateway).collect(Collectors.toList());
    }

    @Override
    @Transactional
    public void setSecureNets(String tenantId, Set<String> nets) {
        // Every entry is checked before the delete, so one malformed network stops the call before
        // existing gateways are removed.
        nets.stream().forEach(net -> {
            Assert.isTrue(StringUtils.isIpNet(net),"error.network.format");
        });
        //删除原来的
        LambdaQueryWrapper<TenantGateway> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantGateway::getTenantId, tenantId);
        // Replaces the tenant's gateways entirely: all existing rows are removed and the given set
        // is inserted inside one transaction, and an empty set leaves the tenant with none.
        tenantGatewayService.remove(queryWrapper);

        List<TenantGateway> datas = nets.stream().map(net -> new TenantGateway(tenantId,net)).collect(Collectors.toList());
        tenantGatewayService.saveBatch(datas);
        //修改后刷新缓存
        String redisKey = String.format(RedisKey.LOGIN_SECURE_NET, tenantId);
        // The Redis set is rebuilt only if it already exists; an absent set is not created here.
        if (redisTemplate.hasKey(redisKey)) {
            this.reloadSecureNets(tenantId);
        }
    }

    @Override
    public void reloadSecureNets(String tenantId) {
        //安全网络IP刷新
        String key = String.format(RedisKey.LOGIN_SECURE_NET, tenantId);
        // Deleting first makes gateways removed or disabled in the table drop out of the set; if
        // none are in use the key stays absent.
        redisTemplate.delete(key);
        //从业务库 表 里面取,更新到 redis
        LambdaQueryWrapper<TenantGateway> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantGateway::getTenantId, tenantId)
                .eq(TenantGateway::getIsUsing, Constants.YES);
        List<TenantGateway> nets = tenantGatewayService.list(queryWrapper);
        if (CollUtil.isNotEmpty(nets)) {
            nets.stream().forEach(net -> redisTemplate.opsForSet().add(key, net.getGateway()));
        }
        // Also refreshes the cached secure-net authentication setting from its TenantConfig row
        // (code 000016), replacing any value written only to Redis.
        this.reloadAuthentications(tenantId, SysConfigEnum.CODE_000016, SystemParamKey.SCENE_SECURE_NET_AUTHENTICATION);
    }

    /**
     * When called through the Spring proxy this runs on an async executor and the caller returns
     * at once; a call from inside this class runs synchronously.
     */
    @Override
    @Async
    public void reloadSleepUser(String tenantId) {
        //睡眠用户注册刷新
        String key = String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, tenantId);
        // The sleep-user set is rebuilt from scratch with the user ids returned by getSleepUsers;
        // an empty list leaves the key absent.
        redisTemplate.delete(key);

        List<UserLatestLogin> sleepUsers = userLatestLoginService.getSleepUsers(tenantId);
        if (CollUtil.isNotEmpty(sleepUsers)) {
            sleepUsers.stream().forEach(sleepUser -> redisTemplate.opsForSet().add(key, sleepUser.getUserId()));
        }
        this.reloadAuthentications(tenantId, SysConfigEnum.CODE_000018, SystemParamKey.SCENE_SLEEP_USER_AUTHENTICATION);
    }

    @Override
    @Async
    public void reloadDoubleApp(String tenantId) {
        //第二次认证提示刷新
        String key = String.format(RedisKey.LOGIN_SECURE_APP_DOUBLE, tenantId);
        redisTemplate.delete(key);
        // The set is deleted before this remote call, so it stays absent until the app ids
        // returned here are added.
        ResponseResult<List<String>> result = authorizationCenterProvider.listSecondCertifyAppIds(tenantId);
        List<String> appIds = result.getData();
        if (CollUtil.isNotEmpty(appIds)) {
            appIds.stream().forEach(appId -> redisTemplate.opsForSet().add(key, appId));
        }
        // Then refreshes the cached app double-check authentication setting from the row with code
        // 000017.
        this.reloadAuthentications(tenantId, SysConfigEnum.CODE_000017, SystemParamKey.SCENE_APP_DOUBLE_CHECK_AUTHENTICATION);
    }

    /**
     * Copies the cfgValue of the tenant's first row with the given config code into the Redis hash
     * under systemParamKey; with no row, the hash field is left as it was.
     */
    private void reloadAuthentications(String tenantId,SysConfigEnum sysConfigEnum, String systemParamKey) {
        LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantConfig::getTenantId, tenantId)
                .eq(TenantConfig::getCfgCode, sysConfigEnum.getCode());
        List<TenantConfig> configs = this.list(queryWrapper);
        if (CollUtil.isNotEmpty(configs)) {
            this.setParam(tenantId, systemParamKey, configs.get(0).getCfgValue());
        }
    }

    /**
     * Splits a comma-separated id string and keeps, in input order, the LoginTypeEnum English name
     * of each id that has an instance. Unknown ids are dropped, null or empty input yields an
     * empty list, and a non-numeric part throws NumberFormatException.
     */
    private List<String> switchLoginTypes(String ids) {
        List<String> list = Lists.newArrayList();
        if (StrUtil.isNotEmpty(ids)) {
            Arrays.stream(ids.split(",")).forEach(id -> {
                if (LoginTypeEnum.getInstance(Integer.parseInt(id)) != null) {
                    list.add(LoginTypeEnum.getInstance(Integer.parseInt(id)).getTypeEnName());
                }
            });
        }
        return list;
    }

}

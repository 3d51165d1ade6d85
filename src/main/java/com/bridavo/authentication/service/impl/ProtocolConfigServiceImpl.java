/*
 * Caches the single CAS protocol configuration row in one Redis hash and serves its fields one at
 * a time, rebuilding the hash from the database whenever the hash or a requested field is absent.
 * casInit reads the row, parses its JSON content into CasObj and rewrites the hash. getCasParam
 * calls casInit lazily before it reads. Every field lives under the one key RedisKey.CAS_PARAM, so
 * the cache is shared by all callers and is not split by tenant.
 */
package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.contants.ProtocoConfigKey;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.dao.ProtocolConfigMapper;
import com.bridavo.authentication.entity.ProtocolConfig;
import com.bridavo.authentication.enums.ProtocolTypeEnum;
import com.bridavo.authentication.pojo.CasObj;
import com.bridavo.authentication.service.IProtocolConfigService;
import com.bridavo.core.common.constants.Constants;
import com.bridavo.core.common.utils.Assert;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ProtocolConfigServiceImpl extends ServiceImpl<ProtocolConfigMapper, ProtocolConfig> implements IProtocolConfigService {

    @Autowired
    private RedisTemplate redisTemplate;

    @Override
    public void casInit() {
        LambdaQueryWrapper<ProtocolConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ProtocolConfig::getProtocolType, ProtocolTypeEnum.CAS.getCode());
        List<ProtocolConfig> list = this.list(queryWrapper);
        // Exactly one CAS row is required; zero rows and several rows both stop here with message
        // key error.cas.init, before anything in Redis is touched.
        Assert.isTrue(list.size() == 1, "error.cas.init");
        ProtocolConfig config = list.get(0);
        CasObj casObj = JSON.parseObject(config.getConfigContent(), CasObj.class);
        // Deleting the whole hash first drops fields left from an earlier enabled configuration,
        // so after a switch to disabled only the on/off flag remains.
        redisTemplate.delete(RedisKey.CAS_PARAM);
        redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_BTN, config.getIsUsing());
        // When the row is not in use, only CAS_BTN is cached and the connection and proxy fields
        // are not written.
        if (Constants.YES.equals(config.getIsUsing())) {
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_HOST, casObj.getHost());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_LOGIN, casObj.getLoginPath());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_LOGOUT,casObj.getLogoutPath());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_SERVICE_VALIDATE,casObj.getServiceValidatePath());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_ZY_PC_LOGIN,casObj.getZyPcLoginPage());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_ZY_H5_LOGIN,casObj.getZyH5LoginPage());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.CAS_USER_IDENTITY,casObj.getUserIdentity());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.PROXY_HOST,casObj.getProxyHost());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.PROXY_PORT,casObj.getProxyPort());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.PROXY_USER_NAME,casObj.getProxyUserName());
            redisTemplate.opsForHash().put(RedisKey.CAS_PARAM,ProtocoConfigKey.PROXY_PWD,casObj.getProxyPwd());
        }
    }

    @Override
    public String getCasParam(String key) {
        // A missing field triggers a full reload. While CAS is disabled every key except CAS_BTN
        // stays absent, so asking for such a key reloads on each call and then fails the check
        // below.
        if (!redisTemplate.hasKey(RedisKey.CAS_PARAM) || redisTemplate.opsForHash().get(RedisKey.CAS_PARAM,key) == null) {
            casInit();
        }
        Assert.notNull(redisTemplate.opsForHash().get(RedisKey.CAS_PARAM, key), "error.cas.init");
        // The value is read again after the check and converted with toString, so a flag stored as
        // a number comes back in its string form.
        return redisTemplate.opsForHash().get(RedisKey.CAS_PARAM, key).toString();
    }
}

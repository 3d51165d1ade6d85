package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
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
        Assert.isTrue(list.size() == 1, "error.cas.init");
        ProtocolConfig config = list.get(0);
        CasObj casObj = JSON.parseObject(config.getConfigContent(), CasObj.class);
        redisTemplate.delete("cas_param");
        redisTemplate.opsForHash().put("cas_param","cas_btn", config.getIsUsing());
        if (Constants.YES.equals(config.getIsUsing())) {
            redisTemplate.opsForHash().put("cas_param","cas_host", casObj.getHost());
            redisTemplate.opsForHash().put("cas_param","cas_login", casObj.getLoginPath());
            redisTemplate.opsForHash().put("cas_param","cas_logout",casObj.getLogoutPath());
            redisTemplate.opsForHash().put("cas_param","cas_service_validate",casObj.getServiceValidatePath());
            redisTemplate.opsForHash().put("cas_param","cas_zy_pc_login",casObj.getZyPcLoginPage());
            redisTemplate.opsForHash().put("cas_param","cas_zy_h5_login",casObj.getZyH5LoginPage());
            redisTemplate.opsForHash().put("cas_param","ID_NUMBER",casObj.getUserIdentity());
            redisTemplate.opsForHash().put("cas_param","proxy_host",casObj.getProxyHost());
            redisTemplate.opsForHash().put("cas_param","proxy_port",casObj.getProxyPort());
            redisTemplate.opsForHash().put("cas_param","proxy_user_name",casObj.getProxyUserName());
            redisTemplate.opsForHash().put("cas_param","proxy_pwd",casObj.getProxyPwd());
        }
    }

    @Override
    public String getCasParam(String key) {
        if (!redisTemplate.hasKey("cas_param") || redisTemplate.opsForHash().get("cas_param",key) == null) {
            casInit();
        }
        Assert.notNull(redisTemplate.opsForHash().get("cas_param", key), "error.cas.init");
        return redisTemplate.opsForHash().get("cas_param", key).toString();
    }
}

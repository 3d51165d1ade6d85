/*
 * Counts failed logins per user in Redis and bans a user once a tenant-set threshold is reached
 * within a time window. Each ban is also recorded as a CrackRec row, which liftBan later closes.
 * The four settings (threshold, window unit, ban length, ban unit) are stored as TenantConfig
 * rows. setParam writes them both to those rows and to a Redis hash. isCrack and its helpers read
 * them back through tenantConfigService.getParam. A user who is banned has a LOGIN_DISABLE_USER
 * key, which expires unless the ban is permanent.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.dao.CrackRecMapper;
import com.bridavo.authentication.entity.CrackRec;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.enums.UnitEnum;
import com.bridavo.authentication.pojo.CrackParamReq;
import com.bridavo.authentication.pojo.CrackParamRes;
import com.bridavo.authentication.pojo.CrackRecRes;
import com.bridavo.authentication.service.ICrackRecService;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.uc.api.model.UserSimple;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class CrackRecServiceImpl extends ServiceImpl<CrackRecMapper, CrackRec> implements ICrackRecService {

    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    private ITenantConfigService tenantConfigService;

    @Override
    public Page<CrackRecRes> getCrackRecByPage(QueryWrapper queryWrapper, Page page) {
        return baseMapper.getByPage(queryWrapper, page);
    }

    @Override
    public Integer addCrackRec(CrackRec crackRec) {
        return baseMapper.insert(crackRec);
    }

    @Override
    public boolean liftBan(String tenantId, String userId, Integer crackRecId) {
        // The banned user's id comes from the stored record; the userId parameter is the operator,
        // saved as optUserId.
        CrackRec crackRec = baseMapper.selectById(crackRecId);
        //删除禁用用户的Redis Key
        redisTemplate.delete(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, crackRec.getUserId()));
        crackRec.setOptUserId(userId);
        // Setting the end time to now marks the ban as lifted early; the failed-login counter key
        // is not touched.
        crackRec.setEndTime(new Date());
        crackRec.setEditTime(new Date());
        updateById(crackRec);
        return true;
    }

    @Override
    public CrackParamRes getParam(String tenantId) {
        LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantConfig::getTenantId,tenantId);
        List<TenantConfig> tenantConfigs = tenantConfigService.list(queryWrapper);
        CrackParamRes crackParamRes = new CrackParamRes();
        // The config code decides which field each row fills. Counts go through parseInt; units
        // are copied as strings. Rows with other codes are ignored.
        tenantConfigs.stream().forEach(tenantConfig -> {
            switch (SysConfigEnum.getByCode(tenantConfig.getCfgCode())){
                case CODE_000007:
                    crackParamRes.setCount(Integer.parseInt(tenantConfig.getCfgValue()));
                    break;
                case CODE_000008:
                    crackParamRes.setUnit(tenantConfig.getCfgValue());
                    break;
                case CODE_000009:
                    crackParamRes.setDisableCount(Integer.parseInt(tenantConfig.getCfgValue()));
                    break;
                case CODE_000010:
                    crackParamRes.setDisableUnit(tenantConfig.getCfgValue());
                    break;
                default:
            }
        });
        return crackParamRes;
    }

    @Override
    public boolean setParam(String tenantId, CrackParamReq crackParamReq) {
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper<>();
        // Each update changes only the row matching this tenant and config code; if that row is
        // missing, nothing is written and no row is created.
        updateWrapper.set(TenantConfig::getCfgValue,crackParamReq.getCount().toString()).eq(TenantConfig::getTenantId,tenantId).eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000007.getCode());
        tenantConfigService.update(updateWrapper);
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue,crackParamReq.getUnit()).eq(TenantConfig::getTenantId,tenantId).eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000008.getCode());
        tenantConfigService.update(updateWrapper);
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue,crackParamReq.getDisableCount().toString()).eq(TenantConfig::getTenantId,tenantId).eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000009.getCode());
        tenantConfigService.update(updateWrapper);
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue,crackParamReq.getDisableUnit()).eq(TenantConfig::getTenantId,tenantId).eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000010.getCode());
        tenantConfigService.update(updateWrapper);
        // The same four values are copied into the tenant's Redis hash under the keys that isCrack
        // and the timing helpers request. Counts are stored here as Integer but as strings in the
        // table; readers call toString and then parseInt, so both forms work.
        String configKey = String.format(RedisKey.SYSTEM_PARAM, tenantId);
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_CRACK_UNIT, crackParamReq.getUnit());
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_CRACK_UNIT_COUNT, crackParamReq.getCount());
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_CRACK_DISABLE_UNIT,  crackParamReq.getDisableUnit());
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_CRACK_DISABLE_UNIT_COUNT, crackParamReq.getDisableCount());
        return true;
    }

    @Override
    public boolean isCrack(String tenantId, UserSimple user) {
        String crackUserKey = String.format(RedisKey.LOGIN_CRACK_USER, tenantId, user.getId());
        // An absent key means there is no open failure window for this user.
        Integer count = (Integer) redisTemplate.opsForValue().get(crackUserKey);
        // 检测用户是否已经在redis中有记录了
        if(count != null) {
            // Worked example with a threshold of 5: call 1 creates the key at 1; calls 2–4 raise
            // it to 4; on call 5, 4+1 reaches 5, so the counter is dropped, the ban key is set and
            // a record is added.
            if(count+1 >= Integer.parseInt(tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_UNIT_COUNT).toString())) {
                //删除爆破登录Key
                redisTemplate.delete(crackUserKey);
                //添加禁止登录key
                redisTemplate.opsForValue().set(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, user.getId()), true);
                //禁用时间
                Integer expiredTime =getCrackDisableTime(tenantId);
                //-1表示永久禁用，不设置过期时间
                if(-1 != expiredTime){
                    // The ban key expires after the converted ban length; with -1 it is kept with
                    // no TTL, so the ban lasts until liftBan deletes it.
                    redisTemplate.expire(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, user.getId()), expiredTime, TimeUnit.SECONDS);
                }
                addCrackRec(buildCrackData(tenantId,user));
                return true;
            }
            // 未达到次数则直接自增即可
            redisTemplate.opsForValue().increment(crackUserKey, 1);
        } else{
            // 不存在则初始化
            redisTemplate.opsForValue().set(crackUserKey, 1);
            // 计算爆破时间并且设置过期时间
            redisTemplate.expire(crackUserKey, getCrackTime(tenantId), TimeUnit.SECONDS);
        }
        // Returns false for every attempt below the threshold, including the one that opens the
        // window.
        return false;
    }

    /**
     * Gives the failure window's TTL in seconds: DAY gives 86400, HOUR 3600, MINUTES 60 whatever
     * the count; any other unit falls back to the configured count used as seconds.
     */
    private Integer getCrackTime(String tenantId){
        String unit =tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_UNIT).toString();
        Integer count = Integer.parseInt(tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_UNIT_COUNT).toString());
        switch (UnitEnum.getByCode(unit)){
            case DAY:
                return 60*60*24;
            case HOUR:
                return 60*60;
            case MINUTES:
                return 60;
            default:
                return count;
        }
    }

    private Integer getCrackDisableTime(String tenantId){
        String unit =tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT).toString();
        Integer count = Integer.parseInt(tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT_COUNT).toString());
        // -1 is passed through unchanged as the permanent-ban marker, before any unit conversion.
        if(count == -1){
            return count;
        }
        // Converts the ban length to seconds; for example, a count of 2 with unit HOUR gives
        // 2*60*60 = 7200.
        switch (UnitEnum.getByCode(unit)){
            case DAY:
                return count * 60 * 60 * 24;
            case HOUR:
                return count * 60 * 60;
            case MINUTES:
                return count * 60;
            case SECONDS:
                return count;
            default:
                return count;
        }
    }

    private CrackRec buildCrackData(String tenantId,UserSimple user) {
        // Copies the user's identity and tenant into a new ban record that starts now.
        CrackRec crackRec = new CrackRec();
        crackRec.setUserId(user.getId());
        crackRec.setUserName(user.getUserName());
        crackRec.setAccNum(user.getAccountNumber());
        crackRec.setPerCode(user.getUserNumber());
        crackRec.setTenantId(tenantId);
        //开始时间
        Date startDate = new Date();
        crackRec.setStartTime(startDate);
        //结束时间
        if(-1 != getCrackDisableTime(tenantId)){
            // The end time and forbidden-time text are set only for a timed ban and stay unset for
            // a permanent one.
            crackRec.setEndTime(getEndTime(startDate,getCrackDisableTime(tenantId)));
            // The text is the configured ban count followed by the unit code as stored, joined by
            // string concatenation; for example, count 2 and unit code H give "2H".
            crackRec.setForbiddenTime(tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT_COUNT) + tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_DISABLE_UNIT).toString());
        }
        // crackNum stores the configured threshold, which equals the number of attempts that
        // triggered the ban.
        crackRec.setCrackNum(Integer.parseInt(tenantConfigService.getParam(tenantId,SystemParamKey.LOGIN_CRACK_UNIT_COUNT).toString()));
        return crackRec;
    }

    private Date getEndTime(Date startTime, Integer seconds) {
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(startTime);
        // Calendar.add carries extra seconds over into minutes, hours and days; for example, 7200
        // seconds after 10:00 gives 12:00.
        endTime.add(Calendar.SECOND, seconds);
        return endTime.getTime();
    }
}

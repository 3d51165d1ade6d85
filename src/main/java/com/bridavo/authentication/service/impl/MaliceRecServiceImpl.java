/*
 * Counts failed logins per tenant and user in Redis and, once a tenant-configured threshold is
 * reached, blocks the user and records the block in the database. isMalice is the entry point: it
 * keeps a counter key that expires at the end of a counting window. On reaching the threshold it
 * swaps that counter for a disable flag whose Redis expiry is the block length, then writes a
 * record built by buildMaliceData from user-center data. The thresholds and units live in four
 * tenant_config rows that setParam writes and getParam reads back; setParam also copies them into
 * the tenant's system-parameter hash in Redis. liftBan deletes the disable flag and stamps the
 * record's end time and operator.
 */
package com.bridavo.authentication.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.dao.MaliceRecMapper;
import com.bridavo.authentication.entity.MaliceRec;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.enums.UnitEnum;
import com.bridavo.authentication.feign.UserCenterProvider;
import com.bridavo.authentication.pojo.MaliceParamReq;
import com.bridavo.authentication.pojo.MaliceParamRes;
import com.bridavo.authentication.pojo.MaliceRecRes;
import com.bridavo.authentication.service.IMaliceRecService;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.response.ResponseResult;
import com.bridavo.core.common.utils.Assert;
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
 * 恶意屏蔽 服务实现类
 * </p>
 *
 */
@Service
public class MaliceRecServiceImpl extends ServiceImpl<MaliceRecMapper, MaliceRec> implements IMaliceRecService {

    /**
     * Holds the per-user failure counters, the disable flags and the per-tenant system-parameter
     * hash.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Source of the malice thresholds and units, both as tenant_config rows and through getParam.
     */
    @Autowired
    private ITenantConfigService tenantConfigService;

    /**
     * Remote user center, queried for name, account number and personnel code when a block record
     * is built.
     */
    @Autowired
    private UserCenterProvider userCenterProvider;

    //分页获取恶意锁定列表
    @Override
    public Page<MaliceRecRes> getMaliceRecByPage(QueryWrapper queryWrapper, Page page) {
        // Delegates to a custom mapper query that returns MaliceRecRes rows rather than entities;
        // the wrapper and page are passed through unchanged.
        return baseMapper.getByPage(queryWrapper, page);
    }
    //添加恶意锁定记录
    @Override
    public Integer addMaliceRec(MaliceRec maliceRec) {
        // Returns the affected-row count from MyBatis-Plus, so 1 means one record was inserted.
        return baseMapper.insert(maliceRec);
    }
    //解锁操作
    @Override
    public boolean liftBan(String tenantId, String userId, Integer maliceRecId) {
        // The blocked user comes from the stored record, while the userId parameter is the
        // operator, saved as optUserId. If no record has this id, maliceRec is null and the next
        // line throws NullPointerException.
        MaliceRec maliceRec = baseMapper.selectById(maliceRecId);
        //1.删除redis中的用户禁止登录标记
        redisTemplate.delete(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, maliceRec.getUserId()));
        //2.更新恶意列表的解锁的操作者，操作时间
        maliceRec.setOptUserId(userId);
        // Overwrites the planned end computed at block time with now, so the record shows when the
        // block actually ended.
        maliceRec.setEndTime(new Date());
        maliceRec.setEditTime(new Date());
        maliceRec.setTenantId(tenantId);
        // The method returns true whatever number of rows updateById changed.
        updateById(maliceRec);
        return true;
    }
    //设置恶意锁定接口参数,恶意验证码
    @Override
    public boolean setParam(String tenantId, MaliceParamReq maliceParamReq) {
        // 设置登录恶意行为限制，单位时间内登录失败阈值的的数值，需要同时更新到tenant_config表和redis
        LambdaUpdateWrapper<TenantConfig> updateWrapper = new LambdaUpdateWrapper<>();
        // The count is stored as text and parsed back by getParam. Each update touches only the
        // row matching tenant and code; if that row does not exist, nothing is inserted.
        updateWrapper.set(TenantConfig::getCfgValue, maliceParamReq.getCount().toString())
                .eq(TenantConfig::getTenantId, tenantId)
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000003.getCode());
        tenantConfigService.update(updateWrapper);
        // 设置时间单位
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue, maliceParamReq.getUnit())
                .eq(TenantConfig::getTenantId, tenantId)
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000004.getCode());
        tenantConfigService.update(updateWrapper);
        // 恶意屏蔽的数值
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue, maliceParamReq.getDisableCount())
                .eq(TenantConfig::getTenantId, tenantId)
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000005.getCode());
        tenantConfigService.update(updateWrapper);
        // 恶意屏蔽的时间
        updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(TenantConfig::getCfgValue, maliceParamReq.getDisableUnit())
                .eq(TenantConfig::getTenantId, tenantId)
                .eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000006.getCode());
        tenantConfigService.update(updateWrapper);
        // After the four rows are updated, the same values go into the tenant's hash under the
        // SystemParamKey names that isMalice and the helpers pass to tenantConfigService.getParam.
        String configKey = String.format(RedisKey.SYSTEM_PARAM, tenantId);

        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_MALICE_UNIT, maliceParamReq.getUnit());
        // The hash receives the count as passed in, not the string form written to tenant_config.
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_MALICE_UNIT_COUNT, maliceParamReq.getCount());
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT, maliceParamReq.getDisableUnit());
        redisTemplate.opsForHash().put(configKey, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT_COUNT, maliceParamReq.getDisableCount());
        return true;
    }
    //获得恶意验证码的参数
    @Override
    public MaliceParamRes getParam(String tenantId) {
        // Loads every config row of the tenant; the switch keeps only the four malice codes and
        // sends all others to default.
        LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TenantConfig::getTenantId, tenantId);
        List<TenantConfig> tenantConfigs = tenantConfigService.list(queryWrapper);

        MaliceParamRes maliceParamRes = new MaliceParamRes();
        tenantConfigs.stream().forEach(tenantConfig -> {
            switch (SysConfigEnum.getByCode(tenantConfig.getCfgCode())) {
                case CODE_000003:
                    // A non-numeric cfg_value makes parseInt throw NumberFormatException; a
                    // missing row leaves that field of the result unset.
                    maliceParamRes.setCount(Integer.parseInt(tenantConfig.getCfgValue()));
                    break;
                case CODE_000004:
                    maliceParamRes.setUnit(tenantConfig.getCfgValue());
                    break;
                case CODE_000005:
                    maliceParamRes.setDisableCount(Integer.parseInt(tenantConfig.getCfgValue()));
                    break;
                case CODE_000006:
                    maliceParamRes.setDisableUnit(tenantConfig.getCfgValue());
                    break;
                default:
                    break;
            }
        });
        return maliceParamRes;
    }

    /**
     * 根据Redis中的登录次数判断账号是够需要禁用
     *
     * @param tenantId
     * @param userId
     * @return
     */
    @Override
    public boolean isMalice(String tenantId, String userId) {
        // The counter key is per tenant and user; the expiry set on the first failure defines the
        // counting window.
        String maliceUserKey = String.format(RedisKey.LOGIN_MALICE_USER, tenantId, userId);
        // 获取错误次数
        Integer count = (Integer) redisTemplate.opsForValue().get(maliceUserKey);
        if (count != null) {
            // With a threshold of 5, the first call creates the counter at 1, calls two to five
            // raise it to 5, and the sixth call sees 5 >= 5 and blocks, returning true; every
            // earlier call returns false. Deleting the counter means the user starts a fresh
            // window after the block.
            if (count >= Integer.parseInt(tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_UNIT_COUNT).toString())) {
                // 达到恶意登录次数
                // 删除登录次数
                redisTemplate.delete(maliceUserKey);
                // 写入禁止登录的flag，会自动过期
                redisTemplate.opsForValue().set(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, userId), true);
                // Block length in seconds, or -1 for a permanent block, in which case the flag
                // keeps no expiry.
                Integer expiredTime = getMaliceDisableTime(tenantId);
                // 非永久禁用，需要问Redis设置过期时间
                if (-1 != expiredTime) {
                    redisTemplate.expire(String.format(RedisKey.LOGIN_DISABLE_USER, tenantId, userId), expiredTime, TimeUnit.SECONDS);
                }
                // 记录到数据库
                addMaliceRec(this.buildMaliceData(tenantId, userId));
                // The record is written after the flag is set, so a failing user-center lookup in
                // buildMaliceData leaves the user blocked in Redis without a database record.
                return true;
            } else {
                // 错误次数+1
                redisTemplate.opsForValue().increment(maliceUserKey, 1);
            }
        } else {

            // 统计时间内第一次登录次数从1开始
            redisTemplate.opsForValue().set(maliceUserKey, 1);
            // Redis INCR keeps an existing expiry, so the window is fixed from the first failure
            // and later increments do not extend it.
            redisTemplate.expire(maliceUserKey, getMaliceTime(tenantId), TimeUnit.SECONDS);
        }
        return false;
    }

    /**
     * Builds the block record for isMalice: user details, start time now, and, for timed blocks,
     * the end time and a display string of the block length.
     */
    private MaliceRec buildMaliceData(String tenantId, String userId) {
        MaliceRec maliceRec = new MaliceRec();
        maliceRec.setUserId(userId);
        maliceRec.setTenantId(tenantId);
        ResponseResult<UserSimple> result = userCenterProvider.getSimpleUser(userId);
        // Only a success code passes the Assert.isTrue check; the message given to it is the one
        // returned by the user center.
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.getCode()), result.getMsg());

        UserSimple userInfo = result.getData();

        maliceRec.setUserName(userInfo.getUserName());
        maliceRec.setAccNum(userInfo.getAccountNumber());
        maliceRec.setPerCode(userInfo.getUserNumber());
        Date startDate = new Date();
        maliceRec.setStartTime(startDate);

        // 如果不是永久禁用，设置结束时间
        if (-1 != getMaliceDisableTime(tenantId)) {
            maliceRec.setEndTime(getEndTime(startDate, getMaliceDisableTime(tenantId)));
            // forbiddenTime is the raw count followed by the unit code, e.g. count 2 then the hour
            // unit's code.
            maliceRec.setForbiddenTime(tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT_COUNT)
                    + tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT).toString());
        }
        // The cast needs the stored threshold to be an Integer object, whereas other reads go
        // through toString and parseInt.
        maliceRec.setMaliceNum((Integer) tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_UNIT_COUNT));
        return maliceRec;
    }


    /**
     * 恶意统计时间
     *
     * @param tenantId
     * @return
     */
    private Integer getMaliceTime(String tenantId) {
        // Returns the counting window in seconds; for day, hour and minute it is the length of one
        // unit, e.g. 3600 for HOUR.
        String unit = tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_UNIT).toString();
        Integer count = Integer.parseInt(tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_UNIT_COUNT).toString());
        switch (UnitEnum.getByCode(unit)) {
            // 如果是天，特殊处理
            case DAY:
                return 24 * 60 * 60;
            // 如果是小时，特殊处理
            case HOUR:
                return 60 * 60;
            // 如果是分钟，特殊处理
            case MINUTES:
                return 60;
            default:
                return count;
        }
    }

    /**
     * 恶意禁用时间
     *
     * @param tenantId
     * @return
     */
    private Integer getMaliceDisableTime(String tenantId) {
        String unit = tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT).toString();
        Integer count = Integer.parseInt(tenantConfigService.getParam(tenantId, SystemParamKey.LOGIN_MALICE_DISABLE_UNIT_COUNT).toString());
        // A count of -1 means a permanent block and is returned before the unit is looked at,
        // which is why callers test for -1.
        if (count == -1) {
            return count;
        }
        // Converts to seconds, e.g. count 2 with HOUR gives 2 * 60 * 60 = 7200; SECONDS and any
        // unmatched unit use the count as is.
        switch (UnitEnum.getByCode(unit)) {
            case DAY:
                return count * 60 * 60 * 24;
            // 如果是小时，特殊处理
            case HOUR:
                return count * 60 * 60;
            // 如果是分钟，特殊处理
            case MINUTES:
                return count * 60;
            case SECONDS:
            default:
                return count;
        }
    }

    /**
     * 获取恶意登录记录结束日期
     *
     * @param startTime
     * @param seconds
     * @return
     */
    private Date getEndTime(Date startTime, Integer seconds) {
        // Adds the seconds on a Calendar in the default time zone, e.g. a start of 10:00:00 plus
        // 7200 gives 12:00:00.
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(startTime);
        endTime.add(Calendar.SECOND, seconds);
        return endTime.getTime();
    }

}

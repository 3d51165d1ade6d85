/*
 * Rebuilds a Redis set of sleeping-user ids for each tenant on a cron schedule, which defaults to
 * midnight every day and can be changed with authentication.task.sleep-user.cron. It reads the
 * tenant config rows that carry one config code, then checks each tenant's sleep-user scene
 * parameter. For each enabled tenant it deletes that tenant's set and refills it with the user ids
 * returned by userLatestLoginService.getSleepUsers. Tenants whose scene is off are skipped, so any
 * set they already have is left as it is.
 */
package com.bridavo.authentication.task;

import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.bridavo.authentication.contants.RedisKey;
import com.bridavo.authentication.contants.SystemParamKey;
import com.bridavo.authentication.entity.TenantConfig;
import com.bridavo.authentication.entity.UserLatestLogin;
import com.bridavo.authentication.enums.SysConfigEnum;
import com.bridavo.authentication.service.ITenantConfigService;
import com.bridavo.authentication.service.IUserLatestLoginService;
import com.bridavo.core.common.constants.Constants;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class SleepUserTask {

    private static final Logger log = LoggerFactory.getLogger(SleepUserTask.class);

    @Autowired
    private IUserLatestLoginService userLatestLoginService;
    @Autowired
    private ITenantConfigService tenantConfigService;
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * 休眠用户任务
     */
    @Scheduled(cron = "${authentication.task.sleep-user.cron:0 0 0 * * ?}")
    public void schedule() {
        log.info("休眠用户定时任务 ===> 开始");

        // 查询设置了休眠用户配置的租户
        LambdaQueryWrapper<TenantConfig> queryWrapper = new LambdaQueryWrapper<>();
        // Only tenants that have a config row with this code are visited, so a tenant without such
        // a row is never rebuilt, whatever its scene parameter says.
        queryWrapper.eq(TenantConfig::getCfgCode, SysConfigEnum.CODE_000011.getCode());
        List<TenantConfig> configs = tenantConfigService.list(queryWrapper);
        // A null or empty result skips all tenants, and the run only writes its two log lines.
        if (CollUtil.isNotEmpty(configs)) {
            configs.stream().forEach(config -> {
                // The tenant id is formatted into the shared key pattern, which gives each tenant
                // its own separate set.
                String key = String.format(RedisKey.LOGIN_SECURE_SLEEP_USER, config.getTenantId());
                // Only tenants whose sleep-user scene is switched on are rebuilt.
                if (Constants.YES.toString().equals(String.valueOf(tenantConfigService.getParam(config.getTenantId(), SystemParamKey.SCENE_SLEEP_USER)))) {
                    // 清除旧的休眠用户缓存
                    redisTemplate.delete(key);

                    // The key was deleted first so users who logged in again drop out. If this
                    // list is empty, the key stays absent until a run finds sleeping users.
                    List<UserLatestLogin> userLatestLogins = userLatestLoginService.getSleepUsers(config.getTenantId());
                    if (CollUtil.isNotEmpty(userLatestLogins)) {
                        // The ids go into a Redis set, so a user id returned twice is stored only
                        // once.
                        userLatestLogins.stream().forEach(userLatestLogin -> {
                            // 写入缓存
                            redisTemplate.opsForSet().add(key, userLatestLogin.getUserId());
                        });
                    }
                }
            });
        }
        log.info("休眠用户定时任务 ===> 结束");
    }
}

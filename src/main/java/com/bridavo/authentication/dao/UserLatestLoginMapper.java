/*
 * Mapper for ua_user_latest_login, adding one query that picks users whose last login is older
 * than a per-tenant day threshold.
 */
package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.UserLatestLogin;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 用户最新登录表 Mapper 接口
 * </p>
 *
 */
public interface UserLatestLoginMapper extends BaseMapper<UserLatestLogin> {

    /**
     * For each row, the query takes the day count between now and latest_login_time and keeps it
     * when it is at least the tenant's cfg_value for cfg_code 000011. With a threshold of 30, a
     * user last seen 40 days ago is returned and one seen 10 days ago is not. If no config row
     * exists, the comparison is NULL and nothing is returned.
     */
    @Select("<script>" +
            "select user_id, user_name, acc_num, per_code, latest_login_time from " +
            "(select user_id, user_name, acc_num, per_code, latest_login_time,DATEDIFF(CURRENT_TIME,latest_login_time) as date_diff " +
            " from ua_user_latest_login) a where a.date_diff >= (select cfg_value from ua_tenant_config where tenant_id = #{tenantId} and cfg_code = 000011)" +
            "</script>")
    List<UserLatestLogin> getSleepUsers(@Param("tenantId") String tenantId);
}

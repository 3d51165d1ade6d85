/*
 * Paged reads of ua_malice_rec rows into MaliceRecRes objects. The filtering and ordering come
 * from a caller-built MyBatis-Plus QueryWrapper.
 */
package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.bridavo.authentication.entity.MaliceRec;
import com.bridavo.authentication.pojo.MaliceRecRes;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 恶意登录惩戒记录表 Mapper 接口
 * </p>
 *
 */
public interface MaliceRecMapper extends BaseMapper<MaliceRec> {

    /**
     * rec_num becomes id in MaliceRecRes. The wrapper's custom SQL segment is appended as raw
     * text, so an empty wrapper adds no WHERE clause.
     */
    @Select("SELECT rec_num AS id, user_id, user_name, acc_num,per_code,start_time,end_time,malice_num FROM ua_malice_rec   ${ew.customSqlSegment}")
    Page<MaliceRecRes> getByPage(@Param(Constants.WRAPPER) QueryWrapper queryWrapper, Page page);

}

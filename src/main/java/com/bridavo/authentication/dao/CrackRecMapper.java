/*
 * Paged reads of ua_crack_rec rows into CrackRecRes objects. The filtering and ordering come from
 * a caller-built MyBatis-Plus QueryWrapper.
 */
package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.bridavo.authentication.entity.CrackRec;
import com.bridavo.authentication.pojo.CrackRecRes;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 破解记录表 Mapper 接口
 * </p>
 *
 */
public interface CrackRecMapper extends BaseMapper<CrackRec> {

    /**
     * rec_num is aliased to id so it fills CrackRecRes's id. ${ew.customSqlSegment} pastes the
     * wrapper's WHERE/ORDER text in as raw SQL, so an empty wrapper reads the whole table.
     */
    @Select("SELECT rec_num AS id, user_id, user_name, acc_num,per_code,start_time,end_time,crack_num FROM ua_crack_rec   ${ew.customSqlSegment} ")
    Page<CrackRecRes> getByPage(@Param(Constants.WRAPPER) QueryWrapper queryWrapper, Page page);

}

package com.bridavo.authentication.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.bridavo.authentication.entity.UserFaceDevice;

/**
 * <p>
 * 人脸对应设备表 Mapper 接口
 * </p>
 *
 */
public interface UserFaceDeviceMapper extends BaseMapper<UserFaceDevice> {

}

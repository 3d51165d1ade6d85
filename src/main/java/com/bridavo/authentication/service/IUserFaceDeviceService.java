/*
 * Face login devices: checking a user's face data for a login, testing whether a feature ID is
 * bound, listing bound devices, binding a device, and cancelling bindings.
 */
package com.bridavo.authentication.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.bridavo.authentication.entity.UserFaceDevice;
import com.bridavo.authentication.pojo.FaceDeviceReq;
import com.bridavo.authentication.pojo.FaceLoginReq;
import com.bridavo.authentication.pojo.UserFaceDeviceRes;

import java.util.List;

public interface IUserFaceDeviceService extends IService<UserFaceDevice> {

    boolean userFaceCheck(String userId, FaceLoginReq faceLoginReq);

    boolean isBindFace(String featureId);

    /**
     * Takes no user or tenant argument, unlike the other lookups here.
     */
    List<UserFaceDeviceRes> getBindDevices();

    /**
     * Cancelling works by feature ID or by user ID, matching the two keys used by isBindFace and
     * userFaceCheck.
     */
    boolean cancelBindDeviceByFeatureId(String featureId);

    boolean cancelBindDeviceByUserId(String userId);

    boolean bindDevice(FaceDeviceReq faceDeviceReq);
}

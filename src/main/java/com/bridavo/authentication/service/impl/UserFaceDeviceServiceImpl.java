/*
 * Records which browser or device, identified by a feature id, a user has bound for face login,
 * and checks faces against a remote face service at the base URL from micp.url. Binding requires
 * the feature id to be unused and the remote service to report a stored face for the current user.
 * The face check posts base64 images and requires the service to report one person. Listing and
 * binding take the user from SecureUtil, while the cancel methods take an explicit feature id or
 * user id.
 */
package com.bridavo.authentication.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.bridavo.authentication.dao.UserFaceDeviceMapper;
import com.bridavo.authentication.entity.UserFaceDevice;
import com.bridavo.authentication.pojo.FaceDeviceReq;
import com.bridavo.authentication.pojo.FaceLoginReq;
import com.bridavo.authentication.pojo.UserFaceDeviceRes;
import com.bridavo.authentication.service.IUserFaceDeviceService;
import com.bridavo.authentication.util.LocaleMessage;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.enums.ResultCode;
import com.bridavo.core.common.exception.BusinessException;
import com.bridavo.core.common.utils.Assert;
import com.bridavo.core.secure.util.SecureUtil;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class UserFaceDeviceServiceImpl extends ServiceImpl<UserFaceDeviceMapper, UserFaceDevice> implements IUserFaceDeviceService {

    /**
     * Base URL of the remote face service; request paths are appended to it as they stand.
     */
    @Value("${micp.url}")
    private String micpUrl;
    @Autowired
    private LocaleMessage localeMessage;

    @Override
    public boolean isBindFace(String featureId) {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getFeatureId, featureId);
        // True when at least one binding row carries this feature id.
        return baseMapper.selectCount(userFaceDeviceWrapper) != 0;
    }

    @Override
    public boolean userFaceCheck(String userId, FaceLoginReq req) {
        JSONObject json = new JSONObject();
        json.put("userId", userId);
        // Keeps the text after the first comma of each image, so a data URL such as
        // data:image/png;base64,AAAA sends only AAAA; an image with no comma is sent whole, since
        // indexOf returns -1 and the substring starts at 0.
        List<String> images = req.getImages().stream().map(image -> image.substring(image.indexOf(",") + 1)).collect(Collectors.toList());
        json.put("faceFileStrs", images);
        OkHttpClient client = OkHttpUtils.getInstance();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        Request request = new Request.Builder().url(micpUrl + "/micp/api/check/checkByUserId").post(body).build();
        Call call = client.newCall(request);
        JSONObject result = null;
        try {
            // Transport failures become a BusinessException with message key feign.micp.invalid;
            // the response body must parse as a JSON object.
            result = JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            log.error("parse json {}",e);
            throw new BusinessException("feign.micp.invalid");
        }
        // A response code other than the success code is rejected with the service's own msg text,
        // prefixed by the localized service name.
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), localeMessage.getMessage("http.micp.name") + result.get("msg").toString());
        // The data field is itself parsed as JSON, and only onePerson equal to Boolean true
        // passes; false or a missing flag is rejected with error.user.face.failed. The method
        // either returns true or does not return.
        Assert.isTrue(Boolean.TRUE.equals(JSON.parseObject(result.get("data").toString()).get("onePerson")),"error.user.face.failed");
        return true;
    }

    @Override
    public List<UserFaceDeviceRes> getBindDevices() {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getUserId, SecureUtil.getUserId());
        List<UserFaceDevice> userFaceDevices = baseMapper.selectList(userFaceDeviceWrapper);
        // A user with no bindings gets a fresh empty list.
        if (CollUtil.isEmpty(userFaceDevices)) {
            return Lists.newArrayList();
        }
        // The formatter is local to this call and used only by the sequential stream below;
        // creation times keep only year, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return userFaceDevices.stream().map(userFaceDevice -> {
            UserFaceDeviceRes userFaceDeviceRes = new UserFaceDeviceRes();
            userFaceDeviceRes.setUserId(userFaceDevice.getUserId());
            userFaceDeviceRes.setDeviceName(userFaceDevice.getDeviceName());
            userFaceDeviceRes.setFeatureId(userFaceDevice.getFeatureId());
            userFaceDeviceRes.setInternetExplorer(userFaceDevice.getInternetExplorer());
            userFaceDeviceRes.setRemark(userFaceDevice.getRemark());
            userFaceDeviceRes.setCreateTime(sdf.format(userFaceDevice.getCreateTime()));
            return userFaceDeviceRes;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean cancelBindDeviceByFeatureId(String featureId) {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getFeatureId, featureId);
        baseMapper.delete(userFaceDeviceWrapper);
        // Returns true whether or not any row was deleted.
        return true;
    }

    @Override
    public boolean cancelBindDeviceByUserId(String userId) {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getUserId, userId);
        baseMapper.delete(userFaceDeviceWrapper);
        // Removes every binding of the user, whatever its feature id, and returns true even when
        // none existed.
        return true;
    }

    @Override
    @SneakyThrows
    public boolean bindDevice(FaceDeviceReq req) {
        LambdaQueryWrapper<UserFaceDevice> userFaceDeviceWrapper = new LambdaQueryWrapper<>();
        userFaceDeviceWrapper.eq(UserFaceDevice::getFeatureId, req.getFeatureId());
        int count = baseMapper.selectCount(userFaceDeviceWrapper).intValue();
        // A feature id can be bound only once, to any user; a second bind of the same id is
        // rejected with error.bowser.is.bind.
        Assert.isTrue(count == 0, "error.bowser.is.bind");
        //判断该用户是否录入人脸
        //根据用户id获取到人脸
        String userId = SecureUtil.getUserId();
        OkHttpClient client = OkHttpUtils.getInstance();
        Request request = new Request.Builder().url(micpUrl + "/micp/api/check/getFaceByUserId?userId=" + userId).get().build();
        Call call = client.newCall(request);
        // Only the response code is inspected: a non-success code means the user has no stored
        // face, and binding is refused with error.user.face.empty.
        JSONObject result = JSON.parseObject(call.execute().body().string());
        Assert.isTrue(ResultCode.SUCCESS.getCode().equals(result.get("code")), "error.user.face.empty");
        UserFaceDevice userFaceDevice = new UserFaceDevice();
        // The user id is read from SecureUtil again here; the new row gets the request's device
        // details and the current time as its creation time.
        userFaceDevice.setUserId(SecureUtil.getUserId());
        userFaceDevice.setFeatureId(req.getFeatureId());
        userFaceDevice.setDeviceName(req.getDeviceName());
        userFaceDevice.setInternetExplorer(req.getInternetExplorer());
        userFaceDevice.setRemark(req.getRemark());
        userFaceDevice.setCreateTime(new Date());
        baseMapper.insert(userFaceDevice);
        return true;
    }

}

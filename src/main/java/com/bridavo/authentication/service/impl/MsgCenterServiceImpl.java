/*
 * Sends verification codes through the message center's send endpoint, by SMS to a phone number or
 * by email for a login or binding scene. Both methods build the same JSON payload: the web app id,
 * a node code selecting the message, a one-element recipient list, and a data object holding the
 * code and its time. The payload is posted synchronously with the OkHttpUtils client and the
 * response body is returned as a JSONObject. An IOException becomes a BusinessException keyed
 * feign.msg-center.invalid.
 */
package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.SceneEnum;
import com.bridavo.authentication.service.IMsgCenterService;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.exception.BusinessException;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 消息中心服务
 */
@Service
public class MsgCenterServiceImpl implements IMsgCenterService {
    private static final Logger log = LoggerFactory.getLogger(MsgCenterServiceImpl.class);
    /**
     * Base address; the fixed send path is appended to it.
     */
    @Value("${msg-center.url}")
    private String msgCenterUrl;
    /**
     * Node code for SMS; the two email node codes below are chosen by scene.
     */
    @Value("${msg-center.nodeCode}")
    private String msgCenterNodeCode;
    @Value("${msg-center.webAppId}")
    private String msgCenterWebAppId;
    @Value("${msg-center.emailLoginNode}")
    private String emailLoginNode;
    @Value("${msg-center.emailBindNode}")
    private String emailBindNode;

    /**
     * 发送消息
     */
    @Override
    public JSONObject sendPhoneMsg(String phoneNo, String captcha, String time) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        json.put("appId", msgCenterWebAppId);
        json.put("nodeCode", msgCenterNodeCode);
        // The payload ends up as
        // {"appId":…,"nodeCode":…,"phone":["…"],"data":{"code1":"123456","time1":"5"}}.
        json.put("phone", Arrays.asList(phoneNo));
        data.put("code1", captcha);
        data.put("time1", time);
        json.put("data", data);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        String url = msgCenterUrl + "/msp-service/msg/send";
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.msg-center.invalid");
        }

    }

    @Override
    public JSONObject sendEmailMsg(String email, String code, String time, SceneEnum sceneEnum) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        json.put("appId", msgCenterWebAppId);
        // sceneEnum must not be null, since equals is called on it; a scene other than LOGIN or
        // BIND leaves nodeCode out of the payload.
        if (sceneEnum.equals(SceneEnum.LOGIN)) {
            json.put("nodeCode", emailLoginNode);
        } else if (sceneEnum.equals(SceneEnum.BIND)) {
            json.put("nodeCode", emailBindNode);
        }
        json.put("email", Arrays.asList(email));
        data.put("code1", code);
        data.put("time1", time);
        json.put("data", data);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        String url = msgCenterUrl + "/msp-service/msg/send";
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            // A non-2xx reply is not an IOException, so its body is parsed and returned like a
            // success.
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.msg-center.invalid");
        }
    }
}

/*
 * Calls the message platform's account-binding HTTP API to check, create, remove and update links
 * between a user and a third-party channel account. Every method builds the same kind of request:
 * the base URL from micp.url plus an endpoint path, all arguments in the query string, and an
 * empty JSON object as the POST body. Each call runs synchronously on the client from OkHttpUtils
 * and returns the response body parsed into a JSONObject, leaving the caller to read its code
 * field. An IOException becomes a BusinessException keyed feign.micp.invalid.
 */
package com.bridavo.authentication.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.service.IMicpService;
import com.bridavo.authentication.util.OkHttpUtils;
import com.bridavo.core.common.exception.BusinessException;

import java.io.IOException;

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
 * 消息推送平台
 */
@Service
public class MicpServiceImpl implements IMicpService {
    private static final Logger log = LoggerFactory.getLogger(MicpServiceImpl.class);
    /**
     * Base address of the platform; endpoint paths start with a slash and are appended directly,
     * so this value must not end with one.
     */
    @Value("${micp.url}")
    private String micpUrl;

    /**
     * 查询用户绑定信息用来判断是否已经绑定
     * 参数：{
     * appId：（必填）： 消息平台应用ID
     * channelCode：（必填）：消息平台第三方应用ID
     * 返回：{
     * code：状态码，200代表成功，500代表失败
     * msg：描述
     * body：（当查询绑定信息的时候，body里面才有值，如果查不到，则body不存在） {
     * accountId：账号ID
     * appId：消息平台应用ID
     * userId：微信ID
     * channelCode：消息平台第三方应用ID
     * }
     * }
     */
    @Override
    public JSONObject getBindStatusByUserId(String appId, Integer channelCode, String userId) {
        // The client comes from OkHttpUtils rather than being built per call.
        OkHttpClient client = OkHttpUtils.getInstance();
        JSONObject json = new JSONObject();
        // The body is just {}: OkHttp needs a body for POST, and all real parameters travel in the
        // URL.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        // Arguments are concatenated as given; a null argument appears in the URL as the text
        // null.
        String url = micpUrl + "/micp/api/accBind/get?appId=" + appId + "&channelCode=" + channelCode + "&userId=" + userId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            // execute blocks the calling thread until the response arrives; a non-2xx status is
            // not an IOException, so its body is parsed like any other.
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            // Only IOException is caught, and the thrown exception carries the message key, not
            // the original cause.
            throw new BusinessException("feign.micp.invalid");
        }
    }


    /**
     * 检查第三方应用openId
     * 参数：{
     * appId：必填消息平台应用ID
     * channelCode：（必填）消息平台第三方应用ID
     * openId：（必填）第三发应用用户ID
     * }
     * 返回：{
     * code: 200, 200为可正常绑定（未绑定过），500可正常绑定，说明绑定的信息有误，
     * msg: ""
     * }
     */
    @Override
    public JSONObject checkThirdChannel(String appId, Integer channelCode, String openId, String tenantId) {
        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        // Unlike the bind call, no userId is sent; the platform checks the openId with the app and
        // channel alone.
        String url = micpUrl + "/micp/api/accBind/checkThirdChannel?channelCode=" + channelCode + "&openId=" + openId + "&appId=" + appId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.micp.invalid");
        }
    }


    /**
     * 绑定第三方应用账号和用户ID
     * 参数：{
     * appCode：（必填）消息平台应用编码
     * appId：（必填）消息平台应用ID
     * channelCode：（必填）消息平台第三方应用ID
     * userId：（必填）用户ID
     * openId：（必填）第三方应用用户ID
     * tenantId：租户ID
     * }
     * 返回
     * code：状态码，返回200代表成功，其他情况代表失败
     * message：消息
     * body：不需要关注，不用管它
     */
    @Override
    public JSONObject bindThirdChannel(String appCode, String appId, Integer channelCode, String openId, String tenantId, String userId) {
        JSONObject json = new JSONObject();
        // The save endpoint is the only call here that sends appCode and tenantId along with user
        // and openId.
        String url = micpUrl + "/micp/api/accBind/save?appCode=" + appCode + "&channelCode=" + channelCode + "&userId=" + userId + "&openId=" + openId + "&appId=" + appId + "&tenantId=" + tenantId;
        OkHttpClient client = OkHttpUtils.getInstance();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.micp.invalid");
        }
    }


    /**
     * 解除绑定
     * 参数:{
     * appId:(必填)消息平台应用ID'
     * channelCode:(必填)消息平台第三方应用ID'
     * userId: (必填)用户ID'
     * }
     * 返回    {
     * code：状态码，返回200代表成功，其他情况代表失败
     * message：消息
     * body：不需要关注，不用管它
     * }
     */
    @Override
    public JSONObject unbind(String appId, Integer channelCode, String userId) {
        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        // Unbinding identifies the binding by app, channel and user, not by openId.
        String url = micpUrl + "/micp/api/accBind/unbind?appId=" + appId + "&channelCode=" + channelCode + "&userId=" + userId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.micp.invalid");
        }
    }


    /**
     * 更新openId
     * 参数:{
     * channelCode: (必填)消息平台第三方应用 ID'', appId未传递
     * newOpenId:(必填)''新的openId , oldOpenId: (必填)''旧的openId
     * userId:(必填)''用户ID'
     * }
     * 返回    {
     * code：状态码，返回200代表成功，其他情况代表失败
     * message：消息
     * body：不需要关注，不用管它
     * }
     */
    @Override
    public JSONObject updateOpenId(Integer channelCode, String newOpenId, String oldOpenId, String userId) {
        JSONObject json = new JSONObject();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toJSONString());
        OkHttpClient client = OkHttpUtils.getInstance();
        // The binding is found by channel, user and oldOpenId; newOpenId is the value that
        // replaces it.
        String url = micpUrl + "/micp/api/accBind/updateOpenId?channelCode=" + channelCode + "&newOpenId=" + newOpenId + "&oldOpenId=" + oldOpenId + "&userId=" + userId;
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = client.newCall(request);
        try {
            return JSON.parseObject(call.execute().body().string());
        } catch (IOException e) {
            throw new BusinessException("feign.micp.invalid");
        }
    }

}

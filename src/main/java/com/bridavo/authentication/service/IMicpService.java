package com.bridavo.authentication.service;

import com.alibaba.fastjson.JSONObject;

public interface IMicpService {
    /**
     * Reads a user's binding on one channel of a micp app.
     */
    JSONObject getBindStatusByUserId(String appId, Integer channelCode, String userId);
    JSONObject checkThirdChannel(String appId, Integer channelCode, String openId, String tenantId);
    /**
     * Links a local user ID to a channel open ID under a micp app.
     */
    JSONObject bindThirdChannel(String appCode, String appId, Integer channelCode, String openId, String tenantId, String userId);
    JSONObject unbind(String appId, Integer channelCode, String userId);
    /**
     * Replaces the old open ID of a user's binding with the new one; no app ID is sent.
     */
    JSONObject updateOpenId(Integer channelCode, String newOpenId, String oldOpenId, String userId);
}

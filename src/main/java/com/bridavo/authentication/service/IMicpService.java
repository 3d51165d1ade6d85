package com.bridavo.authentication.service;

import com.alibaba.fastjson.JSONObject;

public interface IMicpService {
    /**
     * From is an Integer here but a String in checkThirdChannel and bindThirdChannel.
     */
    JSONObject getByStatusByUserId(String tenantId, Integer from, String userId);
    JSONObject checkThirdChannel(String phoneNo, Integer channelType, String tenantId, String from);
    /**
     * Links a local user ID and a phone number to a channel open ID.
     */
    JSONObject bindThirdChannel(String bridavoUserId, String phoneNo, Integer channelType, String tenantId, String from, String openId);
    JSONObject unbind(String tenantId, Integer from, String userId);
    /**
     * No tenant argument, unlike the other calls.
     */
    JSONObject updateOpenId(Integer channelType, String phoneNo, String openId, String from);
}

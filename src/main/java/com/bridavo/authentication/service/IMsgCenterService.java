package com.bridavo.authentication.service;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.SceneEnum;

public interface IMsgCenterService {

    /**
     * Sends the given captcha text; code generation is done by the caller.
     */
    JSONObject sendPhoneMsg(String tenantId, String phoneNo, String captcha);
    /**
     * Scene selects the email context; the body content is supplied by the caller.
     */
    JSONObject sendEmailMsg(String tenantId, String to, String content, SceneEnum scene);

}

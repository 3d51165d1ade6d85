package com.bridavo.authentication.service;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.enums.SceneEnum;

public interface IMsgCenterService {

    /**
     * Sends the given captcha text; code generation is done by the caller.
     */
    JSONObject sendPhoneMsg(String phoneNo, String captcha, String time);
    /**
     * The scene selects the email's message node; the code is made by the caller.
     */
    JSONObject sendEmailMsg(String email, String code, String time, SceneEnum sceneEnum);

}

/*
 * Phone binding for users: sending captchas, linking a phone number to a user ID, changing it, and
 * reading bind status by number, by number plus captcha, or by user ID.
 */
package com.bridavo.authentication.service;

import com.bridavo.authentication.pojo.PhoneBindRequest;
import com.bridavo.authentication.pojo.PhoneUpdateReq;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;
import com.bridavo.authentication.pojo.ThirdCaptchaRequest;

public interface IPhoneService {

    /**
     * Only this phone service declares captcha sending, and it takes the validated
     * ThirdCaptchaRequest whose type chooses the purpose.
     */
    boolean sendCaptcha(ThirdCaptchaRequest thirdCaptchaRequest);

    /**
     * Overload taking the request object, while the other two bind variants take a user ID and
     * phone number directly.
     */
    boolean bindPhoneAndUserId(PhoneBindRequest phoneBindRequest);

    boolean bindPhoneAndUserIdWithoutException(String userId, String phone);

    boolean bindPhoneAndUserId(String userId, String phone);

    ThirdBindStatusRes getPhoneStatusByPhoneNoAndCaptcha(String phoneNo, String captcha);

    ThirdBindStatusRes getPhoneStatusByPhoneNo(String phoneNo);

    ThirdBindStatusRes getPhoneStatusByUserId(String userId);

    boolean updatePhoneNo(PhoneUpdateReq phoneUpdateReq);
}

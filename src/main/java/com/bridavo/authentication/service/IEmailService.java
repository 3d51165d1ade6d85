/*
 * Email binding for users: linking an email to a user ID, changing it, and reading bind status by
 * email, by email plus captcha, or by user ID.
 */
package com.bridavo.authentication.service;

import com.bridavo.authentication.pojo.EmailBindRequest;
import com.bridavo.authentication.pojo.EmailUpdateReq;
import com.bridavo.authentication.pojo.ThirdBindStatusRes;

public interface IEmailService {

    /**
     * Overload taking the whole request object, while the other two bind variants take a user ID
     * and email directly.
     */
    boolean bindEmailAndUserId(EmailBindRequest emailBindRequest);

    boolean bindEmailAndUserIdWithoutException(String userId, String email);

    boolean bindEmailAndUserId(String userId, String email);

    /**
     * Takes a captcha along with the email, whereas getStatusByEmail takes the email alone.
     */
    ThirdBindStatusRes getStatusByEmailAndCaptcha(String email, String captcha);

    ThirdBindStatusRes getStatusByEmail(String email);

    ThirdBindStatusRes getStatusByUserId(String userId);

    boolean updateEmail(EmailUpdateReq emailUpdateReq);
}

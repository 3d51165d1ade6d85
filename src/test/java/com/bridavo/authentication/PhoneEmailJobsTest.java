/*
 * Tests phone and email captchas, binding and rebinding, captcha login and user activation over
 * HTTP. sendCaptcha first fetches an image captcha and reads its text from Redis, then asks for a
 * code for a phone or email. sentCode reads that code from the Redis set named phone_captcha: or
 * email_captcha: followed by the address. The int type marks the purpose as the tests use it: 0
 * for a plain send and activation, 1 for login, 2 for binding. Each test uses its own numbers and
 * addresses, because the reset runs once per JVM and bindings persist.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Captchas to phones and emails, their bindings, captcha login and
 * activation. The code sent is read from Redis, where a person would read their phone.
 */
class PhoneEmailJobsTest extends JobTestSupport {

    /**
     * Returns the send answer; data is TRUE when a code was sent.
     */
    private JSONObject sendCaptcha(Client browser, String thirdId, int type) {
        String verificationId = browser.get("/index/captcha").getJSONObject("data").getString("verificationId");
        JSONObject request = new JSONObject();
        request.put("thirdId", thirdId);
        request.put("type", type);
        request.put("verificationId", verificationId);
        // The image captcha text, read from Redis under the verificationId, lets the send pass the
        // image check.
        request.put("captcha", redisTemplate.opsForValue().get(verificationId));
        request.put("tenantId", "1");
        return browser.post("/index/send/captcha", request);
    }

    private String sentCode(String thirdId) {
        // An address containing '@' is treated as email. The set must hold exactly one code, or
        // the test fails.
        Set<Object> codes = redisTemplate.opsForSet().members((thirdId.contains("@") ? "email_captcha:" : "phone_captcha:") + thirdId);
        assertEquals(1, codes.size());
        return codes.iterator().next().toString();
    }

    private JSONObject bind(String kind, String userId, String thirdId, String code) {
        JSONObject request = new JSONObject();
        request.put("userId", userId);
        // The field is phoneNo for phone and email otherwise, and kind also picks the path
        // /index/phone/bind or /index/email/bind. A fresh client with no session posts it, so only
        // the userId in the body names the user.
        request.put("phone".equals(kind) ? "phoneNo" : "email", thirdId);
        request.put("captcha", code);
        return client().post("/index/" + kind + "/bind", request);
    }

    @Test
    void captchaIsSentAsSixDigitsKeptForTheTenantsMinutes() {
        assertEquals(Boolean.TRUE, sendCaptcha(client(), "13700000001", 0).getBoolean("data"));
        assertTrue(sentCode("13700000001").matches("\\d{6}"));
        long ttl = redisTemplate.getExpire("phone_captcha:13700000001");
        // The expiry must be 241 to 300 seconds, about five minutes for this tenant, read just
        // after sending.
        assertTrue(ttl > 240 && ttl <= 300, "ttl " + ttl);
        assertEquals(Boolean.TRUE, sendCaptcha(client(), "someone@example.com", 0).getBoolean("data"));
        assertTrue(sentCode("someone@example.com").matches("\\d{6}"));
    }

    @Test
    void captchaAndBindRefusals() {
        Client browser = client();
        // Asking for a login code (type 1) for an unbound number answers the micp name followed by
        // the not-bound text.
        assertEquals(localeMessage.getMessage("http.micp.name") + "该账号未绑定", sendCaptcha(browser, "13700000002", 1).getString("msg"));
        JSONObject noImageCaptcha = new JSONObject();
        noImageCaptcha.put("thirdId", "13700000002");
        noImageCaptcha.put("type", 0);
        noImageCaptcha.put("captcha", "abc");
        // Without a verificationId the send is refused before the image check; with a fresh id but
        // the text abc it fails the image check.
        assertEquals(localeMessage.getMessage("error.captcha.verificationId.empty"), browser.post("/index/send/captcha", noImageCaptcha).getString("msg"));
        noImageCaptcha.put("verificationId", browser.get("/index/captcha").getJSONObject("data").getString("verificationId"));
        assertEquals(localeMessage.getMessage("error.captcha"), browser.post("/index/send/captcha", noImageCaptcha).getString("msg"));

        sendCaptcha(browser, "13700000002", 2);
        // A wrong code is refused and the right one binds. A later binding send for the same
        // number is refused as used, and the same holds for the email.
        assertEquals(localeMessage.getMessage("error.third.captcha"), bind("phone", "1002", "13700000002", "x").getString("msg"));
        assertEquals(Boolean.TRUE, bind("phone", "1002", "13700000002", sentCode("13700000002")).getBoolean("data"));
        assertEquals(localeMessage.getMessage("error.phoneNo.used"), sendCaptcha(browser, "13700000002", 2).getString("msg"));
        sendCaptcha(browser, "lisi@example.com", 2);
        bind("email", "1002", "lisi@example.com", sentCode("lisi@example.com"));
        assertEquals(localeMessage.getMessage("error.email.used"), sendCaptcha(browser, "lisi@example.com", 2).getString("msg"));
    }

    @Test
    void phoneIsBoundShownMaskedAndMovedToANewNumber() {
        Client browser = client();
        sendCaptcha(browser, "13700000003", 2);
        assertEquals(Boolean.TRUE, bind("phone", "1004", "13700000003", sentCode("13700000003")).getBoolean("data"));
        // The status shows bindStatus 1 and the number masked to its first three and last four
        // digits, e.g. 13700000003 as 137****0003.
        JSONObject status = browser.get("/index/phone/bind/status?userId=1004").getJSONObject("data");
        assertEquals(1, status.getIntValue("bindStatus"));
        assertEquals("137****0003", status.getString("thirdId"));

        sendCaptcha(browser, "13700000004", 2);
        JSONObject update = new JSONObject();
        update.put("userId", "1004");
        update.put("oldPhoneNo", "13700000003");
        update.put("newPhoneNo", "13700000004");
        update.put("captcha", sentCode("13700000004"));
        // Moving the binding needs the old number and a code sent to the new one.
        assertEquals(Boolean.TRUE, browser.put("/index/phone/update/bind/phoneNo", update).getBoolean("data"));
        assertEquals("137****0004", browser.get("/index/phone/bind/status?userId=1004").getJSONObject("data").getString("thirdId"));
    }

    @Test
    void emailIsBoundShownMaskedAndMovedToANewAddress() {
        Client browser = client();
        sendCaptcha(browser, "zhaoliu@example.com", 2);
        assertEquals(Boolean.TRUE, bind("email", "1004", "zhaoliu@example.com", sentCode("zhaoliu@example.com")).getBoolean("data"));
        JSONObject status = browser.get("/index/email/bind/status?userId=1004").getJSONObject("data");
        assertEquals(1, status.getIntValue("bindStatus"));
        assertEquals("z***@example.com", status.getString("thirdId"));

        sendCaptcha(browser, "liu@example.com", 2);
        JSONObject update = new JSONObject();
        update.put("userId", "1004");
        update.put("oldEmail", "zhaoliu@example.com");
        update.put("newEmail", "liu@example.com");
        update.put("captcha", sentCode("liu@example.com"));
        assertEquals(Boolean.TRUE, browser.put("/index/email/update/bind/email", update).getBoolean("data"));
        assertEquals("l***@example.com", browser.get("/index/email/bind/status?userId=1004").getJSONObject("data").getString("thirdId"));
    }

    @Test
    void boundPhoneLogsInWithItsCaptcha() {
        Client browser = client();
        sendCaptcha(browser, "13700000005", 2);
        bind("phone", "1007", "13700000005", sentCode("13700000005"));
        // After binding, a login code (type 1) is sent to the number and logs this browser in by
        // thirdId and code, giving a session that can ask for a code for demo-app.
        sendCaptcha(browser, "13700000005", 1);
        JSONObject login = new JSONObject();
        login.put("thirdId", "13700000005");
        login.put("captcha", sentCode("13700000005"));
        login.put("tenantId", "1");
        assertEquals(Boolean.TRUE, browser.post("/index/third/captcha/login", login).getBoolean("data"));
        assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));
    }

    @Test
    void inactiveUserIsActivatedByAPhoneCaptchaAndANewPassword() {
        // The user-activation switch is turned on through an ordinary logged-in client and turned
        // off again in finally.
        Client admin = client();
        admin.login("zhangsan", "Zhangsan@123");
        admin.put("/auth/sys-config/user-active/btn?btn=1", null);
        try {
            Client browser = client();
            JSONObject answer = browser.login("wangwu", "Wangwu@123");
            assertEquals(ResultCode.USER_NOT_ACTIVE.getCode(), answer.getInteger("code"));
            // The inactive user's login answers USER_NOT_ACTIVE with a timeStamp that the
            // activation request must echo. Appending 0 changes it, and that request is refused
            // with the session activation error.
            String timeStamp = answer.getJSONObject("data").getString("timeStamp");
            sendCaptcha(browser, "13800001003", 0);
            JSONObject active = new JSONObject();
            active.put("loginType", "phone_vcode");
            active.put("userId", "1003");
            active.put("thirdId", "13800001003");
            active.put("captcha", sentCode("13800001003"));
            active.put("pwd", "Wangwu@456");
            active.put("tenantId", "1");
            active.put("timeStamp", timeStamp + "0");
            assertEquals(localeMessage.getMessage("error.session.user.active"), browser.post("/index/active", active).getString("msg"));
            active.put("timeStamp", timeStamp);
            assertEquals(Boolean.TRUE, browser.post("/index/active", active).getBoolean("data"));
            // After activation the old password no longer works and the new one does, and the
            // phone used for the code is bound to user 1003.
            assertNotEquals(ResultCode.SUCCESS.getCode(), browser.login("wangwu", "Wangwu@123").getInteger("code"));
            assertEquals(ResultCode.SUCCESS.getCode(), browser.login("wangwu", "Wangwu@456").getInteger("code"));
            assertEquals(1, browser.get("/index/phone/bind/status?userId=1003").getJSONObject("data").getIntValue("bindStatus"));
        } finally {
            admin.put("/auth/sys-config/user-active/btn?btn=0", null);
        }
    }
}

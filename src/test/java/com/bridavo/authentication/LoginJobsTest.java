/*
 * Checks the login side of the service over HTTP: the login-page URL, image captchas kept in
 * Redis, password login by POST and by GET, the ban after repeated wrong passwords, platform (pm)
 * login and its token, and the session each login creates. password reads a session from Redis
 * through RedisIndexedSessionRepository to inspect the stored principal. The ban test leaves user
 * 1002 banned, but it clears the ban key and crack records it creates for user 1004.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.entity.SystemUser;
import com.bridavo.core.common.enums.ResultCode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.session.Session;
import org.springframework.session.data.redis.RedisIndexedSessionRepository;

/**
 * Start, login page, image captcha, password login with crack ban, PM login,
 * and the session each login starts.
 */
class LoginJobsTest extends JobTestSupport {

    /**
     * The URL the login-page endpoint must answer, read from the same configuration the service
     * uses.
     */
    @Value("${sso.login.url}")
    private String loginUrl;
    @Autowired
    private RedisIndexedSessionRepository sessions;

    @Test
    void serviceStartsAndAnswersTheLoginPage() {
        JSONObject answer = client().get("/index/login-page");
        assertEquals(ResultCode.SUCCESS.getCode(), answer.getInteger("code"));
        assertEquals(loginUrl, answer.getString("data"));
    }

    @Test
    void captchaIsAPngWhoseTextRedisKeepsForTwoMinutes() {
        JSONObject data = client().get("/index/captcha").getJSONObject("data");
        assertTrue(data.getString("img").startsWith("data:image/png;base64,"));
        String verificationId = data.getString("verificationId");
        assertNotNull(redisTemplate.opsForValue().get(verificationId));
        // getExpire answers in seconds; 1 to 120 means an expiry of at most two minutes that has
        // not yet passed.
        long ttl = redisTemplate.getExpire(verificationId);
        assertTrue(ttl > 0 && ttl <= 120, "ttl " + ttl);
    }

    @Test
    void loginChecksTheImageCaptchaAndTheSessionThenHoldsTheUser() {
        Client browser = client();
        String verificationId = browser.get("/index/captcha").getJSONObject("data").getString("verificationId");
        // The captcha text is read from Redis, where the verificationId is the key.
        String text = redisTemplate.opsForValue().get(verificationId).toString();
        JSONObject request = new JSONObject();
        request.put("username", "wujiu");
        request.put("password", "Wujiu@123");
        request.put("tenantId", "1");
        request.put("verificationId", verificationId);
        // Appending a character makes the captcha wrong. The correct text then logs in with the
        // same verificationId, so the failed attempt did not use it up.
        request.put("captcha", text + "x");
        assertEquals(localeMessage.getMessage("error.captcha"), browser.post("/index/login", request).getString("msg"));
        request.put("captcha", text);
        assertEquals(ResultCode.SUCCESS.getCode(), browser.post("/index/login", request).getInteger("code"));
        assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));

        Client other = client();
        // A GET login with loginSrc=2 and no captcha also succeeds, in a separate client with its
        // own session.
        assertEquals(ResultCode.SUCCESS.getCode(),
                other.get("/index/login?username=wujiu&password=Wujiu@123&tenantId=1&loginSrc=2").getInteger("code"));
        assertEquals(ResultCode.SUCCESS.getCode(), other.code("demo-app").getInteger("code"));
    }

    @Test
    void wrongPasswordsBanTheUserAtTheTenantsCrackCount() {
        Client browser = client();
        // Four wrong passwords are refused as invalid grant. The fifth answers the disabled
        // message, and from then on even the right password is refused, with one crack record at
        // crack_num 5; this tenant bans at the fifth failure.
        for (int i = 1; i < 5; i++) {
            JSONObject answer = browser.login("lisi", "wrong");
            assertEquals(ResultCode.INVALID_GRANT.getCode(), answer.getInteger("code"));
            assertEquals("账号或密码错误", answer.getString("msg"));
        }
        String disabled = localeMessage.getMessage("error.user.disable");
        assertEquals(disabled, browser.login("lisi", "wrong").getString("msg"));
        assertEquals(disabled, browser.login("lisi", "Lisi@123").getString("msg"));
        assertEquals(1, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ua_crack_rec WHERE user_id = '1002' AND crack_num = 5", Integer.class));

        // The same count applies to GET logins. finally deletes the Redis ban key for tenant 1 and
        // user 1004 and that user's crack rows.
        try {
            for (int i = 1; i < 5; i++) {
                assertEquals(ResultCode.INVALID_GRANT.getCode(), browser.get("/index/login?username=zhaoliu&password=wrong&tenantId=1").getInteger("code"));
            }
            assertEquals(disabled, browser.get("/index/login?username=zhaoliu&password=wrong&tenantId=1").getString("msg"));
        } finally {
            redisTemplate.delete("login_disable_user_1:1004");
            jdbcTemplate.update("DELETE FROM ua_crack_rec WHERE user_id = '1004'");
        }
    }

    /**
     * The cookie value is the Base64 of the session id. The substring after the first '=' keeps
     * any Base64 padding, and the decoded id finds the session whose security context holds the
     * SystemUser principal.
     */
    private String password(String cookie) {
        String id = new String(Base64.getDecoder().decode(cookie.substring(cookie.indexOf('=') + 1)), StandardCharsets.UTF_8);
        Session session = sessions.findById(id);
        SecurityContext context = session.getAttribute("SPRING_SECURITY_CONTEXT");
        return ((SystemUser) context.getAuthentication().getPrincipal()).getPassword();
    }

    @Test
    void everyLoginStartsANewSessionThatKeepsNoPassword() {
        Client browser = client();
        browser.login("wujiu", "Wujiu@123");
        String user = browser.cookie();
        // An empty password shows that the stored principal keeps no credential.
        assertEquals("", password(user));
        JSONObject request = new JSONObject();
        request.put("username", "pmadmin");
        request.put("password", "Pm@123456");
        browser.post("/index/pm/login", request);
        // The pm login in the same browser replaces the session cookie. The old cookie, sent from
        // another client through with, is no longer logged in.
        assertNotEquals(user, browser.cookie());
        assertEquals("", password(browser.cookie()));
        assertEquals(localeMessage.getMessage("error.login"), client().with("Cookie", user).code("demo-app").getString("msg"));

        // Two logins in a row still leave a usable session.
        browser.login("wujiu", "Wujiu@123");
        browser.login("wujiu", "Wujiu@123");
        assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));
    }

    @Test
    void platformAdminLogsInAgainstPmAndGetsAToken() {
        Client browser = client();
        JSONObject request = new JSONObject();
        request.put("username", "pmadmin");
        request.put("password", "wrong");
        // pm login answers invalid grant for a wrong password. After a successful one, a code is
        // exchanged at /index/pm/token, whose data holds the token in value.
        assertEquals(ResultCode.INVALID_GRANT.getCode(), browser.post("/index/pm/login", request).getInteger("code"));
        request.put("password", "Pm@123456");
        assertEquals(ResultCode.SUCCESS.getCode(), browser.post("/index/pm/login", request).getInteger("code"));
        String code = browser.code("demo-app").getString("data");
        JSONObject token = browser.get("/index/pm/token?code=" + code + "&clientId=demo-app&clientSecret=demo-secret");
        // The whole answer is the failure message, so a refusal shows why.
        assertNotNull(token.getJSONObject("data").getString("value"), token.toJSONString());
    }
}

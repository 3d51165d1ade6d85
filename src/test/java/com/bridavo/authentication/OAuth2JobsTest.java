/*
 * Checks the OAuth2 code flow over HTTP: login, a code for demo-app with a state, the token
 * exchange and the token check. It also checks that logout removes the user's field in the Redis
 * hash user_session and makes the old token invalid even after a new login. The second test covers
 * refusals: a wrong client secret, an unknown client id, a user without the app grant
 * (insufficient scope), and a code request with no session.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

/**
 * Authorization code, token, token check and logout, and the token refusals.
 */
class OAuth2JobsTest extends JobTestSupport {

    @Test
    void codeTokenCheckAndLogoutEndTheToken() throws UnsupportedEncodingException {
        Client browser = client();
        assertEquals(ResultCode.SUCCESS.getCode(), browser.login("zhangsan", "Zhangsan@123").getInteger("code"));
        String code = browser.get("/index/token/code?client_id=demo-app&response_type=code&state=xyz").getString("data");
        // The code is URL-encoded because it goes into a query string; the value field of the
        // answer is the token that /index/token/result checks.
        String token = browser.get("/index/token?code=" + URLEncoder.encode(code, "UTF-8") + "&clientId=demo-app&clientSecret=demo-secret")
                .getJSONObject("data").getString("value");
        assertEquals(Boolean.TRUE, browser.get("/index/token/result?token=" + token).getBoolean("data"));

        assertEquals(ResultCode.SUCCESS.getCode(), browser.get("/index/logout").getInteger("code"));
        // Field 1_1001 is tenant 1 and user 1001.
        assertNull(redisTemplate.opsForHash().get("user_session", "1_1001"));
        browser.login("zhangsan", "Zhangsan@123");
        // A new login does not make the old token valid again.
        assertEquals(ResultCode.OAUTH2_TOKEN_INVALID.getCode(), browser.get("/index/token/result?token=" + token).getInteger("code"));
    }

    @Test
    void tokenIsRefusedForAWrongSecretAndWithoutTheUsersAppGrant() {
        Client browser = client();
        browser.login("zhaoliu", "Zhaoliu@123");
        JSONObject wrongSecret = browser.token("demo-app", "wrong");
        assertEquals(localeMessage.getMessage("error.param.client.secret"), wrongSecret.getString("msg"));
        assertEquals(localeMessage.getMessage("error.param.client_id"), browser.get("/index/token?code=x&clientId=no-such-app&clientSecret=x").getString("msg"));
        // Even with the right secret, this user is refused for lacking the app grant.
        assertEquals(ResultCode.INSUFFICIENT_SCOPE.getCode(), browser.token("demo-app", "demo-secret").getInteger("code"));
        assertEquals(localeMessage.getMessage("error.login"), client().code("demo-app").getString("msg"));
    }
}

/*
 * Exercises the admin endpoints that save and read login security scenes, then checks how logins
 * and app code requests are answered once a scene's switch is on. Each test turns its scene on
 * with a PUT to the scene's btn path and turns it off again in a finally block, so a failed
 * assertion does not leave the switch on for later tests that log in as the same users. scene()
 * builds the save body that every test reuses. Tests whose scene takes effect through a Redis key
 * wait for that key before logging in.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Security scenes, their settings and the second-certification answers of the logins.
 */
class SecuritySceneJobsTest extends JobTestSupport {

    /**
     * Builds the save body from the scene name and its authentications as a JSON array, kept in
     * the given order; the school-net test expects the login answer to list them in that same
     * order, comma-joined.
     */
    private JSONObject scene(String scene, String... authentications) {
        JSONObject request = new JSONObject();
        request.put("scene", scene);
        request.put("authentications", new JSONArray().fluentAddAll(Arrays.asList(authentications)));
        return request;
    }

    @Test
    void schoolNetSceneAsksLoginsFromOutsideItsNetsForASecondCertification() {
        Client admin = admin();
        JSONObject request = scene("scene_school_net", "phone_vcode", "email_vcode");
        request.put("nets", new JSONArray().fluentAdd("10.0.0.0/8").fluentAdd("10.1.1.1"));
        assertEquals(localeMessage.getMessage("error.network.format"), admin.post("/auth/sys-config/scene/authentication", request).getString("msg"));
        request.put("nets", new JSONArray().fluentAdd("10.0.0.0/8"));
        assertEquals(Boolean.TRUE, admin.post("/auth/sys-config/scene/authentication", request).getBoolean("data"));
        // A second scene is saved with face so the reading below can show that another scene's
        // choices do not show up in school net's settings.
        admin.post("/auth/sys-config/scene/authentication", scene("scene_sleep_user", "face"));

        JSONObject setting = admin.get("/auth/sys-config/scene/authentication?scene=scene_school_net").getJSONObject("data");
        // btn is still 0 because the switch has not been turned on yet. In authentications a
        // method maps to 1 when this scene chose it and to 0 when it did not, as phone_vcode and
        // face show.
        assertEquals(0, setting.getIntValue("btn"));
        assertEquals("[\"10.0.0.0/8\"]", setting.getJSONArray("nets").toJSONString());
        assertEquals(1, setting.getJSONObject("authentications").getIntValue("phone_vcode"));
        assertEquals(0, setting.getJSONObject("authentications").getIntValue("face"));
        // The list of all authentications is checked only for containing three names, so its order
        // and format don't matter; the full string is given as the failure message.
        String all = admin.get("/auth/sys-config/scene/authentications").getString("data");
        assertTrue(all.contains("face") && all.contains("email_vcode") && all.contains("username_password"), all);

        jdbcTemplate.update("INSERT INTO ua_tenant_gateway (tenant_id, gateway, is_using) VALUES ('1', '172.16.0.0/12', 0)");
        admin.put("/auth/sys-config/scene/school-net/btn?btn=1", null);
        try {
            assertEquals(1, admin.get("/auth/sys-config/scene/authentication?scene=scene_school_net").getJSONObject("data").getIntValue("btn"));
            JSONObject outside = client().with("X-Forwarded-For", "192.168.7.7").login("zhengshi", "Zhengshi@123");
            assertEquals(ResultCode.SECONDARY_CERTFICATION.getCode(), outside.getInteger("code"));
            assertEquals("phone_vcode,email_vcode", outside.getJSONObject("data").getString("authentications"));
            assertTrue(outside.getJSONObject("data").getLong("timeStamp") > 0);
            assertEquals(ResultCode.SUCCESS.getCode(), client().with("X-Forwarded-For", "10.2.3.4").login("zhengshi", "Zhengshi@123").getInteger("code"));
            assertEquals(ResultCode.SECONDARY_CERTFICATION.getCode(), client().with("X-Forwarded-For", "172.16.1.1").login("zhengshi", "Zhengshi@123").getInteger("code"));
            // Without X-Forwarded-For the login is also asked for a second certification, so the
            // address the server sees by default is not taken as inside the net.
            assertEquals(ResultCode.SECONDARY_CERTFICATION.getCode(), client().login("zhengshi", "Zhengshi@123").getInteger("code"));
        } finally {
            // Turning the switch off and deleting the gateway here keeps later zhengshi logins
            // from being asked for a second step when an assertion above fails.
            admin.put("/auth/sys-config/scene/school-net/btn?btn=0", null);
            jdbcTemplate.update("DELETE FROM ua_tenant_gateway WHERE is_using = 0");
        }
    }

    @Test
    void sleepUserSceneAsksUsersIdleLongerThanTheTenantsDays() throws InterruptedException {
        // REPLACE INTO makes the row exist whatever earlier runs left behind, with weisan's latest
        // login set 91 days back so that he counts as idle.
        jdbcTemplate.update("REPLACE INTO ua_user_latest_login (user_id, user_name, acc_num, per_code, latest_login_time)"
                + " VALUES ('1011', '卫三', 'weisan', 'T1011', NOW() - INTERVAL 91 DAY)");
        Client admin = admin();
        admin.post("/auth/sys-config/scene/authentication", scene("scene_sleep_user", "phone_vcode"));
        admin.put("/auth/sys-config/scene/sleep-user/btn?btn=1", null);
        try {
            // The switch does not affect logins at once. The test waits until the Redis key
            // login_secure_sleep_user:1 exists before logging in.
            await("login_secure_sleep_user:1", () -> Boolean.TRUE.equals(redisTemplate.hasKey("login_secure_sleep_user:1")));
            JSONObject answer = client().login("weisan", "Weisan@123");
            assertEquals(ResultCode.SECONDARY_CERTFICATION.getCode(), answer.getInteger("code"));
            assertEquals(localeMessage.getMessage("error.scene.sleepUser"), answer.getString("msg"));
            assertEquals("phone_vcode", answer.getJSONObject("data").getString("authentications"));
            // guanli logs in with SUCCESS under the same switch, so the scene asks only some
            // users, not every login.
            assertEquals(ResultCode.SUCCESS.getCode(), client().login("guanli", "Guanli@123").getInteger("code"));
        } finally {
            admin.put("/auth/sys-config/scene/sleep-user/btn?btn=0", null);
        }
    }

    @Test
    void appDoubleSceneAsksForAnExtraCheckBeforeACodeForASecondCertificationApp() throws InterruptedException {
        Client admin = admin();
        admin.put("/auth/sys-config/scene/app-double/btn?btn=1", null);
        try {
            // Waits for the Redis key login_secure_app:1 before asking codes, for the same reason
            // as in the sleep-user test.
            await("login_secure_app:1", () -> Boolean.TRUE.equals(redisTemplate.hasKey("login_secure_app:1")));
            Client browser = client();
            browser.login("zhengshi", "Zhengshi@123");
            // demo-app still gets a code while secure-app is refused with the doubleApp message,
            // so the scene applies per app.
            assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));
            JSONObject refusal = browser.code("secure-app");
            assertEquals(ResultCode.SECONDARY_CERTFICATION.getCode(), refusal.getInteger("code"));
            assertEquals(localeMessage.getMessage("error.scene.doubleApp"), refusal.getString("msg"));

            JSONObject login = new JSONObject();
            login.put("username", "zhengshi");
            login.put("password", "Zhengshi@123");
            login.put("tenantId", "1");
            // The extra check is a fresh password login for appId secure-app that carries the
            // refusal's timeStamp and a login-security-count header of 2. Although a different
            // client sends it, its "Success" lets the first browser's session get the secure-app
            // code.
            JSONObject check = client().with("login-security-count", "2").post("/index/login?appId=secure-app&timeStamp="
                    + refusal.getJSONObject("data").getString("timeStamp"), login);
            assertEquals("Success", check.getString("data"));
            assertEquals(ResultCode.SUCCESS.getCode(), browser.code("secure-app").getInteger("code"));
        } finally {
            admin.put("/auth/sys-config/scene/app-double/btn?btn=0", null);
        }
    }
}

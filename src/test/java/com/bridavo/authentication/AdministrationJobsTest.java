/*
 * Integration tests drive the administration endpoints over HTTP and check both the JSON replies
 * and the rows or Redis keys behind them, using jdbcTemplate and redisTemplate. Tests that change
 * tenant 1's shared settings put them back in finally blocks, so an assertion failure does not
 * leave buttons on or ban limits tightened for later tests.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import org.junit.jupiter.api.Test;

/**
 * OAuth clients, tenant settings, CAS settings, crack and malice
 * records, run by a logged-in administrator.
 */
class AdministrationJobsTest extends JobTestSupport {

    /**
     * Builds the ban policy body, whose GET is expected to echo back an equal JSONObject. For
     * example, params(2, "H", 1, "D") means the second offence within an hour bans the user for
     * one day.
     */
    private static JSONObject params(int count, String unit, int disableCount, String disableUnit) {
        JSONObject params = new JSONObject();
        params.put("count", count);
        params.put("unit", unit);
        params.put("disableCount", disableCount);
        params.put("disableUnit", disableUnit);
        return params;
    }

    @Test
    void clientIsCreatedUsedChangedAndRemoved() {
        JSONObject client = new JSONObject();
        client.put("clientId", "admin-app");
        client.put("clientSecret", "first");
        assertEquals("true", client().post("/client", client).getString("data"));
        assertEquals("http://127.0.0.1", client().get("/client/admin-app").getJSONObject("data").getString("webServerRedirectUri"));

        Client browser = client();
        browser.login("zhangsan", "Zhangsan@123");
        // One browser Client is reused across the secret change. After the update the old secret
        // gets the localized client-secret error and the new one succeeds immediately.
        assertEquals(ResultCode.SUCCESS.getCode(), browser.token("admin-app", "first").getInteger("code"));
        client.put("clientSecret", "second");
        assertEquals("true", client().put("/client", client).getString("data"));
        assertEquals(localeMessage.getMessage("error.param.client.secret"), browser.token("admin-app", "first").getString("msg"));
        assertEquals(ResultCode.SUCCESS.getCode(), browser.token("admin-app", "second").getInteger("code"));
        client.put("clientId", "no-such-app");
        // Updating an unknown id is refused with CLIENT_NOT_EXIST rather than creating it.
        assertEquals(ResultCode.CLIENT_NOT_EXIST.getMsg(), client().put("/client", client).getString("msg"));

        assertEquals("true", client().delete("/client/admin-app").getString("data"));
        // Once the client is deleted, requesting a code for it fails with the LOGIN_ERROR code.
        assertEquals(ResultCode.LOGIN_ERROR.getCode(), browser.code("admin-app").getInteger("code"));
        client.put("clientId", "other-app");
        client().post("/client", client);
        // The POST /client/delete?id= form also deletes, and the COUNT query confirms the row is
        // gone from the table.
        assertEquals("true", client().post("/client/delete?id=other-app", null).getString("data"));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM oauth_client_details WHERE client_id = 'other-app'", Integer.class));
    }

    @Test
    void tenantSettingsAndButtonsAreReadAndWritten() {
        // Code 000007 for tenant 1 holds 5. An empty code returns all 19 tenant settings, so
        // seeding another setting changes that count.
        assertEquals("5", client().get("/index/sys-config?tenantId=1&code=000007").getJSONArray("data").getJSONObject(0).getString("cfgValue"));
        assertEquals(19, client().get("/index/sys-config?tenantId=1&code=").getJSONArray("data").size());
        Client admin = admin();
        // Both buttons are turned off in finally even when an assertion fails.
        try {
            admin.put("/auth/sys-config/protocol/btn?btn=1", null);
            assertEquals(1, admin.get("/auth/sys-config/protocol/btn").getJSONObject("data").getIntValue("thridBtn"));
            assertEquals(1, client().get("/index/sys-config/protocol/btn?tenantId=1").getJSONObject("data").getIntValue("thridBtn"));
            // The protocol button is stored as cfg_value "1" under code 000012 in
            // ua_tenant_config.
            assertEquals("1", jdbcTemplate.queryForObject("SELECT cfg_value FROM ua_tenant_config WHERE tenant_id = '1' AND cfg_code = '000012'", String.class));
            admin.put("/auth/sys-config/user-active/btn?btn=1", null);
            // Unlike the protocol button, this GET returns a bare integer in data.
            assertEquals(1, admin.get("/auth/sys-config/user-active/btn").getIntValue("data"));
        } finally {
            admin.put("/auth/sys-config/protocol/btn?btn=0", null);
            admin.put("/auth/sys-config/user-active/btn?btn=0", null);
        }
        assertEquals(0, admin.get("/auth/sys-config/user-active/btn").getIntValue("data"));
    }

    @Test
    void casSettingsAreStoredLoadedAndTurnTheCasButtonOn() {
        Client admin = admin();
        assertEquals(localeMessage.getMessage("protocol.cas.isUsing.empty"),
                admin.post("/auth/protocol-config/cas", "{\"isUsing\":null,\"host\":\"https://cas.example.com\"}").getString("msg"));
        JSONObject cas = new JSONObject();
        cas.put("host", "https://cas.example.com");
        cas.put("isUsing", 1);
        cas.put("loginPath", "/login");
        try {
            assertEquals(Boolean.TRUE, admin.post("/auth/protocol-config/cas", cas).getBoolean("data"));
            assertEquals("https://cas.example.com", admin.get("/auth/protocol-config/cas").getJSONObject("data").getString("host"));
            // Saving also copies loginPath into the Redis hash cas_param under the field
            // cas_login.
            assertEquals("/login", redisTemplate.opsForHash().get("cas_param", "cas_login"));
            // isUsing 1 turns casBtn on at the public button endpoint. The finally block posts
            // isUsing 0, and the last assertion checks casBtn is back to 0.
            assertEquals(1, client().get("/index/sys-config/protocol/btn?tenantId=1").getJSONObject("data").getIntValue("casBtn"));
        } finally {
            cas.put("isUsing", 0);
            admin.post("/auth/protocol-config/cas", cas);
        }
        assertEquals(0, client().get("/index/sys-config/protocol/btn?tenantId=1").getJSONObject("data").getIntValue("casBtn"));
    }

    @Test
    void crackBanIsListedAndLiftedAndAChangedCountTakesEffect() {
        Client admin = admin();
        try {
            admin.post("/index/crack-rec/param", params(2, "H", 1, "D"));
            assertEquals(params(2, "H", 1, "D"), admin.get("/index/crack-rec/param").getJSONObject("data"));
            Client browser = client();
            browser.login("chenyi", "wrong");
            // With a count of 2 per hour, the second wrong password bans chenyi (tenant 1, user
            // 1009) and returns the disable message.
            assertEquals(localeMessage.getMessage("error.user.disable"), browser.login("chenyi", "wrong").getString("msg"));
            long ttl = redisTemplate.getExpire("login_disable_user_1:1009");
            // The ban is the key login_disable_user_<tenant>:<user>. One day is 86400 seconds, and
            // the 86000 lower bound leaves slack for time spent before getExpire runs.
            assertTrue(ttl > 86000 && ttl <= 86400, "ttl " + ttl);

            // accountNumber=chen finds chenyi, so the search matches part of the account; page and
            // limit may be omitted, as the next query shows.
            JSONObject page = admin.get("/index/crack-rec?accountNumber=chen&page=1&limit=10").getJSONObject("data");
            assertEquals(1, page.getIntValue("total"));
            JSONObject record = page.getJSONArray("records").getJSONObject(0);
            assertEquals("1009", record.getString("userId"));
            assertEquals(0, admin.get("/index/crack-rec?accountNumber=nobody").getJSONObject("data").getIntValue("total"));

            // Lifting by the record id lets the correct password log in at once and stores the
            // lifter's id, 1000, in opt_user_id.
            assertEquals(Boolean.TRUE, admin.put("/index/crack-rec/" + record.getString("id"), null).getBoolean("data"));
            assertEquals(ResultCode.SUCCESS.getCode(), browser.login("chenyi", "Chenyi@123").getInteger("code"));
            assertEquals("1000", jdbcTemplate.queryForObject("SELECT opt_user_id FROM ua_crack_rec WHERE user_id = '1009'", String.class));
        } finally {
            // Restores the crack policy to 5 attempts per hour with a 5-minute ban.
            admin.post("/index/crack-rec/param", params(5, "H", 5, "M"));
        }
    }

    @Test
    void repeatedLoginsPastTheMaliceCountBanForDaysUntilLifted() {
        Client admin = admin();
        try {
            admin.post("/index/malice-rec/param", params(2, "H", 1, "D"));
            assertEquals(params(2, "H", 1, "D"), admin.get("/index/malice-rec/param").getJSONObject("data"));
            // Clearing chuer's counter (user 1010) keeps earlier logins this hour from counting
            // toward the two allowed.
            redisTemplate.delete("login_malice_user_1:1010");
            Client browser = client();
            assertEquals(ResultCode.SUCCESS.getCode(), browser.login("chuer", "Chuer@123").getInteger("code"));
            assertEquals(ResultCode.SUCCESS.getCode(), browser.login("chuer", "Chuer@123").getInteger("code"));
            // The third successful login within the hour exceeds the count of 2 and is banned for
            // one day; the record then shows maliceNum 2.
            assertEquals(localeMessage.getMessage("error.user.disable"), browser.login("chuer", "Chuer@123").getString("msg"));
            long ttl = redisTemplate.getExpire("login_disable_user_1:1010");
            assertTrue(ttl > 86000 && ttl <= 86400, "ttl " + ttl);

            JSONObject page = admin.get("/index/malice-rec?accountNumber=chuer").getJSONObject("data");
            assertEquals(1, page.getIntValue("total"));
            JSONObject record = page.getJSONArray("records").getJSONObject(0);
            assertEquals(2, record.getIntValue("maliceNum"));
            assertEquals(Boolean.TRUE, admin.put("/index/malice-rec/" + record.getString("id"), null).getBoolean("data"));
            // After the ban is lifted by record id, the same password logs in again.
            assertEquals(ResultCode.SUCCESS.getCode(), browser.login("chuer", "Chuer@123").getInteger("code"));
        } finally {
            // Restores the malice policy to 200 logins per hour with a 5-minute ban.
            admin.post("/index/malice-rec/param", params(200, "H", 5, "M"));
        }
    }
}

/*
 * Drives the third-party endpoints under /index for WeChat (app and public account), DingTalk and
 * Alipay. It covers the authorize URLs they hand out, binding wujiu (1007) by password, binding
 * zhouba (1006) through a logged-in session and a code, logging in by openid or Alipay user id,
 * and unbinding. Each client() is a separate session. Bindings are checked through the status
 * endpoints, by user id or by code, from a fresh client. A login is checked by asking a demo-app
 * code in the same client.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import org.junit.jupiter.api.Test;

/**
 * WeChat, WeChat public account, DingTalk and Alipay URLs, bindings and
 * logins through micp, and their code exchanges with the stand-in sign-in services.
 */
class ThirdPartyJobsTest extends JobTestSupport {

    /**
     * Posts a password bind for wujiu in tenant 1, with the provider's id under idName (openid or
     * alipayUserId) and a type. Only the WeChat binds set the type: 1 for the app, 2 for the
     * public account. The other providers pass null.
     */
    private JSONObject firstBind(Client browser, String path, String password, String idName, String id, Integer type) {
        JSONObject request = new JSONObject();
        request.put("username", "wujiu");
        request.put("password", password);
        request.put("tenantId", "1");
        request.put(idName, id);
        request.put("type", type);
        return browser.post(path, request);
    }

    /**
     * A client counts as logged in when it gets a demo-app code with SUCCESS; no scene is switched
     * on in these tests.
     */
    private void assertLoggedIn(Client browser) {
        assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));
    }

    /**
     * Asks the bind URL in the browser's session and answers its state.
     */
    private String bindState(Client browser, String path) {
        // The bind URL carries state=<value> just before &redirect_uri. The substring starts 6
        // characters after "state=" (the marker's length) and ends at that marker, so
        // "...state=ab12&redirect_uri=..." gives "ab12". If a marker is absent, indexOf gives -1
        // and substring throws.
        String url = browser.get(path).getString("data");
        return url.substring(url.indexOf("state=") + 6, url.indexOf("&redirect_uri"));
    }

    /**
     * Asks from a fresh client so the answer does not depend on any session; 1 means bound and 0
     * not bound.
     */
    private int bindStatus(String path) {
        return client().get(path).getJSONObject("data").getIntValue("bindStatus");
    }

    @Test
    void urlsCarryTheAppIdStateAndRedirect() {
        // The regex escapes the dots and the ? of the fixed URL and requires a 32-character
        // lowercase hex state. The redirect is plain here, while the public-account URL below
        // carries it percent-encoded.
        assertTrue(client().get("/index/weChat/bind/url/1007").getString("data").matches("https://open\\.weixin\\.qq\\.com/connect/qrconnect\\?appid=wx-ua-appid"
                + "&response_type=code&scope=snsapi_login&state=[0-9a-f]{32}&redirect_uri=http://localhost:8080/wechat/bind"));
        assertTrue(client().get("/index/weChat/login/url").getString("data").endsWith("redirect_uri=http://localhost:8080/wechat/login"));
        assertTrue(client().get("/index/weChat/public/login/url").getString("data")
                .contains("appid=wx-public-appid&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fwechat%2Fpublic%2Flogin&"));
        assertTrue(client().get("/index/dingtalk/bind/url/1007").getString("data")
                .matches(".*appid=dingtalk-appid&response_type=code&scope=snsapi_login&state=[0-9a-f]{32}&redirect_uri=http://localhost:8080/dingtalk/bind"));
        assertTrue(client().get("/index/dingtalk/login/url").getString("data").endsWith("redirect_uri=http://localhost:8080/dingtalk/login"));
        // Alipay's bind URL uses the user id 1007 itself as the state, where WeChat and DingTalk
        // use random hex. Its login URL has an empty state.
        assertTrue(client().get("/index/alipay/bind/url/1007").getString("data").contains("app_id=alipay-appid&scope=auth_user&state=1007&"));
        assertTrue(client().get("/index/alipay/login/url").getString("data").endsWith("state=&redirect_uri=http://localhost:8080/alipay/login"));
    }

    @Test
    void weChatAppAndPublicAccountBindOnceThenLogInByOpenid() {
        // Before binding, a login by openid gets the wechat.is.not.bind message. A bind with a
        // wrong password fails with INVALID_GRANT and leaves the status at 0.
        assertEquals(localeMessage.getMessage("wechat.is.not.bind"), client().post("/index/weChat/login?openid=wx-1007&type=1&tenantId=1", null).getString("msg"));
        assertEquals(ResultCode.INVALID_GRANT.getCode(), firstBind(client(), "/index/weChat/bind", "wrong", "openid", "wx-1007", 1).getInteger("code"));
        assertEquals(0, bindStatus("/index/weChat/status/1007"));

        Client binder = client();
        // A successful password bind also logs the binding client in, as the assertLoggedIn call
        // on binder shows.
        assertEquals(Boolean.TRUE, firstBind(binder, "/index/weChat/bind", "Wujiu@123", "openid", "wx-1007", 1).getBoolean("data"));
        assertLoggedIn(binder);
        Client app = client();
        assertEquals(Boolean.TRUE, app.post("/index/weChat/login?openid=wx-1007&type=1&tenantId=1", null).getBoolean("data"));
        assertLoggedIn(app);
        assertEquals(1, bindStatus("/index/weChat/status/1007"));

        // A second openid is bound for the same user with type 2 next to the type-1 binding, and
        // it logs in with type=2.
        firstBind(client(), "/index/weChat/bind", "Wujiu@123", "openid", "wxp-1007", 2);
        Client publicAccount = client();
        assertEquals(Boolean.TRUE, publicAccount.post("/index/weChat/login?openid=wxp-1007&type=2&tenantId=1", null).getBoolean("data"));
        assertLoggedIn(publicAccount);

        // One unbind by userId brings the status back to 0.
        client().delete("/index/weChat/unbind?userId=1007");
        assertEquals(0, bindStatus("/index/weChat/status/1007"));
    }

    @Test
    void dingTalkBindsOnceThenLogsInByOpenid() {
        // DingTalk's not-bound login answers with the same wechat.is.not.bind message key.
        assertEquals(localeMessage.getMessage("wechat.is.not.bind"), client().post("/index/dingtalk/login?openid=dd-1007&tenantId=1", null).getString("msg"));
        assertEquals(ResultCode.INVALID_GRANT.getCode(), firstBind(client(), "/index/dingtalk/bind", "wrong", "openid", "dd-1007", null).getInteger("code"));
        assertEquals(0, bindStatus("/index/dingtalk/status/1007"));

        assertEquals(Boolean.TRUE, firstBind(client(), "/index/dingtalk/bind", "Wujiu@123", "openid", "dd-1007", null).getBoolean("data"));
        Client browser = client();
        assertEquals(Boolean.TRUE, browser.post("/index/dingtalk/login?openid=dd-1007&tenantId=1", null).getBoolean("data"));
        assertLoggedIn(browser);
        assertEquals(1, bindStatus("/index/dingtalk/status/1007"));
        client().delete("/index/dingtalk/unbind?userId=1007");
        assertEquals(0, bindStatus("/index/dingtalk/status/1007"));
    }

    @Test
    void weChatCodeBindsTheLoggedInUserForTheAppOnly() {
        // The status-by-code path resolves the code to a user; wx-code-1006 is not bound yet.
        assertEquals(0, bindStatus("/index/weChat/status?code=wx-code-1006"));
        Client browser = client();
        browser.login("zhouba", "Zhouba@123");
        String state = bindState(browser, "/index/weChat/bind/url/1006");
        String refused = localeMessage.getMessage("error.bind.state");
        // The callback needs both the session that asked for the URL and the state that session
        // was given. A new client with the right state, and the right session with the state
        // "weChat", both get error.bind.state.
        assertEquals(refused, client().post("/index/weChat/bind/callback?code=wx-code-1006&state=" + state + "&userId=1006", null).getString("msg"));
        assertEquals(refused, browser.post("/index/weChat/bind/callback?code=wx-code-1006&state=weChat&userId=1006", null).getString("msg"));
        assertEquals(Boolean.TRUE, browser.post("/index/weChat/bind/callback?code=wx-code-1006&state=" + state + "&userId=1006", null).getBoolean("data"));
        // After binding, the code resolves to user 1006 through the status path and through the
        // login callback, the latter called with state "weChat".
        for (String path : new String[] {"/index/weChat/status?code=wx-code-1006", "/index/weChat/callback?code=wx-code-1006&state=weChat"}) {
            JSONObject byCode = client().get(path).getJSONObject("data");
            assertEquals(1, byCode.getIntValue("bindStatus"));
            assertEquals("1006", byCode.getString("userId"));
        }
        // The same code is still unbound for the public account, so the callback bound it for the
        // app only.
        assertEquals(0, bindStatus("/index/weChat/public/status?code=wx-code-1006"));
    }

    @Test
    void dingTalkCodeBindsTheLoggedInUser() {
        assertEquals(0, bindStatus("/index/dingtalk/status?code=dd-code-1006"));
        Client browser = client();
        browser.login("zhouba", "Zhouba@123");
        String state = bindState(browser, "/index/dingtalk/bind/url/1006");
        String refused = localeMessage.getMessage("error.bind.state");
        // As with WeChat, a foreign session and a wrong state are each refused with
        // error.bind.state before the right pair binds.
        assertEquals(refused, client().post("/index/dingtalk/bind/callback?code=dd-code-1006&state=" + state + "&userId=1006", null).getString("msg"));
        assertEquals(refused, browser.post("/index/dingtalk/bind/callback?code=dd-code-1006&state=dingtalk&userId=1006", null).getString("msg"));
        assertEquals(Boolean.TRUE, browser.post("/index/dingtalk/bind/callback?code=dd-code-1006&state=" + state + "&userId=1006", null).getBoolean("data"));
        JSONObject byCode = client().get("/index/dingtalk/status?code=dd-code-1006").getJSONObject("data");
        assertEquals(1, byCode.getIntValue("bindStatus"));
        assertEquals("1006", byCode.getString("userId"));
    }

    @Test
    void alipayBindsByIdOrByTheGatewaysCodeThenLogsIn() {
        // A login by an Alipay user id that is not bound gets the alipay.is.not.bind message.
        assertEquals(localeMessage.getMessage("alipay.is.not.bind"), client().post("/index/alipay/login?alipayUserId=2088000000001007&tenantId=1", null).getString("msg"));
        assertEquals(ResultCode.INVALID_GRANT.getCode(), firstBind(client(), "/index/alipay/bind", "wrong", "alipayUserId", "2088000000001007", null).getInteger("code"));
        assertEquals(0, bindStatus("/index/alipay/status/1007"));

        assertEquals(Boolean.TRUE, firstBind(client(), "/index/alipay/bind", "Wujiu@123", "alipayUserId", "2088000000001007", null).getBoolean("data"));
        Client browser = client();
        assertEquals(Boolean.TRUE, browser.post("/index/alipay/login?alipayUserId=2088000000001007&tenantId=1", null).getBoolean("data"));
        assertLoggedIn(browser);
        client().delete("/index/alipay/unbind?userId=1007");
        assertEquals(0, bindStatus("/index/alipay/status/1007"));

        // After the unbind above, the gateway's code auth-code-1007 is not bound. The bind
        // callback here carries no state and runs on a fresh client, unlike WeChat and DingTalk. A
        // binding made by code then also shows as bound by user id 1007.
        assertEquals(0, bindStatus("/index/alipay/status?code=auth-code-1007"));
        assertEquals(Boolean.TRUE, client().post("/index/alipay/bind/callback?code=auth-code-1007&userId=1007", null).getBoolean("data"));
        JSONObject byCode = client().get("/index/alipay/status?code=auth-code-1007").getJSONObject("data");
        assertEquals(1, byCode.getIntValue("bindStatus"));
        assertEquals("1007", byCode.getString("userId"));
        assertEquals(1, bindStatus("/index/alipay/status/1007"));
    }
}

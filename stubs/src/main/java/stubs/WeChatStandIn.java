// Stand-in for WeChat's open platform (a sign-in service), answering only the code exchange
// GET /sns/oauth2/access_token as this project calls it at api.weixin.qq.com (reached on the
// stand-in server's HTTPS port). Not part of the product: the apps and their secrets are in
// stubs/data/wechat-apps.json, and the openid is derived from the app and the code.
package stubs;

import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

final class WeChatStandIn {

    private final JSONObject apps;

    private WeChatStandIn(JSONObject apps) {
        this.apps = apps;
    }

    static void register(StandInServer server) throws IOException {
        WeChatStandIn weChat = new WeChatStandIn(server.readObject("wechat-apps.json"));
        server.route("/sns/oauth2/access_token", weChat::accessToken);
    }

    /**
     * The same code gives the same openid; the same code in another app gives another one.
     */
    private Object accessToken(Map<String, String> p, String body) {
        String appid = p.get("appid");
        if (!apps.containsKey(appid)) {
            return StandInServer.errcode(40013, "invalid appid");
        }
        if (!apps.getString(appid).equals(p.get("secret"))) {
            return StandInServer.errcode(40125, "invalid appsecret");
        }
        String code = p.get("code");
        if (code == null || code.isEmpty() || !"authorization_code".equals(p.get("grant_type"))) {
            return StandInServer.errcode(40029, "invalid code");
        }
        // Any code works, again and again, with the same openid; WeChat takes only a code it
        // issued, once.
        String openid = "o" + DigestUtil.sha256Hex(appid + "\n" + code).substring(0, 27);
        JSONObject answer = new JSONObject(true);
        answer.put("access_token", "token-" + openid);
        answer.put("expires_in", 7200);
        answer.put("refresh_token", "refresh-" + openid);
        answer.put("openid", openid);
        answer.put("scope", "snsapi_login");
        return answer;
    }
}

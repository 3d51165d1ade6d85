// Stand-in for DingTalk's open API (a sign-in service), answering only the calls this project
// makes at oapi.dingtalk.com (reached on the stand-in server's HTTPS port): the code exchange
// /sns/getuserinfo_bycode, /gettoken and /topapi/user/getbyunionid. Not part of the product: the
// apps and their secrets are in stubs/data/dingtalk-apps.json, the unionid is derived from the
// code and the userid from the unionid; issued tokens are kept in memory.
package stubs;

import cn.hutool.crypto.digest.DigestUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class DingTalkStandIn {

    private final JSONObject apps;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private DingTalkStandIn(JSONObject apps) {
        this.apps = apps;
    }

    static void register(StandInServer server) throws IOException {
        DingTalkStandIn dingTalk = new DingTalkStandIn(server.readObject("dingtalk-apps.json"));
        server.route("/sns/getuserinfo_bycode", dingTalk::userInfoByCode);
        server.route("/gettoken", dingTalk::token);
        server.route("/topapi/user/getbyunionid", dingTalk::userByUnionid);
    }

    /**
     * The request is signed with the app's secret: HmacSHA256 of the timestamp, in Base64.
     */
    private Object userInfoByCode(Map<String, String> p, String body) throws Exception {
        String secret = apps.getString(p.get("accessKey"));
        if (secret == null) {
            return StandInServer.errcode(40089, "不合法的accessKey");
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(p.get("timestamp")).getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(p.get("signature"))) {
            return StandInServer.errcode(853002, "签名校验失败");
        }
        String code = JSON.parseObject(body).getString("tmp_auth_code");
        // Any non-empty code is accepted and may be reused, unlike DingTalk, which rejects unknown
        // or spent codes.
        if (code == null || code.isEmpty()) {
            return StandInServer.errcode(40078, "不存在的临时授权码");
        }
        JSONObject userInfo = new JSONObject(true);
        userInfo.put("nick", "dingtalk user");
        userInfo.put("openid", "open-" + DigestUtil.sha256Hex("openid\n" + code).substring(0, 20));
        userInfo.put("unionid", "union-" + DigestUtil.sha256Hex("unionid\n" + code).substring(0, 20));
        JSONObject answer = StandInServer.errcode(0, "ok");
        answer.put("user_info", userInfo);
        return answer;
    }

    private Object token(Map<String, String> p, String body) {
        String secret = apps.getString(p.get("appkey"));
        if (secret == null || !secret.equals(p.get("appsecret"))) {
            return StandInServer.errcode(40089, "不合法的appkey或appsecret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        // Tokens here never expire, unlike DingTalk's, which lapse after expires_in seconds.
        tokens.add(token);
        JSONObject answer = StandInServer.errcode(0, "ok");
        answer.put("access_token", token);
        answer.put("expires_in", 7200);
        return answer;
    }

    private Object userByUnionid(Map<String, String> p, String body) {
        if (!tokens.contains(p.get("access_token"))) {
            return StandInServer.errcode(40014, "不合法的access_token");
        }
        String unionid = JSON.parseObject(body).getString("unionid");
        if (unionid == null || unionid.isEmpty()) {
            return StandInServer.errcode(60121, "找不到该用户");
        }
        JSONObject result = new JSONObject(true);
        result.put("contact_type", 0);
        // Every unionid finds a user here, unlike DingTalk.
        result.put("userid", "user-" + DigestUtil.sha256Hex(unionid).substring(0, 20));
        JSONObject answer = StandInServer.errcode(0, "ok");
        answer.put("result", result);
        return answer;
    }
}

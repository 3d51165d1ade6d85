// Stand-in for the Alipay open-platform gateway (a sign-in service), answering only
// alipay.system.oauth.token as this project calls it. Not part of the product: the Alipay user id
// is derived from the code, and answers are signed RSA2 with the stand-in key in
// stubs/data/alipay-gateway.json, whose public half is the service's alipay.ua.alipayPublicKey.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

final class AlipayGatewayStandIn {

    private final PrivateKey signingKey;

    private AlipayGatewayStandIn(PrivateKey signingKey) {
        this.signingKey = signingKey;
    }

    static void register(StandInServer server) throws Exception {
        byte[] key = Base64.getDecoder().decode(server.readObject("alipay-gateway.json").getString("privateKey"));
        AlipayGatewayStandIn gateway = new AlipayGatewayStandIn(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        server.route("/gateway.do", gateway::answer);
    }

    private Object answer(Map<String, String> params, String body) throws Exception {
        String charset = params.getOrDefault("charset", "UTF-8");
        JSONObject content = new JSONObject(true);
        // Unlike Alipay, this accepts no refresh_token grant and checks no request sign or app_id.
        if (!"alipay.system.oauth.token".equals(params.get("method")) || !"authorization_code".equals(params.get("grant_type"))
                || params.get("code") == null) {
            content.put("code", "40002");
            content.put("msg", "Invalid Arguments");
            content.put("sub_code", "isv.invalid-arguments");
            content.put("sub_msg", "只支持以授权码换取令牌");
            return signed("error_response", content, charset);
        }
        String code = params.get("code");
        // Any code gets a user, even reused; Alipay codes are single-use.
        String userId = String.format("2088%012d", Math.floorMod((long) code.hashCode(), 1_000_000_000_000L));
        content.put("access_token", "token-" + code);
        content.put("alipay_user_id", userId);
        content.put("expires_in", 3600);
        content.put("re_expires_in", 7200);
        content.put("refresh_token", "refresh-" + code);
        content.put("user_id", userId);
        return signed("alipay_system_oauth_token_response", content, charset);
    }

    /**
     * The gateway's answer: the response node, then the RSA2 signature of its exact text.
     */
    private String signed(String node, JSONObject content, String charset) throws Exception {
        String text = JSON.toJSONString(content);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey);
        signature.update(text.getBytes(Charset.forName(charset)));
        String sign = Base64.getEncoder().encodeToString(signature.sign());
        return "{\"" + node + "\":" + text + ",\"sign\":\"" + sign + "\"}";
    }
}

// Stand-in for micp, the binding and face-check platform, as this project calls it. Not part of
// the product: bindings (appId, channelCode, userId, openId, tenantId) are kept in memory; faces
// come from stubs/data/faces.json.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An openId bound to nobody answers code 23116; saving an openId that another user holds fails.
 */
final class MicpStandIn {

    /** micp's code for an openId that no user has bound */
    private static final int NOT_BOUND = 23116;

    private final List<JSONObject> bindings = new ArrayList<>();
    private final JSONObject faces;

    private MicpStandIn(StandInServer server) throws IOException {
        faces = server.readObject("faces.json");
    }

    static void register(StandInServer server) throws IOException {
        MicpStandIn micp = new MicpStandIn(server);
        server.route("/micp/api/accBind/get", micp::get);
        server.route("/micp/api/accBind/checkThirdChannel", micp::checkThirdChannel);
        server.route("/micp/api/accBind/save", micp::save);
        server.route("/micp/api/accBind/unbind", micp::unbind);
        server.route("/micp/api/accBind/updateOpenId", micp::updateOpenId);
        server.route("/micp/api/check/checkByUserId", micp::checkByUserId);
        server.route("/micp/api/check/getFaceByUserId", micp::getFaceByUserId);
    }

    /**
     * The user's binding on a channel: bindFlag 1 with its openId, or bindFlag 0.
     */
    private synchronized Object get(Map<String, String> p, String body) {
        JSONObject binding = find(p.get("appId"), p.get("channelCode"), p.get("userId"), null);
        JSONObject data = new JSONObject(true);
        data.put("bindFlag", binding == null ? 0 : 1);
        if (binding != null) {
            data.put("openId", binding.getString("openId"));
        }
        return StandInServer.ok(data);
    }

    private synchronized Object checkThirdChannel(Map<String, String> p, String body) {
        JSONObject binding = find(p.get("appId"), p.get("channelCode"), null, p.get("openId"));
        if (binding == null) {
            return StandInServer.result(NOT_BOUND, "该账号未绑定", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("userId", binding.getString("userId"));
        return StandInServer.ok(data);
    }

    private synchronized Object save(Map<String, String> p, String body) {
        JSONObject holder = find(p.get("appId"), p.get("channelCode"), null, p.get("openId"));
        if (holder != null && !holder.getString("userId").equals(p.get("userId"))) {
            return StandInServer.result(500, "该账号已被其他用户绑定", null);
        }
        JSONObject binding = find(p.get("appId"), p.get("channelCode"), p.get("userId"), null);
        if (binding == null) {
            binding = new JSONObject(true);
            bindings.add(binding);
        }
        for (String name : new String[] {"appId", "channelCode", "userId", "openId", "tenantId"}) {
            binding.put(name, p.get(name));
        }
        return StandInServer.ok(true);
    }

    private synchronized Object unbind(Map<String, String> p, String body) {
        JSONObject binding = find(p.get("appId"), p.get("channelCode"), p.get("userId"), null);
        if (binding == null) {
            return StandInServer.result(500, "未绑定", null);
        }
        bindings.remove(binding);
        return StandInServer.ok(true);
    }

    private synchronized Object updateOpenId(Map<String, String> p, String body) {
        JSONObject binding = find(null, p.get("channelCode"), p.get("userId"), p.get("oldOpenId"));
        if (binding == null) {
            return StandInServer.result(500, "原绑定不存在", null);
        }
        if (find(null, p.get("channelCode"), null, p.get("newOpenId")) != null) {
            return StandInServer.result(500, "该账号已被其他用户绑定", null);
        }
        binding.put("openId", p.get("newOpenId"));
        return StandInServer.ok(true);
    }

    /**
     * onePerson is true when one of the sent images is the user's face.
     */
    private Object checkByUserId(Map<String, String> p, String body) {
        JSONObject request = JSON.parseObject(body);
        String face = faces.getString(request.getString("userId"));
        if (face == null) {
            return StandInServer.result(500, "用户未录入人脸", null);
        }
        JSONObject data = new JSONObject(true);
        data.put("onePerson", request.getJSONArray("faceFileStrs").contains(face));
        return StandInServer.ok(data);
    }

    private Object getFaceByUserId(Map<String, String> p, String body) {
        String face = faces.getString(p.get("userId"));
        return face == null ? StandInServer.result(500, "用户未录入人脸", null) : StandInServer.ok(face);
    }

    private JSONObject find(String appId, String channelCode, String userId, String openId) {
        for (JSONObject binding : bindings) {
            if ((appId == null || appId.equals(binding.getString("appId")))
                    && channelCode.equals(binding.getString("channelCode"))
                    && (userId == null || userId.equals(binding.getString("userId")))
                    && (openId == null || openId.equals(binding.getString("openId")))) {
                return binding;
            }
        }
        return null;
    }
}

// Stand-in for the user center, the authorization center and the PM admin service, as this
// project calls them. Not part of the product: answers from stubs/data, changes kept in memory.
package stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Users of users.json (per tenant), app grants of app-grants.json, admins of admins.json.
 */
final class UserCenterStandIn {

    private final JSONArray users;
    private final JSONObject appGrants;
    private final JSONArray admins;

    private UserCenterStandIn(StandInServer server) throws IOException {
        users = server.readArray("users.json");
        appGrants = server.readObject("app-grants.json");
        admins = server.readArray("admins.json");
    }

    static void register(StandInServer server) throws IOException {
        UserCenterStandIn standIn = new UserCenterStandIn(server);
        server.route("/api/user/check-password", standIn::checkPassword);
        server.route("/api/user/login-user", (p, b) -> standIn.answerUser(standIn.byId(p.get("tenantId"), p.get("userId")), true));
        server.route("/api/user/simple", (p, b) -> standIn.answerUser(standIn.byId(null, p.get("userId")), false));
        server.route("/api/user/simple/account", (p, b) -> standIn.answerUser(standIn.byAccount(p.get("tenantId"), p.get("account")), false));
        server.route("/api/user/active", standIn::activeUser);
        server.route("/user-auth/app", standIn::userAppAuth);
        server.route("/application/second-certify", (p, b) -> StandInServer.ok(standIn.secondCertifyApps(p.get("tenantId"))));
        server.route("/pm/admin/login", standIn::adminLogin);
    }

    /**
     * The user whose account and password match, or a non-200 answer with the reason.
     */
    private synchronized Object checkPassword(Map<String, String> params, String body) {
        JSONObject user = byAccount(params.get("tenantId"), params.get("account"));
        if (user == null || !user.getString("password").equals(params.get("password"))) {
            return StandInServer.result(500, "账号或密码错误", null);
        }
        return StandInServer.ok(loginUser(user));
    }

    private synchronized Object activeUser(Map<String, String> params, String body) {
        JSONObject user = byId(null, params.get("userId"));
        if (user == null) {
            return StandInServer.result(500, "用户不存在", null);
        }
        user.put("password", params.get("password"));
        user.put("isActivate", 1);
        return StandInServer.ok(true);
    }

    private Object userAppAuth(Map<String, String> params, String body) {
        for (Object grant : appGrants.getJSONArray("grants")) {
            JSONObject g = (JSONObject) grant;
            if (g.getString("tenantId").equals(params.get("tenantId")) && g.getString("userId").equals(params.get("userId"))
                    && g.getString("clientId").equals(params.get("clientId"))) {
                return StandInServer.ok(true);
            }
        }
        return StandInServer.ok(false);
    }

    private JSONArray secondCertifyApps(String tenantId) {
        JSONArray apps = appGrants.getJSONObject("secondCertify").getJSONArray(tenantId);
        return apps == null ? new JSONArray() : apps;
    }

    private Object adminLogin(Map<String, String> params, String body) {
        for (Object item : admins) {
            JSONObject admin = (JSONObject) item;
            if (admin.getString("account").equals(params.get("account")) && admin.getString("password").equals(params.get("password"))) {
                JSONObject dto = new JSONObject(true);
                dto.put("id", admin.getString("id"));
                dto.put("accountNumber", admin.getString("account"));
                dto.put("name", admin.getString("name"));
                dto.put("status", admin.getInteger("status"));
                return StandInServer.ok(dto);
            }
        }
        return StandInServer.result(500, "账号或密码错误", null);
    }

    private synchronized Object answerUser(JSONObject user, boolean forLogin) {
        if (user == null) {
            return StandInServer.result(500, "用户不存在", null);
        }
        return StandInServer.ok(forLogin ? loginUser(user) : simpleUser(user));
    }

    private synchronized JSONObject byAccount(String tenantId, String account) {
        for (Object item : users) {
            JSONObject user = (JSONObject) item;
            if (user.getString("tenantId").equals(tenantId) && user.getString("account").equals(account)) {
                return user;
            }
        }
        return null;
    }

    private synchronized JSONObject byId(String tenantId, String userId) {
        for (Object item : users) {
            JSONObject user = (JSONObject) item;
            if (user.getString("id").equals(userId) && (tenantId == null || user.getString("tenantId").equals(tenantId))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject loginUser(JSONObject user) {
        JSONObject loginUser = new JSONObject(true);
        loginUser.put("userId", user.getString("id"));
        loginUser.put("tenantId", user.getString("tenantId"));
        loginUser.put("accountNumber", user.getString("account"));
        loginUser.put("userNumber", user.getString("number"));
        loginUser.put("userName", user.getString("name"));
        loginUser.put("userStatus", user.getInteger("status"));
        loginUser.put("isUsing", user.getInteger("isUsing"));
        loginUser.put("isActivate", user.getInteger("isActivate"));
        loginUser.put("tel", user.getString("tel"));
        loginUser.put("email", user.getString("email"));
        loginUser.put("idType", user.getString("idType"));
        loginUser.put("idNo", user.getString("idNo"));
        return loginUser;
    }

    private static JSONObject simpleUser(JSONObject user) {
        JSONObject simple = new JSONObject(true);
        simple.put("id", user.getString("id"));
        simple.put("userName", user.getString("name"));
        simple.put("accountNumber", user.getString("account"));
        simple.put("userNumber", user.getString("number"));
        return simple;
    }
}

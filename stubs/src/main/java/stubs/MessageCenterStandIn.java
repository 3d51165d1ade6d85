// Stand-in for the message center (SMS and email sending). Not part of the product: it prints
// each message, with its recipients and data, on the server's output instead of sending it.
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

final class MessageCenterStandIn {

    private MessageCenterStandIn() {
    }

    static void register(StandInServer server) {
        server.route("/msp-service/msg/send", (p, body) -> {
            JSONObject message = JSON.parseObject(body);
            Object to = message.containsKey("phone") ? message.get("phone") : message.get("email");
            System.out.println("message [" + message.getString("nodeCode") + "] to " + to + ": " + message.getJSONObject("data"));
            return StandInServer.ok(true);
        });
    }
}

/*
 * Drives the service's RocketMQ consumers and its sleep-user task, and waits through await for
 * their effects in Redis, the database and HTTP answers. User-center events are sent with
 * RocketMQTemplate to the configured topic, one tag per event, with a one-element list of user ids
 * as the body. The users are logged in beforehand, and the tests then check that their sessions,
 * tokens and face devices are gone. A private push consumer reads the service's own login-data
 * messages. The sleep-user test turns the tenant switch on through the admin API and rewrites
 * ua_user_latest_login between runs of the task.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.core.common.enums.ResultCode;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * The consumers of the user center's messages (sent through the real broker),
 * the service's own messages, and the sleeping-user task (every 2 s in the tests).
 */
class MessageJobsTest extends JobTestSupport {

    @Autowired
    private RocketMQTemplate rocketMQTemplate;
    @Value("${rocketmq.consumer.topic}")
    private String userCenterTopic;
    @Value("${rocketmq.name-server}")
    private String nameServer;
    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * A logged-in browser of the user, with a token for demo-app.
     */
    private Client loggedIn(String account, String password) {
        // Fails the test at once if the login is refused, so a later await does not time out for
        // the wrong reason.
        Client browser = client();
        assertEquals(ResultCode.SUCCESS.getCode(), browser.login(account, password).getInteger("code"));
        return browser;
    }

    private String token(Client browser) {
        // Runs the full code-then-token exchange for demo-app and returns only the token value.
        return browser.token("demo-app", "demo-secret").getJSONObject("data").getString("value");
    }

    private boolean sessionEnded(Client browser, String userId) {
        // A session counts as ended only when the Redis hash user_session has no field for tenant
        // 1 and the user (for example 1_1012) and the browser's cookie gets the login error code
        // when asking for a code.
        return redisTemplate.opsForHash().get("user_session", "1_" + userId) == null
                && ResultCode.LOGIN_ERROR.getCode().equals(browser.code("demo-app").getInteger("code"));
    }

    private int faceDevices(String userId) {
        return jdbcTemplate.queryForObject("SELECT COUNT(*) FROM ua_user_face_device WHERE user_id = ?", Integer.class, userId);
    }

    @Test
    void cancelledAndDeletedUsersLoseTheirSessionsTokensAndFaceDevices() throws InterruptedException {
        Client cancelled = loggedIn("jiangsi", "Jiangsi@123");
        Client deleted = loggedIn("shenwu", "Shenwu@123");
        String cancelledToken = token(cancelled);
        // Face devices are bound first so that their removal can be seen; each browser uses its
        // own featureId.
        assertEquals(Boolean.TRUE, cancelled.post("/index/user-face-device", faceDevice("browser-1012")).getBoolean("data"));
        assertEquals(Boolean.TRUE, deleted.post("/index/user-face-device", faceDevice("browser-1013")).getBoolean("data"));

        // The topic:tag destination selects the event. Cancel and delete send ids as strings, and
        // the later events send numbers; the awaits show that both are handled.
        rocketMQTemplate.syncSend(userCenterTopic + ":user-cancel", Collections.singletonList("1012"));
        rocketMQTemplate.syncSend(userCenterTopic + ":user-delete", Collections.singletonList("1013"));

        // Each await needs the session end and zero face devices together. Afterwards the admin's
        // token check refuses the token issued before the cancellation as invalid.
        await("user-cancel", () -> sessionEnded(cancelled, "1012") && faceDevices("1012") == 0);
        await("user-delete", () -> sessionEnded(deleted, "1013") && faceDevices("1013") == 0);
        assertEquals(ResultCode.OAUTH2_TOKEN_INVALID.getCode(), admin().get("/index/token/result?token=" + cancelledToken).getInteger("code"));
    }

    @Test
    void forbiddenResetAndRenumberedUsersLoseTheirSessions() throws InterruptedException {
        Client forbidden = loggedIn("hanliu", "Hanliu@123");
        Client reset = loggedIn("yangqi", "Yangqi@123");
        Client renumbered = loggedIn("zhuba", "Zhuba@123");
        String forbiddenToken = token(forbidden);

        rocketMQTemplate.syncSend(userCenterTopic + ":user-forbidden", Collections.singletonList(1014));
        rocketMQTemplate.syncSend(userCenterTopic + ":user-reset-pwd", Collections.singletonList(1015));
        rocketMQTemplate.syncSend(userCenterTopic + ":user-num-update", Collections.singletonList(1016));

        await("user-forbidden", () -> sessionEnded(forbidden, "1014"));
        await("user-reset-pwd", () -> sessionEnded(reset, "1015"));
        await("user-num-update", () -> sessionEnded(renumbered, "1016"));
        assertEquals(ResultCode.OAUTH2_TOKEN_INVALID.getCode(), admin().get("/index/token/result?token=" + forbiddenToken).getInteger("code"));
    }

    @Test
    void everyLoginPublishesItsLoginData() throws Exception {
        // Only messages whose loginTime is at most one second before this point are counted, so
        // messages from earlier runs, read from the first offset, are ignored.
        long since = System.currentTimeMillis();
        // X-Forwarded-For sets the IP expected in the published login data.
        assertEquals(ResultCode.SUCCESS.getCode(), client().with("X-Forwarded-For", "10.9.8.7").login("guanli", "Guanli@123").getInteger("code"));
        // A concurrent set, because the listener runs on consumer threads while await polls from
        // the test thread.
        Set<String> seen = ConcurrentHashMap.newKeySet();
        // A group name unique per run, with CONSUME_FROM_FIRST_OFFSET, makes a new group that
        // reads the topic from its start, so the message published before the consumer started is
        // still read.
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer("login-data-test-" + since);
        consumer.setNamesrvAddr(nameServer);
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        // The service's own topic is its application name, and the tag user_login_data selects the
        // login events.
        consumer.subscribe(applicationName, "user_login_data");
        consumer.registerMessageListener((MessageListenerConcurrently) (messages, context) -> {
            messages.forEach(message -> {
                JSONObject loginData = JSON.parseObject(new String(message.getBody(), StandardCharsets.UTF_8));
                if (loginData.getLongValue("loginTime") >= since - 1000) {
                    seen.add(loginData.getString("tenantId") + ":" + loginData.getString("userId") + ":" + loginData.getString("loginSrc")
                            + ":" + loginData.getString("loginIp"));
                }
            });
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        try {
            await("user_login_data", () -> seen.contains("1:1000:1:10.9.8.7"));
        } finally {
            // Shut down in finally, so a timeout does not leave the consumer running.
            consumer.shutdown();
        }
    }

    @Test
    void sleepUserTaskRebuildsTheTenantsSetFromLatestLogins() throws InterruptedException {
        // REPLACE rewrites both rows each time. The parameter is the age in days of user 1011's
        // latest login, while user 1001 always logged in now. Example: 91 days puts 1011 in the
        // sleeping set, and 0 days leaves nobody sleeping.
        String latest = "REPLACE INTO ua_user_latest_login (user_id, user_name, acc_num, per_code, latest_login_time) VALUES"
                + " ('1011', '卫三', 'weisan', 'T1011', NOW() - INTERVAL ? DAY), ('1001', '张三', 'zhangsan', 'T1001', NOW())";
        jdbcTemplate.update(latest, 91);
        String key = "login_secure_sleep_user:1";
        Client admin = admin();
        admin.put("/auth/sys-config/scene/sleep-user/btn?btn=1", null);
        try {
            // Turning the switch on fills the set for tenant 1. With 1011 at 0 days the task
            // removes the key, and back at 91 days it builds the set again with 1011 but not 1001.
            await("sleep-user switch", () -> Boolean.TRUE.equals(redisTemplate.opsForSet().isMember(key, "1011")));
            jdbcTemplate.update(latest, 0);
            await("sleep-user task with nobody sleeping", () -> !Boolean.TRUE.equals(redisTemplate.hasKey(key)));
            jdbcTemplate.update(latest, 91);
            await("sleep-user task", () -> {
                Set<Object> sleeping = redisTemplate.opsForSet().members(key);
                return sleeping.contains("1011") && !sleeping.contains("1001");
            });
        } finally {
            // The switch is turned off in finally, whatever the awaits did.
            admin.put("/auth/sys-config/scene/sleep-user/btn?btn=0", null);
        }
    }
}

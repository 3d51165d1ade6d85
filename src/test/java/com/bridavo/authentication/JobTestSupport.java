package com.bridavo.authentication;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.util.LocaleMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sql.DataSource;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.Message;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import org.junit.jupiter.api.BeforeEach;

import stubs.StandInServer;

/**
 * Runs the service against its own test database and Redis index, with the stand-in server
 * in-process; the broker must be up (.ci/run starts it). Everything is reset once per JVM.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/authentication_center_test?createDatabaseIfNotExist=true",
        "spring.redis.database=1",
        "authentication.task.sleep-user.cron=*/2 * * * * ?"})
public abstract class JobTestSupport {

    // Becomes true after the first complete reset; it is read and written only under the class
    // lock in resetOnce.
    private static boolean reset;

    static {
        try {
            // Serves files from stubs/data on port 9100. A failure here or in the broker send
            // becomes an IllegalStateException thrown from the static block, so class
            // initialization fails and no subclass test runs.
            StandInServer.start(9100, Paths.get("stubs/data"));
            // the user center's topic exists before the service's consumers subscribe, as it does
            // where the user center runs; on a new broker the first message creates it
            DefaultMQProducer producer = new DefaultMQProducer("authentication-test-user-center");
            producer.setNamesrvAddr("127.0.0.1:9876");
            producer.start();
            producer.send(new Message("user-center-topic", "created", "[]".getBytes(StandardCharsets.UTF_8)));
            // The producer is needed only for this one send and is shut down right after.
            producer.shutdown();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @LocalServerPort
    protected int port;
    @Autowired
    protected RedisTemplate<String, Object> redisTemplate;
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    @Autowired
    private DataSource dataSource;
    @Autowired
    protected LocaleMessage localeMessage;

    // Runs before every test but does the work only once per JVM; the check and set of the flag
    // are under the class lock, so test classes running at the same time cannot reset twice.
    @BeforeEach
    void resetOnce() {
        synchronized (JobTestSupport.class) {
            if (reset) {
                return;
            }
            // Empties only Redis database 1, the one the properties select, which removes
            // captchas, sessions and flags from earlier runs.
            redisTemplate.getConnectionFactory().getConnection().flushDb();
            for (String table : new String[] {"oauth_client_details", "ua_tenant_config", "ua_tenant_gateway", "ua_crack_rec",
                    "ua_malice_rec", "ua_user_latest_login", "ua_user_face_device"}) {
                // Only these seven tables are emptied here; data.sql then runs on top of them.
                jdbcTemplate.update("DELETE FROM " + table);
            }
            new ResourceDatabasePopulator(new ClassPathResource("data.sql")).execute(dataSource);
            for (String clientId : new String[] {"demo-app", "secure-app"}) {
                jdbcTemplate.update("INSERT INTO oauth_client_details (client_id, client_secret, scope, authorized_grant_types,"
                        + " web_server_redirect_uri, autoapprove) VALUES (?, 'demo-secret', 'all', 'authorization_code,refresh_token',"
                        + " 'http://127.0.0.1', 'true')", clientId);
            }
            // Set only after every step succeeded; if one throws, the next test runs the whole
            // reset again.
            reset = true;
        }
    }

    /**
     * Waits up to 90 seconds for the condition, which a message consumer or a task makes true.
     */
    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 200 ms, and the deadline is checked only after the condition is false. A
        // condition true on the first call returns at once, and one still false after 90 seconds
        // fails with the given name. Example: an effect that appears after 3 s returns after about
        // 15 polls.
        for (long end = System.currentTimeMillis() + 90_000; !condition.getAsBoolean(); Thread.sleep(200)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
        }
    }

    /**
     * The body that binds a browser (featureId) to the logged-in user's face.
     */
    protected static JSONObject faceDevice(String featureId) {
        // Only featureId varies; deviceName and internetExplorer are fixed.
        JSONObject device = new JSONObject();
        device.put("deviceName", "laptop");
        device.put("internetExplorer", "chrome");
        device.put("featureId", featureId);
        return device;
    }

    protected Client client() {
        return new Client();
    }

    /**
     * A client logged in as the tenant's administrator, for the /auth and record endpoints.
     */
    protected Client admin() {
        Client admin = new Client();
        admin.login("guanli", "Guanli@123");
        return admin;
    }

    /**
     * A browser-like client: keeps the session cookie, sends and reads JSON.
     */
    protected class Client {
        /**
         * The name=value part of the Set-Cookie last received; it is null until the service sets
         * one, and after that it is sent with every request.
         */
        private String cookie;
        /**
         * Headers added through with are set after the stored cookie, so a Cookie header here
         * replaces it; this lets a test send another browser's session.
         */
        private final Map<String, String> headers = new HashMap<>();

        /**
         * Sends the header with every later request.
         */
        public Client with(String header, String value) {
            headers.put(header, value);
            return this;
        }

        public JSONObject get(String path) {
            return call("GET", path, null);
        }

        public JSONObject post(String path, Object body) {
            return call("POST", path, body);
        }

        public JSONObject put(String path, Object body) {
            return call("PUT", path, body);
        }

        public JSONObject delete(String path) {
            return call("DELETE", path, null);
        }

        /**
         * The browser's session cookie.
         */
        public String cookie() {
            return cookie;
        }

        /**
         * Asks an authorization code for the client; answers the request.
         */
        public JSONObject code(String clientId) {
            // On success the code is in data; without a logged-in session msg carries the login
            // error.
            return get("/index/token/code?client_id=" + clientId + "&response_type=code");
        }

        /**
         * A code for the client, then its token; answers the token exchange.
         */
        public JSONObject token(String clientId, String clientSecret) {
            // The code comes from this client's session, so the client must be logged in before
            // asking for a token.
            String code = code(clientId).getString("data");
            return get("/index/token?code=" + code + "&clientId=" + clientId + "&clientSecret=" + clientSecret);
        }

        public JSONObject login(String account, String password) {
            JSONObject body = new JSONObject();
            body.put("username", account);
            body.put("password", password);
            // Logs in to tenant "1"; the answer's code or msg tells success or refusal.
            body.put("tenantId", "1");
            return post("/index/login", body);
        }

        private JSONObject call(String method, String path, Object body) {
            try {
                // Each call opens a new connection to the random port the service got.
                HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
                connection.setRequestMethod(method);
                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }
                headers.forEach(connection::setRequestProperty);
                // A null body writes nothing. A String body is sent as it is, and any other object
                // as fastjson JSON, both in UTF-8.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write((body instanceof String ? (String) body : JSON.toJSONString(body)).getBytes(StandardCharsets.UTF_8));
                    }
                }
                // Reading the header sends the request. Only one Set-Cookie value is kept (the
                // last one, if there are several), and only the part before the first ';'.
                // Example: SESSION=abc; Path=/ keeps SESSION=abc.
                String setCookie = connection.getHeaderField("Set-Cookie");
                if (setCookie != null) {
                    cookie = setCookie.split(";", 2)[0];
                }
                // For status 400 and above the error stream is read, so refusals still come back
                // as parsed JSON instead of an IOException.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies the body in 8 KB chunks until the stream ends.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return JSON.parseObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // I/O failures, including an unreachable service, fail the test and name the
                // method and path.
                throw new IllegalStateException(method + " " + path, e);
            }
        }
    }
}

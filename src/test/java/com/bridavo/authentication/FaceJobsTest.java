/*
 * Exercises binding a browser's featureId to the logged-in user's face and logging in by face
 * through the service's HTTP endpoints, with the face check answered by micp at the service's
 * micpUrl. The first test goes through bind, list, check, a refused and an accepted face login, an
 * authorization code, a login while micpUrl points at an unreachable address, and then unbind. The
 * second test covers the binding refusals. Each test uses its own featureIds, because bindings
 * stay in the database shared by all tests.
 */
package com.bridavo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bridavo.authentication.service.IUserFaceDeviceService;
import com.bridavo.core.common.enums.ResultCode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Face devices (browsers) and face login, checked by micp.
 */
class FaceJobsTest extends JobTestSupport {

    /**
     * Image that the face check accepts for the account bound to browser-1005, unlike the other
     * image the test sends.
     */
    private static final String FACE_1005 = Base64.getEncoder().encodeToString("stand-in face of 1005 sunqi".getBytes(StandardCharsets.UTF_8));

    @Autowired
    private IUserFaceDeviceService userFaceDeviceService;

    /**
     * Posts a face login for tenant "1" with the featureId and a one-element images array holding
     * the image as a JPEG data URL. On success data is TRUE; otherwise msg carries the localized
     * error.
     */
    private JSONObject faceLogin(Client browser, String featureId, String image) {
        JSONObject request = new JSONObject();
        request.put("featureId", featureId);
        request.put("images", new JSONArray().fluentAdd("data:image/jpeg;base64," + image));
        request.put("tenantId", "1");
        return browser.post("/index/face/login", request);
    }

    @Test
    void boundBrowserLogsInWithAMatchingFaceAndIsUnbound() {
        Client owner = client();
        owner.login("sunqi", "Sunqi@123");
        assertEquals(Boolean.TRUE, owner.post("/index/user-face-device", faceDevice("browser-1005")).getBoolean("data"));
        assertTrue(owner.get("/index/user-face-device").getJSONArray("data").stream()
                .anyMatch(device -> "browser-1005".equals(((JSONObject) device).getString("featureId"))));
        // The check endpoint needs no login, so a fresh client sees the binding.
        assertEquals(Boolean.TRUE, client().get("/index/user-face-device/check?featureId=browser-1005").getBoolean("data"));

        Client browser = client();
        // A non-matching image is refused with the face-failed message before the matching image
        // logs the same browser in.
        assertEquals(localeMessage.getMessage("error.user.face.failed"), faceLogin(browser, "browser-1005", "b3RoZXI=").getString("msg"));
        assertEquals(Boolean.TRUE, faceLogin(browser, "browser-1005", FACE_1005).getBoolean("data"));
        // The face login left a session in this client's cookie, so an authorization code for
        // demo-app succeeds.
        assertEquals(ResultCode.SUCCESS.getCode(), browser.code("demo-app").getInteger("code"));

        // AopTestUtils unwraps any proxy, so micpUrl is read and set on the object whose code uses
        // it.
        Object faces = AopTestUtils.getTargetObject(userFaceDeviceService);
        Object micpUrl = ReflectionTestUtils.getField(faces, "micpUrl");
        // Nothing is expected to answer on port 1, so the login yields the micp-invalid message;
        // finally restores the saved URL so later face logins reach micp again.
        ReflectionTestUtils.setField(faces, "micpUrl", "http://localhost:1");
        try {
            assertEquals(localeMessage.getMessage("feign.micp.invalid"), faceLogin(client(), "browser-1005", FACE_1005).getString("msg"));
        } finally {
            ReflectionTestUtils.setField(faces, "micpUrl", micpUrl);
        }

        // After unbinding, the check answers FALSE and a face login is refused as not bound.
        owner.delete("/index/user-face-device/browser-1005");
        assertEquals(Boolean.FALSE, client().get("/index/user-face-device/check?featureId=browser-1005").getBoolean("data"));
        assertEquals(localeMessage.getMessage("error.bowser.not.bind"), faceLogin(client(), "browser-1005", FACE_1005).getString("msg"));
    }

    @Test
    void onlyUsersWithAFaceInMicpBindABrowserOnce() {
        Client noFace = client();
        noFace.login("zhaoliu", "Zhaoliu@123");
        // A user with no face in micp cannot bind, and a second bind of the same browser by a user
        // who has one is refused.
        assertEquals(localeMessage.getMessage("error.user.face.empty"), noFace.post("/index/user-face-device", faceDevice("browser-1004")).getString("msg"));
        Client owner = client();
        owner.login("sunqi", "Sunqi@123");
        owner.post("/index/user-face-device", faceDevice("browser-shared"));
        assertEquals(localeMessage.getMessage("error.bowser.is.bind"), owner.post("/index/user-face-device", faceDevice("browser-shared")).getString("msg"));
    }
}

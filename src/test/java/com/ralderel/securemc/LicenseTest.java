/*
 * Tests licence handling against the API started by LicenseApiStandIn. Each request it gets is
 * recorded as a line with method, path and body. The tests run in a fixed order and share one
 * server, so each builds on the state the one before left. Start-up revalidation comes first, then
 * the key prompt, then the local Free tier with the periodic check, and last the API being
 * stopped.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.license.LicenseApiStandIn;

/** The plug-in pointed at the licence API stand-in, which refuses every key; a PRO key is stored at start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseTest {

    static HttpServer api;
    /**
     * Filled by the API's handler thread and read by the test thread.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        api = LicenseApiStandIn.start(0, requests::add);
        // Starts with a stored, activated PRO key, so start-up validates it.
        server = new TestServer(Files.createTempDirectory("securemc"), Map.of(
                "api.url", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/plugin/validate",
                "license.key", "SOME-KEY", "license.activated", true, "license.plan", "PRO"));
        // Blocks until the start-up check has finished before any test runs.
        server.await("[LICENSE] Stored key is no longer valid");
    }

    @AfterAll
    static void stop() {
        server.close();
        api.stop(0);
    }

    @Test
    @Order(1)
    void aStoredKeyThatIsRefusedAtStartIsDeactivatedAndSaved() {
        // The first request at start is the validation POST with the stored key; no status check
        // comes before it.
        assertTrue(requests.get(0).startsWith("POST /api/plugin/validate {\"key\":\"SOME-KEY\""), requests.toString());
        assertFalse(server.settings().getBoolean("license.activated", true));
        assertEquals("FREE", server.settings().getString("license.plan"));
        // The key stays in the file while the flag and plan drop to false and FREE.
        assertEquals("SOME-KEY", server.settings().getString("license.key"));
    }

    @Test
    @Order(2)
    void theKeyWizardSendsTheNextChatLineToTheApiWhichRefusesIt() throws Exception {
        // An op joining while the licence is not activated gets the activation menu.
        server.send("join Admin 127.0.0.2 op");
        server.await("[menu Admin] 🛡️ SecureMC Activation");
        server.send("click Admin 22 right");
        server.await("[to Admin] 🛡️ SecureMC » Type your license key in chat.");
        // Clears the list, so indices 0 and 1 below are the two requests made for this key.
        requests.clear();
        server.send("chat Admin MY-KEY");
        server.await("[to Admin] Contacting licensing server...");
        server.await("[to Admin] Activation Failed");
        // The typed key does not appear in any output line.
        assertFalse(server.saw("MY-KEY", 0));
        // The status check (GET) comes first, then the validation (POST).
        assertEquals("GET /api/licenses?key=MY-KEY", requests.get(0));
        assertTrue(requests.get(1).startsWith("POST /api/plugin/validate {\"key\":\"MY-KEY\""));
        assertFalse(server.settings().getBoolean("license.activated", true));

        // Typing cancel ends the prompt, and an empty line is rejected; the size check below shows
        // neither reached the API.
        Map<String, String> answers = Map.of("cancel", "Activation cancelled.", "", "Empty key. Try again with /smc activate");
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            server.send("chat Admin /smc activate");
            server.send("click Admin 22 right");
            server.send("chat Admin " + answer.getKey());
            server.await("[to Admin] " + answer.getValue());
        }
        assertEquals(2, requests.size());
    }

    @Test
    @Order(3)
    void theTwoHourlyRevalidationSkipsTheLocalFreeTier() throws Exception {
        server.send("chat Admin /smc activate");
        // A left-click on slot 22 switches to the local Free tier and stores the key LOCAL-FREE.
        server.send("click Admin 22 left");
        server.await("Free tier (local)");
        requests.clear();
        // 20 × 60 × 60 × 2 = 144000 ticks, two hours at 20 ticks a second; the sleep gives any
        // request the check starts time to arrive.
        server.fastForward(20L * 60 * 60 * 2);
        Thread.sleep(300);
        assertEquals(List.of(), requests);
        assertEquals("LOCAL-FREE", server.settings().getString("license.key"));
    }

    @Test
    @Order(4)
    void withTheApiDownTheCheckFailsWithTheConnectionError() throws Exception {
        // Stopping the API makes the key check fail to connect. This test is ordered last, so the
        // earlier tests still reach the API.
        api.stop(0);
        server.send("chat Admin /smc activate");
        server.send("click Admin 22 right");
        server.send("chat Admin MY-KEY");
        server.await("[to Admin] Check Failed: Connection failed");
    }
}

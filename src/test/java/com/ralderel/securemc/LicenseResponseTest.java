/*
 * Runs the key prompt against an HTTP server inside the test. The server answers each key with a
 * fixed status code and body from ANSWERS and records the secret header of every request. A GET is
 * the status check and gets the first pair; a POST is the validation and gets the second. The
 * first test covers answers that end at the status check. The second covers answers that pass it
 * and fail at validation. Both check that the licence stays unactivated.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A licence API in the test that answers each key in another shape; none of them is a valid key. */
class LicenseResponseTest {

    /** Key: [HTTP status, body] of the status check, then of the validation. */
    static final Map<String, String[]> ANSWERS = Map.of(
            "USED", new String[] {"200", "{\"licenses\":[{\"isUsed\":true,\"status\":\"ACTIVE\"}]}"},
            "EXPIRED", new String[] {"200", "{\"license\":{\"isUsed\":false,\"status\":\"expired\"}}"},
            "EMPTY", new String[] {"200", "{\"licenses\":[]}"},
            "OTHER", new String[] {"200", "{\"ok\":true}"},
            "HTML", new String[] {"200", "<html>"},
            "DOWN", new String[] {"503", "{}"},
            "REFUSED", new String[] {"200", "{\"isUsed\":false,\"status\":\"ACTIVE\"}", "200", "{\"valid\":false}"},
            "FORBIDDEN", new String[] {"200", "{\"license\":{\"isUsed\":null,\"status\":null}}", "403", "{}"},
            "GARBLED", new String[] {"200", "{\"license\":{\"isUsed\":false}}", "200", "nope"});

    static HttpServer api;
    /**
     * Filled from the server's handler thread and read by the test thread.
     */
    static final List<String> secrets = new CopyOnWriteArrayList<>();
    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Binds to loopback on a free port; the port is read back to build api.url.
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A GET carries the key as key=X in the query. For a POST body {"key":"X",...},
            // splitting on double quotes gives {, key, :, X, so index 3 is the key.
            String key = exchange.getRequestMethod().equals("GET")
                    ? exchange.getRequestURI().getQuery().substring("key=".length()) : body.split("\"")[3];
            secrets.add(exchange.getRequestHeaders().getFirst("x-securemc-secret"));
            String[] answer = ANSWERS.get(key);
            // Index 0 or 2 selects the status and body pair for the request type. The keys with
            // only two entries are expected to stop at the status check and never be posted.
            int at = exchange.getRequestMethod().equals("GET") ? 0 : 2;
            byte[] bytes = answer[at + 1].getBytes(StandardCharsets.UTF_8);
            // The byte count, not the string length, is sent as the content length, since the
            // bodies are encoded as UTF-8.
            exchange.sendResponseHeaders(Integer.parseInt(answer[at]), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        api.start();
        // One handler on / serves both the status-check path and this validation path.
        server = new TestServer(Files.createTempDirectory("securemc"), Map.of(
                "api.url", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/plugin/validate",
                "api.secret", "s3cret"));
        server.send("join Admin 127.0.0.2 op");
    }

    @AfterAll
    static void stop() {
        server.close();
        api.stop(0);
    }

    /**
     * Opens the activation menu, right-clicks slot 22 to start the prompt, sends the key as a chat
     * line, and waits for the reply.
     */
    private static void tryKey(String key, String expected) throws Exception {
        server.send("chat Admin /smc activate");
        server.send("click Admin 22 right");
        server.send("chat Admin " + key);
        server.await("[to Admin] " + expected);
    }

    @Test
    void statusCheckAnswersStopBeforeValidation() throws Exception {
        // A used or expired status gets its own message. An empty list or a body with no licence
        // fields is an invalid format, a non-JSON body is a parse error, and a non-200 code is
        // reported as such.
        tryKey("USED", "This license key has already been redeemed.");
        tryKey("EXPIRED", "This license key has expired.");
        tryKey("EMPTY", "Check Failed: Invalid response format");
        tryKey("OTHER", "Check Failed: Invalid response format");
        tryKey("HTML", "Check Failed: Parse error");
        tryKey("DOWN", "Check Failed: HTTP 503");
        // None of these keys reached validation, so no activation failure was printed.
        assertFalse(server.saw("Activation Failed", 0));
        assertFalse(server.settings().getBoolean("license.activated", true));
    }

    @Test
    void validationAnswersLeaveTheLicenceUnactivated() throws Exception {
        // A valid false with no message field prints null. A 403 is reported by its code, and a
        // non-JSON body is a parse error.
        tryKey("REFUSED", "Activation Failed: null");
        tryKey("FORBIDDEN", "Activation Failed: HTTP 403");
        tryKey("GARBLED", "Activation Failed: Parse error");
        // A key that fails validation is not stored; the key stays NONE.
        assertEquals("NONE", server.settings().getString("license.key"));
        assertFalse(server.settings().getBoolean("license.activated", true));
        // Every request carried the configured secret, and distinct reduces the repeats to one.
        assertEquals(List.of("s3cret"), secrets.stream().distinct().toList());
    }
}

/*
 * Tests join-time protection on the Free plan: reconnect cooldown, per-address account cap and
 * connection burst, username checks, ping kicks, locked Pro features, and cleanup on quit. A local
 * HTTP recorder collects any request sent to the configured webhook URL. Tests change settings
 * through reload, which edits the file and then runs /smc reload as the op Admin. Each address is
 * used by one test only, so per-address state from one test cannot refuse joins in another.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.license.LicenseApiStandIn;

/** Players connecting on the Free plan; webhook alerts are switched on and pointed at a local recorder. */
class ConnectionTest {

    static TestServer server;
    static HttpServer recorder;
    /**
     * The recorder's handler thread adds to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the webhook
        // URL.
        recorder = LicenseApiStandIn.start(0, requests::add);
        // The second blocked pattern is not a valid regex; the server still starts, and the first
        // pattern still refuses badguy in a later test.
        server = new TestServer(Files.createTempDirectory("securemc"), Map.of(
                "detection.blocked-username-regex", List.of("^bad.*", "[unclosed"),
                "webhooks.enabled", true,
                "webhooks.url", "http://127.0.0.1:" + recorder.getAddress().getPort() + "/webhook"));
        server.send("join Admin 127.0.0.2 op");
    }

    @AfterAll
    static void stop() {
        server.close();
        recorder.stop(0);
        // Checked once after every test has run: any webhook request at all fails the class.
        assertTrue(requests.isEmpty(), "webhook alerts need the Ultimate plan: " + requests);
    }

    /**
     * Waits for the reload reply, so the next join already runs under the new settings.
     */
    private static void reload(Map<String, Object> settings) throws Exception {
        server.editSettings(settings);
        server.send("chat Admin /smc reload");
        server.await("Configurations reloaded!");
    }

    @Test
    void reconnectCooldownAccountCapAndBurstShieldArePerIp() throws Exception {
        server.send("join Ann 10.1.0.1");
        server.await("Ann joined the game");
        // A second join from the same address is refused by the reconnect cooldown, while a new
        // address passes.
        server.send("join Ben 10.1.0.1");
        server.await("[refused Ben] Security Protocol: Please wait before reconnecting.");
        server.send("join Ben 10.1.0.2");
        server.await("Ben joined the game");

        // With the reconnect check off, same-address joins reach the account cap: three are let
        // in, the fourth is refused, and one quit frees a slot.
        reload(Map.of("protection.reconnect-enabled", false));
        for (String name : List.of("Cy1", "Cy2", "Cy3")) {
            server.send("join " + name + " 10.1.0.3");
            server.await(name + " joined the game");
        }
        server.send("join Cy4 10.1.0.3");
        server.await("[refused Cy4] Security Protocol: Too many accounts from your network.");
        server.send("quit Cy1");
        server.send("join Cy4 10.1.0.3");
        server.await("Cy4 joined the game");
        // These names fail the identity check. Eve still joins afterwards from that address, so
        // refused attempts do not fill its account slots.
        for (String name : List.of("1", "22", "333")) {
            server.send("join " + name + " 10.1.0.5");
            server.await("[refused " + name + "]");
        }
        server.send("join Eve 10.1.0.5");
        server.await("Eve joined the game");

        // Bu0 stays online while Bu1 to Bu9 each join and quit, so at most two are online and the
        // cap of three never applies. Ten joins pass and the eleventh, Bux, is refused by the
        // burst shield.
        server.send("join Bu0 10.1.0.4");
        for (int i = 1; i <= 9; i++) {
            server.send("join Bu" + i + " 10.1.0.4");
            server.await("Bu" + i + " joined the game");
            server.send("quit Bu" + i);
        }
        server.send("join Bux 10.1.0.4");
        server.await("[refused Bux] Security Protocol: Too many connections from your network (free flood shield).");
        // Restores the reconnect check for the other tests.
        reload(Map.of("protection.reconnect-enabled", true));
    }

    @Test
    void usernamePatternsAndTheIdentityCheckRefuseNames() throws Exception {
        server.send("join badguy 10.1.1.1");
        server.await("[refused badguy] 🛡️ Security Violation: Irregular username pattern detected.");
        // An all-digit name and a two-letter name both fail the basic identity check.
        server.send("join 12345 10.1.1.2");
        server.await("[refused 12345] 🛡️ Security Violation: Basic identity checks failed.");
        server.send("join ab 10.1.1.3");
        server.await("[refused ab] 🛡️ Security Violation: Basic identity checks failed.");
        for (String name : List.of("abc", "Steve12345", "robot")) {
            // The last octet is 10 plus the name's length (13, 20 and 15), so each name joins from
            // its own address.
            server.send("join " + name + " 10.1.1." + (10 + name.length()));
            server.await(name + " joined the game");
        }
        // After the reload, the new username-patterns list refuses evil1, and badguy is let in
        // because the blocked regex list is now empty.
        reload(Map.of("detection.blocked-username-regex", List.of(), "detection.username-patterns", List.of("^evil.*")));
        server.send("join evil1 10.1.1.20");
        server.await("[refused evil1] 🛡️ Security Violation: Irregular username pattern detected.");
        server.send("join badguy 10.1.1.21");
        server.await("badguy joined the game");
    }

    @Test
    void aPingOver5000MsIsKickedFiveSecondsAfterJoining() throws Exception {
        // 5001 is kicked and 5000 is not, so only a ping strictly above 5000 counts.
        server.send("join Pia 10.1.2.1 ping=5001");
        server.send("join Pat 10.1.2.2 ping=5000");
        assertFalse(server.saw("[kick", 0));
        // 100 ticks is five seconds at 20 ticks a second; no kick appears before this.
        server.fastForward(100);
        server.await("[kick Pia] 🛡️ Security: Your ping is too high for the current stability mode.");
        assertFalse(server.saw("[kick Pat]", 100));
    }

    @Test
    void attackModeAndTheJoinCaptchaStayLockedOnFree() throws Exception {
        // Eight joins in quick succession from different addresses raise no alarm and no captcha
        // within 1.5 seconds on Free.
        for (int i = 1; i <= 8; i++) {
            server.send("join Rush" + i + " 10.1.3." + i);
        }
        assertFalse(server.saw("[ALARM]", 1500));
        assertFalse(server.saw("Security check", 0));
        assertFalse(server.saw("Verification", 0));
        server.send("chat Admin /smc stats");
        assertTrue(server.await("Security Analytics").contains("Status: Stable"));
    }

    @Test
    void quittingReleasesTheChatCooldownAndTheKeyWizardButNotTheReconnectCooldown() throws Exception {
        server.send("join Dan 10.1.4.1");
        server.send("chat Dan hi");
        // Dan quits, and rejoining from the same address is still refused, so quitting does not
        // clear the reconnect cooldown.
        server.send("quit Dan");
        server.send("join Dan 10.1.4.1");
        server.await("[refused Dan] Security Protocol: Please wait before reconnecting.");
        server.send("join Dan 10.1.4.2");
        // This line follows "hi" at once and still reaches chat, so the quit cleared Dan's chat
        // cooldown.
        server.send("chat Dan hi again");
        server.await("[chat] <Dan> hi again");

        server.send("chat Admin /smc activate");
        // A right-click on slot 22 of the activation menu starts the key prompt.
        server.send("click Admin 22 right");
        server.await("[to Admin] 🛡️ SecureMC » Type your license key in chat.");
        server.send("quit Admin");
        server.send("join Admin 127.0.0.3 op");
        // After the quit and rejoin, this line shows up as normal chat instead of being taken as a
        // licence key, so the prompt was dropped on quit.
        server.send("chat Admin hello");
        server.await("[chat] <Admin> hello");
    }
}

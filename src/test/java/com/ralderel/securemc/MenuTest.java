/*
 * Tests the chest menus through one shared server with the op Admin, whose menus are printed as
 * "[menu Admin]" lines and driven with click commands on slot numbers. It covers opening the main
 * menu, moving between sub-menus, the local Free activation, the protection toggles and locked Pro
 * slots, the plan overview and the analytics dashboard. The tests share the settings file, and the
 * toggle test sets every switch back to true, so JUnit's order does not matter.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Admin is an op, so the activation menu opens on join and the spam checks are bypassed. */
class MenuTest {

    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer();
        server.send("join Admin 127.0.0.2 op");
        // The menu does not appear within the first second after the join but does appear later,
        // so it opens after a delay.
        assertFalse(server.saw("SecureMC Activation", 1000));
        server.await("[menu Admin] 🛡️ SecureMC Activation");
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void mainMenuOpensFromTheCommandAndItsButtonsLeadOn() throws Exception {
        // /smc, /smc menu, an unknown sub-command and /securemc all open the main menu.
        for (String command : List.of("/smc", "/smc menu", "/smc nonsense", "/securemc")) {
            server.send("chat Admin " + command);
            server.await("[menu Admin] 🛡️ SecureMC System Control");
        }
        // Maps a main-menu slot to the title of the menu it opens; slot 44 reopens the main menu
        // itself.
        Map<Integer, String> buttons = Map.of(19, "SecureMC Activation", 21, "Protection Control",
                23, "Security Analytics", 25, "System Plan Features", 44, "SecureMC System Control");
        for (Map.Entry<Integer, String> button : buttons.entrySet()) {
            // Reopens the main menu each time, since the previous click left it.
            server.send("chat Admin /smc");
            server.send("click Admin " + button.getKey());
            server.await("[menu Admin] 🛡️ " + button.getValue());
        }
        server.send("chat Admin /smc");
        // Slot 31 reloads the configuration and closes the menu, and slot 40 only closes it.
        server.send("click Admin 31");
        server.await("[to Admin] Configurations reloaded!");
        server.await("[menu Admin] closed");
        server.send("chat Admin /smc");
        server.send("click Admin 40");
        server.await("[menu Admin] closed");
    }

    @Test
    void leftClickInTheActivationMenuActivatesTheLocalFreeTier() throws Exception {
        server.send("chat Admin /smc activate");
        // A left-click on slot 22 turns on the local Free tier.
        server.send("click Admin 22 left");
        server.await("[to Admin] Activated Free tier (local).");
        assertEquals("LOCAL-FREE", server.settings().getString("license.key"));
        assertTrue(server.settings().getBoolean("license.activated", false));
        assertEquals("FREE", server.settings().getString("license.plan"));
    }

    @Test
    void protectionTogglesSaveAndReopenWhileProItemsStayLocked() throws Exception {
        server.send("chat Admin /smc");
        server.send("click Admin 21");
        String menu = server.await("[menu Admin] 🛡️ Protection Control");
        assertTrue(menu.contains("19: Dynamic Attack Mode | Current Status: DISABLED"));
        assertTrue(menu.contains("34: Intelligent Threat Correlation | Status: INACTIVE"));
        // Maps each toggle slot to the key it switches in the settings file.
        Map<Integer, String> toggles = Map.of(23, "protection.chat-enabled", 25, "protection.command-enabled",
                28, "protection.reconnect-enabled", 29, "protection.account-limiting-enabled",
                30, "protection.packet-filtering", 32, "protection.anti-crash");
        for (Map.Entry<Integer, String> toggle : toggles.entrySet()) {
            // Each click flips the key, saves it, and reopens the menu. The regex finds that
            // slot's own line, since [^\n]* stays on one line, and checks that it shows OFF. A
            // second click sets the key back to true.
            server.send("click Admin " + toggle.getKey());
            assertFalse(server.settings().getBoolean(toggle.getValue(), true), toggle.getValue());
            assertTrue(server.await("Protection Control").matches("(?s).*\\n  " + toggle.getKey() + ": [^\\n]*Current Status: OFF.*"));
            server.send("click Admin " + toggle.getKey());
            server.await("Protection Control");
            assertTrue(server.settings().getBoolean(toggle.getValue(), false), toggle.getValue());
        }
        // Each Pro-locked slot says it requires PRO, and clicking it does not reopen the menu
        // within 300 ms.
        for (int pro : List.of(19, 21, 33)) {
            assertTrue(menu.matches("(?s).*\\n  " + pro + ": [^\\n]*Requires PRO plan.*"), "slot " + pro);
            server.send("click Admin " + pro);
            assertFalse(server.saw("Protection Control", 300), "slot " + pro);
        }
        // The locked clicks raised no alarm and left auto-captcha at true.
        assertFalse(server.saw("[ALARM]", 0));
        assertTrue(server.settings().getBoolean("protection.auto-captcha", false));
    }

    @Test
    void planFeaturesTickTheFreePlanAndMakeItGlow() throws Exception {
        server.send("chat Admin /smc");
        server.send("click Admin 25");
        String menu = server.await("[menu Admin] 🛡️ System Plan Features");
        // On the Free plan its entry glows, and the higher plans' exclusive features are marked
        // with crosses.
        assertTrue(menu.contains("19: 🆓 FREE PLAN (glowing) | Basic entry-level protection. |  | ✓ Basic AntiBot Protection"));
        assertTrue(menu.contains("22: 💎 PRO PLAN | "));
        assertTrue(menu.contains("✗ GUI CAPTCHA Verification"));
        assertTrue(menu.contains("25: 👑 ULTIMATE PLAN | "));
        assertTrue(menu.contains("✗ Discord/Webhook Alerts"));
        // Slot 36 leads back to the main menu.
        server.send("click Admin 36");
        server.await("[menu Admin] 🛡️ SecureMC System Control");
    }

    @Test
    void analyticsDashboardCountsBlocksAndJoinsOnTheBasicTier() throws Exception {
        // A two-letter name is refused, which the dashboard counts as one blocked threat.
        server.send("join 12 127.0.0.9");
        server.await("[refused 12]");
        server.send("chat Admin /smc stats");
        String menu = server.await("[menu Admin] 🛡️ Security Analytics");
        assertTrue(menu.contains("20: Threats Blocked | Total: 1"));
        // Admin's join and the refused one are the only joins in this class, hence two.
        assertTrue(menu.contains("22: System Integrity | Status: Stable | Joins monitored: 2 | Dashboard tier: Basic"));
        assertTrue(menu.contains("24: Verification | CAPTCHA pass: 0/0 | Last spike: —"));
        assertTrue(menu.contains("Threat timeline | Upgrade to Pro for live tracking."));
        assertTrue(menu.contains("31: Plan Layer | Current: Free | Pro engine: Off | Webhooks: Off"));
        // analytics opens the same dashboard as stats.
        server.send("chat Admin /smc analytics");
        server.await("Security Analytics");
        server.send("click Admin 36");
        server.await("[menu Admin] 🛡️ SecureMC System Control");
    }
}

/*
 * Tests the /smc and /securemc commands against one shared TestServer: permission and console
 * refusals, the plan and help output, whitelist edits that are saved to the settings file, tab
 * completion, and reload. All tests share the same joined players and files, and JUnit does not
 * fix their order. So each test that changes the whitelist or the settings puts them back before
 * it ends.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Admin is an op and holds securemc.admin; the others are not. */
class CommandTest {

    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer();
        server.send("join Admin 127.0.0.2 op");
        for (String name : List.of("Bob", "Cid", "Dee", "Eve")) {
            server.send("join " + name + " 127.0.1." + (int) name.charAt(0));
        }
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void planShowsThePlanTheFlagAndTheKey() throws Exception {
        // Both sub-commands must print the same two lines.
        for (String command : List.of("plan", "license")) {
            server.send("chat Admin /smc " + command);
            server.await("[to Admin] Current Plan » Free");
            server.await("[to Admin] Activated: false | Key: NONE");
        }
    }

    @Test
    void helpListsTheSubCommands() throws Exception {
        server.send("chat Admin /smc help");
        server.await("[to Admin] 🛡️ SecureMC System Help");
        server.await("[to Admin] » /smc whitelist - Manage captcha exempt players");
    }

    @Test
    void whitelistAddsLowercasedSortedAndSavedThenRemoves() throws Exception {
        // A bare name after whitelist, with no add keyword, is added, as the console reply shows.
        server.send("smc whitelist Zed");
        server.await("[to console] Added Zed to the captcha whitelist.");
        server.send("chat Admin /smc whitelist add Carl");
        server.await("[to Admin] Added Carl to the captcha whitelist.");
        // Zed was added before Carl, yet the saved list reads carl, zed: names are stored
        // lowercased and sorted.
        assertEquals(List.of("carl", "zed"), server.settings().getStringList("protection.captcha-whitelist"));
        server.send("smc whitelist list");
        server.await("[to console] Captcha whitelist (skips join captcha): carl, zed");
        // Removal ignores case, since ZED removes the stored zed, and the reply echoes the name as
        // typed.
        server.send("smc whitelist remove ZED");
        server.await("Removed ZED from the captcha whitelist.");
        server.send("smc whitelist remove Carl");
        // With no further argument the whitelist is listed; it is empty after both removals.
        server.send("smc whitelist");
        server.await("[to console] Captcha whitelist is empty.");
        assertEquals(List.of(), server.settings().getStringList("protection.captcha-whitelist"));
    }

    @Test
    void whitelistArgumentForms() throws Exception {
        server.send("smc whitelist add");
        server.await("Usage: /smc whitelist add <player>   or   /smc whitelist remove <player>");
        // REMOVE on its own gets the usage text instead of being added as a name, so keywords are
        // matched ignoring case.
        server.send("smc whitelist REMOVE");
        server.await("Usage: /smc whitelist add <player>");
        // The words after add are joined with a space into one name, and the duplicate check below
        // ignores case.
        server.send("smc whitelist add Ann Lee");
        server.await("Added Ann Lee to the captcha whitelist.");
        server.send("smc whitelist add ANN LEE");
        server.await("ANN LEE is already on the captcha whitelist.");
        server.send("smc whitelist remove nobody");
        server.await("nobody was not on the captcha whitelist.");
        // An unknown keyword with a name gets the short usage text, and nothing is added or
        // removed.
        server.send("smc whitelist drop ann");
        server.await("[to console] Usage: /smc whitelist — list");
        assertEquals(List.of("ann lee"), server.settings().getStringList("protection.captcha-whitelist"));
        // Clears the entry so the exact list asserted in the other whitelist test is not
        // disturbed, whichever runs first.
        server.send("smc whitelist remove ann lee");
    }

    @Test
    void withoutThePermissionOrAsTheConsoleTheCommandIsRefused() throws Exception {
        // Map.of iterates in no fixed order, but each entry is checked on its own, so the order
        // does not matter.
        Map<String, String> tries = Map.of("Cid", "/smc", "Dee", "/smc whitelist", "Eve", "/smc plan");
        for (Map.Entry<String, String> entry : tries.entrySet()) {
            server.send("chat " + entry.getKey() + " " + entry.getValue());
            server.await("[to " + entry.getKey() + "] You do not have permission to use this command.");
        }
        // The console is refused every sub-command except whitelist, under the securemc alias as
        // well.
        for (String command : List.of("smc", "smc plan", "securemc menu")) {
            server.send(command);
            server.await("[to console] This command is for players only. (Console may use /smc whitelist …)");
        }
    }

    @Test
    void tabCompletesSubCommandsThenWhitelistOptionsThenNames() throws Exception {
        // The first argument completes to sub-commands, and RE matches reload ignoring case. After
        // whitelist, the keywords come first and then the online player names. The prefix a
        // matches both add and Admin, and after add only names are offered. Arguments after plan
        // complete to nothing.
        Map<String, String> expected = Map.of(
                "smc ", "menu, activate, analytics, plan, reload, help, whitelist",
                "smc RE", "reload",
                "smc whitelist ", "add, remove, list, Admin, Bob, Cid, Dee, Eve",
                "smc whitelist a", "add, Admin",
                "smc whitelist add b", "Bob",
                "smc plan x", "");
        for (Map.Entry<String, String> line : expected.entrySet()) {
            server.send("tab console " + line.getKey());
            // await returns the whole matched line, so the comparison checks the full completion
            // list, and the key labels any failure.
            assertEquals("[tab console] " + line.getValue(), server.await("[tab console]"), line.getKey());
        }
    }

    @Test
    void reloadReadsBothFilesAgainAndReappliesTheToggles() throws Exception {
        server.editSettings(Map.of("protection.chat-enabled", false));
        // Replaces messages.yml with only the no-permission text, so the reply below can come only
        // from the reloaded file.
        Files.writeString(server.file("messages.yml").toPath(), "general:\n  no-permission: Nope\n");
        server.send("chat Admin /smc reload");
        server.await("[to Admin] Configurations reloaded!");
        server.send("chat Bob one");
        server.send("chat Bob two");
        // Two chat lines in a row with no slow-down warning within 200 ms show that the reload
        // switched the chat check off.
        assertFalse(server.saw("Slow down", 200));
        Thread.sleep(1100);
        server.send("chat Bob /smc");
        server.await("[to Bob] Nope");
        // Switches chat checks back on and restores the permission text, so later tests in this
        // class see the original behaviour.
        server.editSettings(Map.of("protection.chat-enabled", true));
        Files.writeString(server.file("messages.yml").toPath(), "general:\n  no-permission: <red>You do not have permission to use this command.</red>\n");
        server.send("chat Admin /smc reload");
        server.await("Configurations reloaded!");
    }
}

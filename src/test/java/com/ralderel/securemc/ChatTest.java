package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Limits are set below their floors, so the floors (64 characters, 500 and 400 ms, 500 per page) apply. */
class ChatTest {

    static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer(Files.createTempDirectory("securemc"), Map.of(
                "protection.max-chat-length", 10, "protection.chat-cooldown-ms", 100,
                "protection.max-command-length", 10, "protection.command-cooldown-ms", 100,
                "protection.max-book-page-length", 100));
        for (String join : new String[] {"join Admin 127.0.0.2 op", "join Bob 127.0.0.3", "join Cat 127.0.0.4", "join Dan 127.0.0.5"}) {
            server.send(join);
        }
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void chatTooFastIsSlowedDownButTheSpamBypassSkipsIt() throws Exception {
        server.send("chat Bob hi");
        server.await("[chat] <Bob> hi");
        server.send("chat Bob again");
        server.await("[to Bob] Slow down. Chat spam protection triggered.");
        assertFalse(server.saw("<Bob> again", 0));
        server.send("chat Admin one");
        server.send("chat Admin two");
        server.await("[chat] <Admin> two");
        server.send("chat Admin " + "x".repeat(300));
        server.await("[chat] <Admin> xxx");
    }

    @Test
    void chatLengthAndControlCharactersAreChecked() throws Exception {
        server.send("chat Cat " + "y".repeat(65));
        server.await("[to Cat] Message blocked (length / invalid characters).");
        server.send("chat Cat a\u0007b");
        server.await("[to Cat] Message blocked (length / invalid characters).");
        server.send("chat Cat " + "z".repeat(60) + "\ttab");
        server.await("[chat] <Cat> zzz");
        Thread.sleep(600);
        server.send("chat Cat after the window");
        server.await("[chat] <Cat> after the window");
    }

    @Test
    void commandsAreCheckedForLengthControlCharactersAndCooldown() throws Exception {
        server.send("chat Dan /smc " + "w".repeat(60));
        server.await("[to Dan] Command blocked (length / invalid characters).");
        server.send("chat Dan /smc\u0001");
        server.await("[to Dan] Command blocked (length / invalid characters).");
        server.send("chat Dan /smc");
        server.await("[to Dan] You do not have permission to use this command.");
        server.send("chat Dan /smc help");
        server.await("[to Dan] Slow down. Command spam protection triggered.");
        Thread.sleep(500);
        server.send("chat Dan /smc help");
        server.await("[to Dan] You do not have permission");
        server.send("chat Admin /smc plan");
        server.send("chat Admin /smc plan");
        assertFalse(server.saw("Slow down", 0));
    }

    @Test
    void aBookPageOverTheLimitCancelsTheEdit() throws Exception {
        server.send("book Bob " + "p".repeat(501));
        server.await("[to Bob] Book edit blocked (page too large).");
        server.await("[book Bob] edit cancelled");
        server.send("book Bob " + "p".repeat(500));
        server.await("[book Bob] edit saved");
        assertTrue(server.settings().getBoolean("protection.anti-crash", false));
    }
}

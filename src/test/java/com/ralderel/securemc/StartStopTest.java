/*
 * Checks a full start and stop and then a second start on the same directory. The first start
 * writes the bundled files, creates a server-id and nags about activation only after enabling. On
 * stop the settings are saved from memory, which overwrites edits made to the file while running.
 * The second start keeps the server-id, applies the given setting and uses the hand-edited
 * messages.yml.
 */
package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StartStopTest {

    @Test
    void startWritesTheBundledFilesAndNagsThenStopSavesFromMemory() throws Exception {
        // The same directory is used by both servers, so the second one finds the first one's
        // files.
        Path root = Files.createTempDirectory("securemc");
        String serverId;
        try (TestServer server = new TestServer(root, Map.of())) {
            server.await("Successfully enabled");
            // The nag is not printed yet when enabling finishes; it comes later.
            assertFalse(server.saw("System not activated", 0));
            server.await("System not activated. Please use /smc activate");
            assertTrue(server.file("messages.yml").exists());
            serverId = server.settings().getString("server-id");
            assertNotNull(serverId);
            assertEquals("NONE", server.settings().getString("license.key"));
            // Rewritten from memory on stop: this edit made while running is lost.
            server.editSettings(Map.of("protection.chat-enabled", "edited"));
            server.send("stop");
            server.await("Shutting down");
            // The edited value was replaced by the true held in memory.
            assertTrue(server.settings().getBoolean("protection.chat-enabled", false));
            assertFalse(server.settings().getBoolean("license.activated", true));
        }
        // A second start keeps the edited files and the server-id made the first time.
        Files.writeString(root.resolve("plugins/SecureMC/messages.yml"), "general:\n  no-permission: Go away\n");
        // The given cooldown shows up in the file, and the server-id is unchanged.
        try (TestServer server = new TestServer(root, Map.of("protection.chat-cooldown-ms", 4000))) {
            server.await("Successfully enabled");
            assertEquals(serverId, server.settings().getString("server-id"));
            assertEquals(4000, server.settings().getInt("protection.chat-cooldown-ms", 0));
            server.send("join Bob 127.0.0.3");
            server.send("chat Bob /smc");
            // Bob has no permission, so the reply comes from the hand-edited messages file.
            server.await("[to Bob] Go away");
        }
    }
}

package com.ralderel.securemc;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import standin.server.StandInServer;

/**
 * The plug-in as the stand-in server loads it from plugin.yml, in a run folder of its own; a test
 * types console lines and reads what the server prints.
 */
final class TestServer implements AutoCloseable {

    final Path root;
    private final StandInServer server;
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private int from;

    TestServer() throws Exception {
        this(Files.createTempDirectory("securemc"), Map.of());
    }

    /** settings: values (dotted paths) written over the bundled settings.yml before the start. */
    TestServer(Path root, Map<String, Object> settings) throws Exception {
        this.root = root;
        if (!settings.isEmpty()) {
            editSettings(settings);
        }
        server = new StandInServer(root.toFile(), lines::add);
        server.start();
    }

    File file(String name) {
        return root.resolve("plugins/SecureMC/" + name).toFile();
    }

    FileConfiguration settings() {
        return YamlConfiguration.loadConfiguration(file("settings.yml"));
    }

    /** Changes settings.yml on disk, over the bundled file when there is none yet. */
    void editSettings(Map<String, Object> values) throws Exception {
        File target = file("settings.yml");
        FileConfiguration yaml = YamlConfiguration.loadConfiguration(target.exists() ? target : new File("src/main/resources/settings.yml"));
        values.forEach(yaml::set);
        yaml.save(target);
    }

    /** Types one console line and waits for what it starts at once. */
    void send(String line) throws Exception {
        from = lines.size();
        server.handle(line).get(10, TimeUnit.SECONDS);
    }

    /** The first line since the last send that contains text, waiting up to 10 s for it. */
    String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            for (String line : lines.subList(from, lines.size())) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        return fail("No line with '" + text + "' in:\n" + String.join("\n", lines.subList(from, lines.size())));
    }

    /** Whether a line since the last send contains text, after ms for late output. */
    boolean saw(String text, long ms) throws InterruptedException {
        Thread.sleep(ms);
        return lines.subList(from, lines.size()).stream().anyMatch(line -> line.contains(text));
    }

    /** Runs that many ticks at once, as if the time had passed. */
    void fastForward(long ticks) throws InterruptedException {
        server.fastForward(ticks);
    }

    @Override
    public void close() {
        server.stop();
    }
}

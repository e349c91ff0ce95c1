// Stand-in for the Paper 1.20.4 API, which no registry serves: only the members SecureMC and triumph-gui call.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return root.isEmpty() ? "" : new Yaml(options).dump(root);
    }

    /** A missing or unreadable file gives an empty configuration and, when unreadable, a logged error. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) {
            return config;
        }
        try {
            Object data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (data instanceof Map) {
                config.root = new LinkedHashMap<>((Map<String, Object>) data);
            }
        } catch (Exception e) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}

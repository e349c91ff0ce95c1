/*
 * Loads settings.yml and messages.yml from the plugin data folder, copying the bundled defaults on
 * first run, and keeps both in memory for other modules. The captcha whitelist lives under
 * protection.captcha-whitelist in settings. Adding or removing an entry saves both files
 * immediately, and onDisable saves them again on shutdown. Name lookups compare lowercased,
 * trimmed strings on both sides.
 */
package com.ralderel.securemc.core;

import com.ralderel.securemc.SecureMC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigModule extends BaseModule {

    private FileConfiguration settings;
    private FileConfiguration messages;
    private File settingsFile;
    private File messagesFile;

    public ConfigModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        loadConfigs();
    }

    @Override
    public void onDisable() {
        saveConfigs();
    }

    public void loadConfigs() {
        settingsFile = new File(plugin.getDataFolder(), "settings.yml");
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");

        // Only reached when the file is missing; the false flag keeps any existing file from being
        // replaced.
        if (!settingsFile.exists()) {
            plugin.saveResource("settings.yml", false);
        }
        if (!messagesFile.exists()) {
            plugin.saveResource("messages.yml", false);
        }

        settings = YamlConfiguration.loadConfiguration(settingsFile);
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        // The server id is generated once and written out right away, so later loads and reloads
        // reuse the same id.
        if (!settings.contains("server-id")) {
            settings.set("server-id", UUID.randomUUID().toString());
            saveConfigs();
        }
    }

    /**
     * Both files are written from memory, so edits made to either file on disk while the plugin
     * runs are overwritten. An IOException is logged without its details and is not rethrown.
     */
    public void saveConfigs() {
        try {
            settings.save(settingsFile);
            messages.save(messagesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save configurations!");
        }
    }

    /**
     * Rereads both files from disk, dropping any in-memory change that was not saved.
     */
    public void reload() {
        loadConfigs();
    }

    /**
     * Checks whether the name is listed in {@code settings.yml} → {@code protection.captcha-whitelist}
     * (case-insensitive, trimmed).
     */
    public boolean isCaptchaWhitelisted(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return false;
        }
        // The input is normalised the same way as each entry, so "  Steve " matches a stored
        // "STEVE".
        String key = playerName.toLowerCase(Locale.ROOT).trim();
        for (String entry : settings.getStringList("protection.captcha-whitelist")) {
            if (entry == null) {
                continue;
            }
            if (key.equals(entry.toLowerCase(Locale.ROOT).trim())) {
                return true;
            }
        }
        return false;
    }

    /** Returns a copy of the whitelist entries (display casing as stored in YAML). */
    public List<String> getCaptchaWhitelist() {
        return new ArrayList<>(settings.getStringList("protection.captcha-whitelist"));
    }

    /**
     * @return {@code true} if the entry was added
     */
    public boolean addCaptchaWhitelist(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return false;
        }
        String key = playerName.toLowerCase(Locale.ROOT).trim();
        List<String> list = new ArrayList<>(settings.getStringList("protection.captcha-whitelist"));
        // Duplicates are detected case-insensitively, so adding "Steve" when "steve" is stored
        // returns false without saving anything.
        if (list.stream().anyMatch(s -> s != null && key.equals(s.toLowerCase(Locale.ROOT).trim()))) {
            return false;
        }
        // The normalised key is stored rather than the input, so entries added here are lowercase,
        // and sorting keeps the YAML list alphabetical.
        list.add(key);
        Collections.sort(list);
        settings.set("protection.captcha-whitelist", list);
        saveConfigs();
        return true;
    }

    /**
     * @return {@code true} if the entry was removed
     */
    public boolean removeCaptchaWhitelist(String playerName) {
        if (playerName == null || playerName.isBlank()) {
            return false;
        }
        String key = playerName.toLowerCase(Locale.ROOT).trim();
        List<String> list = new ArrayList<>(settings.getStringList("protection.captcha-whitelist"));
        // removeIf drops every matching entry, so duplicates written into the YAML by hand
        // disappear together. The file is saved only when something was removed.
        boolean removed = list.removeIf(s -> s != null && key.equals(s.toLowerCase(Locale.ROOT).trim()));
        if (removed) {
            settings.set("protection.captcha-whitelist", list);
            saveConfigs();
        }
        return removed;
    }

    public FileConfiguration getSettings() {
        return settings;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public File getSettingsFile() {
        return settingsFile;
    }

    public File getMessagesFile() {
        return messagesFile;
    }
}

/*
 * Entry point for the plugin. On enable it publishes itself through the static instance, builds a
 * ModuleManager, loads the modules and logs how long that took. On disable it unloads the modules,
 * and other code reaches them through getInstance() and then getModuleManager().
 */
package com.ralderel.securemc;

import com.ralderel.securemc.core.ModuleManager;
import com.ralderel.securemc.utils.ColorUtils;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public final class SecureMC extends JavaPlugin {

    private static SecureMC instance;
    private ModuleManager moduleManager;

    @Override
    public void onEnable() {
        // Assigned before any module loads, so code run inside loadModules that calls
        // getInstance() gets this plugin rather than null.
        instance = this;
        
        long start = System.currentTimeMillis();
        getLogger().log(Level.INFO, "§b🛡️ SecureMC §8| §fStarting initialization...");

        // Initialize Module System
        moduleManager = new ModuleManager(this);
        moduleManager.loadModules();

        long end = System.currentTimeMillis();
        getLogger().log(Level.INFO, "§b🛡️ SecureMC §8| §fSuccessfully enabled in " + (end - start) + "ms!");
        ColorUtils.log("&b🛡️ SecureMC &8| &aSystem Online &8- &fReady to protect.");
    }

    @Override
    public void onDisable() {
        // The manager is null if disable runs without enable having reached its construction, so
        // unloading is skipped then.
        if (moduleManager != null) {
            moduleManager.unloadModules();
        }
        getLogger().log(Level.INFO, "§b🛡️ SecureMC §8| §fShutting down...");
    }

    public ModuleManager getModuleManager() {
        return moduleManager;
    }

    /**
     * Returns null until onEnable has run.
     */
    public static SecureMC getInstance() {
        return instance;
    }
}

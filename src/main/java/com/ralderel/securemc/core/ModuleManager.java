/*
 * Creates each plugin module, enables it as soon as it is registered, and offers lookup by exact
 * class. Registration order is the dependency order: a module's onEnable can only find modules
 * registered before it, and getModule returns null for any other. Unloading disables modules in
 * reverse order and empties the registry.
 */
package com.ralderel.securemc.core;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.analytics.AnalyticsModule;
import com.ralderel.securemc.captcha.CaptchaModule;
import com.ralderel.securemc.commands.CommandModule;
import com.ralderel.securemc.detection.DetectionModule;
import com.ralderel.securemc.gui.GUIModule;
import com.ralderel.securemc.licensing.LicensingModule;
import com.ralderel.securemc.protection.ProtectionModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {

    private final SecureMC plugin;
    /**
     * LinkedHashMap keeps insertion order, which unloadModules relies on.
     */
    private final Map<Class<? extends BaseModule>, BaseModule> modules = new LinkedHashMap<>();

    public ModuleManager(SecureMC plugin) {
        this.plugin = plugin;
    }

    public void loadModules() {
        // Config first, the other modules read it on enable
        registerModule(new ConfigModule(plugin));
        registerModule(new GUIModule(plugin));
        registerModule(new LicensingModule(plugin));
        registerModule(new AnalyticsModule(plugin));
        registerModule(new ProtectionModule(plugin));
        registerModule(new DetectionModule(plugin));
        registerModule(new CaptchaModule(plugin));
        registerModule(new WebhookModule(plugin));
        registerModule(new CommandModule(plugin));
    }

    private void registerModule(BaseModule module) {
        // The key is the runtime class, so getModule needs that exact class, and a second module
        // of the same class replaces the first.
        modules.put(module.getClass(), module);
        module.onEnable();
    }

    public void unloadModules() {
        List<BaseModule> list = new ArrayList<>(modules.values());
        // Reversed so that ConfigModule, enabled first, is disabled last and saves after the other
        // modules have stopped.
        Collections.reverse(list);
        list.forEach(BaseModule::onDisable);
        modules.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseModule> T getModule(Class<T> clazz) {
        // Each value is stored under its own class, so the returned object is an instance of the
        // requested class whenever that class was registered.
        return (T) modules.get(clazz);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Class<? extends BaseModule>, BaseModule> getModules() {
        return modules;
    }
}

package com.ralderel.securemc.gui;

import com.ralderel.securemc.SecureMC;
import com.ralderel.securemc.core.BaseModule;

import dev.triumphteam.gui.TriumphGui;

/**
 * Hands the plugin to the GUI library, so the library's click listeners are registered under
 * this plugin.
 */
public class GUIModule extends BaseModule {

    public GUIModule(SecureMC plugin) {
        super(plugin);
    }

    @Override
    public void onEnable() {
        TriumphGui.init(plugin);
    }

    @Override
    public void onDisable() {
    }
}
